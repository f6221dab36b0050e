package vasttracking;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * The linear creative of a VAST ad: where a click leads and the impression urls to hit.
 */
public class VastCreative {

    @Nullable
    private final String clickThroughUrl;
    private final List<String> impressionUrls;

    public VastCreative(@Nullable String clickThroughUrl, List<String> impressionUrls) {
        this.clickThroughUrl = clickThroughUrl;
        this.impressionUrls = impressionUrls;
    }

    @Nullable
    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public List<String> getImpressionUrls() {
        return impressionUrls;
    }
}
