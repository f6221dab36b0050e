package tv.melsadex.adserver.adData.setting.components;

import com.google.gson.annotations.SerializedName;

/**
 * The mute/unmute button: an icon, or an animated vumeter for type "equalizer".
 */
public class SoundButton extends Component
{

    @SerializedName(value = "type")
    private String mType = "icon";

    /**
     * Seconds of playback before the button shows.
     */
    @SerializedName(value = "countdown")
    private int mCountdown;

    public String getType()
    {
        return mType;
    }

    public int getCountdown()
    {
        return mCountdown;
    }
}
