package vast;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the VAST error URLs to hit: the [ERRORCODE] macro of each Error URL takes the code.
 */
public final class ErrorUrlBuilder {
    private static final String ERROR_CODE_MACRO = "[ERRORCODE]";

    private ErrorUrlBuilder() {
    }

    /** Returns an empty list when there are no error URLs. */
    public static List<String> build(List<String> errorUrls, int errorCode) {
        List<String> urls = new ArrayList<>();
        if (errorUrls == null) {
            return urls;
        }
        for (String url : errorUrls) {
            if (url != null && !url.trim().isEmpty()) {
                urls.add(url.trim().replace(ERROR_CODE_MACRO, Integer.toString(errorCode)));
            }
        }
        return urls;
    }
}
