/*
 * Narrows Glide's RequestOptions so chained option calls return GlideRequestOptions instead of the
 * parent type. Each override calls the parent with its arguments unchanged and casts the result;
 * none adds state. GlideRequestManager depends on this class: options of any other type are copied
 * via apply onto a new instance, so every options object it stores is of this class. The casts
 * hold because the parent returns this object or a clone of it, and a clone keeps its runtime
 * class.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Final, so every instance and every clone made from one has exactly this runtime class.
 */
public final class GlideRequestOptions extends RequestOptions {
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions optionalCircleCrop() {
        return (GlideRequestOptions) super.optionalCircleCrop();
    }

    /**
     * Both values are pixels passed as given, so override(640, 360) fixes that exact target size.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions placeholder(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions placeholder(@Nullable Drawable placeholderDrawable) {
        return (GlideRequestOptions) super.placeholder(placeholderDrawable);
    }

    /**
     * Sets the order in which this request is scheduled relative to other pending loads.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions priority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    /**
     * Stores one typed option value; calling set again with the same Option replaces the earlier
     * value.
     */
    @NonNull
    @Override
    @CheckResult
    public <Y> GlideRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    /**
     * The key becomes part of the cache key, so changing it makes lookups miss results cached
     * under the old key.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions signature(@NonNull Key key) {
        return (GlideRequestOptions) super.signature(key);
    }

    /**
     * The annotation limits the factor to 0 through 1; with 0.25, a 800 by 400 target loads at 200
     * by 100.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * With true, the memory cache is skipped for this request, while the disk cache still follows
     * diskCacheStrategy.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions useAnimationPool(boolean flag) {
        return (GlideRequestOptions) super.useAnimationPool(flag);
    }

    /**
     * GlideRequestManager calls this on a new, empty instance to copy options of another type into
     * it: each value set in the argument overwrites this object's, and the rest stay as they were.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions apply(@NonNull BaseRequestOptions<?> options) {
        return (GlideRequestOptions) super.apply(options);
    }

    /**
     * With auto-cloning on, a change made after lock is applied to a fresh clone that is returned,
     * instead of throwing, so the locked object stays as it was.
     */
    @NonNull
    @Override
    public GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.autoClone();
    }

    /**
     * Returns a copy that can be changed independently of this one; it is still of this class, so
     * the cast holds.
     */
    @Override
    @CheckResult
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.downsample(downsampleStrategy);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions error(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.error(drawable);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions fallback(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.fallback(drawable);
    }

    /**
     * Marks this object itself as locked and returns it; from then on, changing an option throws
     * unless autoClone was called.
     */
    @NonNull
    @Override
    public GlideRequestOptions lock() {
        // Also has no @CheckResult, like autoClone.
        return (GlideRequestOptions) super.lock();
    }
}
