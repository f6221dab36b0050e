package tv.melsadex.adserver.adData.setting.components;

import com.google.gson.annotations.SerializedName;

/**
 * The advertiser's logo over the video.
 */
public class BrandLogo extends Component
{

    @SerializedName(value = "url")
    private String mUrl;

    public String getUrl()
    {
        return mUrl;
    }
}
