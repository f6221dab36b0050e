package tv.melsadex.adserver.adData.setting.components;

import com.google.gson.annotations.SerializedName;

/**
 * The credits line under the ad; a click opens its link.
 */
public class Credits extends Component
{

    @SerializedName(value = "text")
    private String mText;

    @SerializedName(value = "link")
    private String mLink;

    public String getText()
    {
        return mText;
    }

    public String getLink()
    {
        return mLink;
    }
}
