package tv.melsadex.adserver.adData.setting.components;

import com.google.gson.annotations.SerializedName;

/**
 * The call-to-action button over the video.
 */
public class CallToAction extends Component
{

    @SerializedName(value = "text")
    private String mText;

    /**
     * Seconds of playback before the button shows.
     */
    @SerializedName(value = "countdown")
    private int mCountdown;

    public String getText()
    {
        return mText;
    }

    public int getCountdown()
    {
        return mCountdown;
    }
}
