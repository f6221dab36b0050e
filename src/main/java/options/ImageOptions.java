package options;

import com.bumptech.glide.request.RequestOptions;

/**
 * Glide request options shared by the TV screens.
 */
public final class ImageOptions {
    /** Plain loads: Glide's defaults. */
    public static final RequestOptions DEFAULT = new RequestOptions();

    private ImageOptions() {
    }
}
