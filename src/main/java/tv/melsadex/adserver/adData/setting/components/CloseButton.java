package tv.melsadex.adserver.adData.setting.components;

import com.google.gson.annotations.SerializedName;

/**
 * The close (skip) button.
 */
public class CloseButton extends Component
{

    /**
     * Seconds before the button can be used.
     */
    @SerializedName(value = "countdown")
    private int mCountdown;

    public int getCountdown()
    {
        return mCountdown;
    }

    public void setCountdown(int countdown)
    {
        mCountdown = countdown;
    }
}
