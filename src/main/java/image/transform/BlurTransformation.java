/*
 * Blurs a bitmap for Glide. transformBitmap draws the source, scaled down by the sampling factor,
 * into a pooled ARGB_8888 bitmap and then passes that to FastBlur with the radius. Radius and
 * sampling also feed the disk cache key, equals and hashCode, so two instances with the same
 * settings share cached results.
 */
package image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import blur.FastBlur;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class BlurTransformation extends BaseBitmapTransformation {

    private static int defaultRadius = 25;
    /**
     * The no-argument constructor uses these: radius 25 and sampling 1, which means no
     * downscaling.
     */
    private static int defaultSampling = 1;

    private int radius;
    private int sampling;

    public BlurTransformation() {
        this(defaultRadius, defaultSampling);
    }

    public BlurTransformation(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Radius and sampling are part of the digest input, separated by a comma, so different
        // settings give different input; the defaults append "25,1".
        String string = "jp.wasabeef.glide.transformations.BlurTransformation.1" + radius + "," + sampling;
        messageDigest.update(string.getBytes(Key.CHARSET));
    }

    @Override
    protected Bitmap transformBitmap(@NonNull Context context, @NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Sampling must be at least 1, since both sizes are divided by it; a 1000x800 source with
        // sampling 4 gives a 250x200 bitmap. The requested outWidth and outHeight are not used, so
        // the result size depends only on the source and sampling.
        int scaledWidth = toTransform.getWidth() / sampling;
        int scaledHeight = toTransform.getHeight() / sampling;

        Bitmap bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        copyDensity(toTransform, bitmap);

        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sampling lets the whole source, drawn at 0,0, fill the smaller
        // bitmap; FILTER_BITMAP_FLAG smooths that downscale.
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        Paint paint = new Paint();

        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);
        return FastBlur.blur(bitmap, radius, true);
    }

    @Override
    public String toString() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius
                && ((BlurTransformation) o).sampling == sampling;
    }

    @Override
    public int hashCode() {
        return 737513610 + radius * 1000 + sampling * 10;
    }
}
