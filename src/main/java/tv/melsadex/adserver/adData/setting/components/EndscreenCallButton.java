package tv.melsadex.adserver.adData.setting.components;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * The end screen's call-to-action button. mType is one of EndScreen's CALL_TYPE_* values.
 */
public class EndscreenCallButton
{

    @SerializedName(value = "display")
    public boolean display = true;

    @SerializedName(value = "text")
    public String mText;

    @SerializedName(value = "type")
    public String mType = EndScreen.CALL_TYPE_WATCH_MORE;

    /**
     * Copies the other button's values; a null one is ignored.
     */
    public void copy(@Nullable EndscreenCallButton other)
    {
        if (other == null)
            return;
        display = other.display;
        mText = other.mText;
        mType = other.mType;
    }

    @Override
    public String toString()
    {
        return "EndscreenCallButton{display=" + display + " mText=" + mText + " mType=" + mType + '}';
    }
}
