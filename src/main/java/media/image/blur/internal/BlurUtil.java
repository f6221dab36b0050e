package media.image.blur.internal;

import android.content.Context;
import android.graphics.Bitmap;

import blur.FastBlur;

/**
 * Blurs bitmaps off the main thread: scales the source to the requested size, then blurs a copy,
 * leaving the source untouched.
 */
public final class BlurUtil {

    private BlurUtil() {
    }

    public static Bitmap blur(Context context, Bitmap source, BlurOptions options) {
        int width = options.width > 0 ? options.width : source.getWidth();
        int height = options.height > 0 ? options.height : source.getHeight();
        Bitmap scaled = width == source.getWidth() && height == source.getHeight()
                ? source : Bitmap.createScaledBitmap(source, width, height, true);
        return FastBlur.blur(scaled, options.radius, scaled != source);
    }
}
