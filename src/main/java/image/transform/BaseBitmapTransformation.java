/*
 * Wraps a bitmap transformation in Glide's resource handling. transform checks the requested size
 * and resolves the original-size marker to the bitmap's own dimensions. It then hands the bitmap
 * and Glide's bitmap pool to the subclass's transformBitmap and wraps any new bitmap as a pooled
 * resource. Subclasses implement only transformBitmap, and can call copyDensity so a bitmap they
 * create keeps the source density.
 */
package image.transform;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public abstract class BaseBitmapTransformation implements Transformation<Bitmap> {

    @NonNull
    @Override
    public final Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        // When Util.isValidDimensions rejects the sizes, the IllegalArgumentException names both values.
        if (!com.bumptech.glide.util.Util.isValidDimensions(outWidth, outHeight)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth +
                    " or height: " + outHeight + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }

        BitmapPool pool = Glide.get(context).getBitmapPool();
        Bitmap bitmap = resource.get();

        // Integer.MIN_VALUE requests the bitmap's original size
        int targetWidth = outWidth == Integer.MIN_VALUE ? bitmap.getWidth() : outWidth;
        int targetHeight = outHeight == Integer.MIN_VALUE ? bitmap.getHeight() : outHeight;

        // Subclasses get the application context rather than the context passed to transform.
        Bitmap result = transformBitmap(context.getApplicationContext(), pool, bitmap, targetWidth, targetHeight);

        // A subclass that returns the input bitmap keeps the caller's resource. Any other bitmap
        // is wrapped with the pool, so releasing it returns it there.
        return !bitmap.equals(result) ? BitmapResource.obtain(result, pool) : resource;
    }

    protected abstract Bitmap transformBitmap(@NonNull Context context, @NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight);

    void copyDensity(@NonNull Bitmap source,
                     @NonNull Bitmap target) {
        target.setDensity(source.getDensity());
    }
}
