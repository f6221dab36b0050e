/*
 * Lets Glide load a String model by turning it into a size-specific URL and passing that URL on to
 * Glide's GlideUrl stream loader. The factory wraps whichever GlideUrl-to-InputStream loader the
 * MultiModelLoaderFactory supplies. BaseGlideUrlLoader asks getUrl for the URL at each request's
 * target size and keeps the resulting GlideUrl in the shared cache.
 */
package app.image;

import androidx.annotation.NonNull;

import com.quabezo.api.utils.ResizeRequestTransformer;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

import java.io.InputStream;

public class UrlStreamLoader extends BaseGlideUrlLoader<String> {

    /**
     * Static, so every loader the factory creates shares this one ModelCache, built with 150L.
     */
    private static final ModelCache<String, GlideUrl> cache = new ModelCache<>(150L);

    /**
     * Does nothing on teardown, since each loader it builds holds only the wrapped loader and the
     * static cache.
     */
    public static ModelLoaderFactory<String, InputStream> factory = new ModelLoaderFactory<String, InputStream>() {

        @NonNull
        @Override
        public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory factories) {
            return new UrlStreamLoader(factories.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {

        }
    };

    public UrlStreamLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
        super(urlLoader, cache);
    }

    /**
     * Accepts every string, so any String model reaching this loader is treated as a URL.
     */
    @Override
    public boolean handles(@NonNull String s) {
        return true;
    }

    // Builds the URL for the requested target size
    @Override
    protected String getUrl(String model, int width, int height, Options options) {
        // The model and the target's width and height go to ResizeRequestTransformer unchanged,
        // and its result is fetched as the URL.
        return ResizeRequestTransformer.ResourceKind.applySuffixForWidths(model, width, height);
    }
}
