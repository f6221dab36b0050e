package tv.melsadex.adserver.adData.setting.components;

import com.google.gson.annotations.SerializedName;

/**
 * The text shown above the ad (e.g. "Publicité").
 */
public class Label extends Component
{

    @SerializedName(value = "text")
    private String mText;

    public String getText()
    {
        return mText;
    }
}
