package tv.melsadex.adserver.adData.setting.components;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * The end screen's replay button.
 */
public class EndscreenReplayButton
{

    /**
     * Null keeps the layout's own text.
     */
    @SerializedName(value = "text")
    public String mText;

    /**
     * Copies the other button's values; a null one is ignored.
     */
    public void copy(@Nullable EndscreenReplayButton other)
    {
        if (other == null)
            return;
        mText = other.mText;
    }

    @Override
    public String toString()
    {
        return "EndscreenReplayButton{mText=" + mText + '}';
    }
}
