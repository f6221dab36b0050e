package app.image;

import androidx.annotation.NonNull;

import com.quabezo.api.utils.ResizeRequestTransformer;

import java.io.InputStream;

import m.h_2;

import s.m_2;
import s.n_2;
import s.o_2;
import s.r_2;

/**
 * Turns a string model into a size-specific URL before the wrapped loader fetches it.
 */
public class UrlStreamLoader extends t.a_2<String> {

    /**
     * Static, so every loader the factory creates shares this one m_2, built with 150L.
     */
    private static final m_2<String, s.g_2> cache = new m_2<>(150L);

    public static o_2<String, InputStream> factory = new o_2<String, InputStream>() {

        @NonNull
        @Override
        public n_2<String, InputStream> a(@NonNull r_2 factories) {
            return new UrlStreamLoader(factories.d(s.g_2.class, InputStream.class));
        }

        @Override
        public void c() {

        }
    };

    public UrlStreamLoader(n_2<s.g_2, InputStream> urlLoader) {
        super(urlLoader, cache);
    }

    @Override
    public boolean a(@NonNull String s) {
        // Returns true for every string, including an empty one.
        return true;
    }

    // Builds the URL for the requested target size
    @Override
    protected String f(String model, int width, int height, h_2 options) {
        return ResizeRequestTransformer.ResourceKind.applySuffixForWidths(model, width, height);
    }
}
