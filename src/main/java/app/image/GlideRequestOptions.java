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

import d0.i_2;

import m.l_2;

/**
 * Every override only calls the parent and narrows the return type, so chained calls keep yielding
 * GlideRequestOptions. Each cast assumes the parent returns this object or an instance of the same
 * class; any other type throws ClassCastException.
 */
public final class GlideRequestOptions extends i_2 {
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions Q() {
        return (GlideRequestOptions) super.Q();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions R() {
        return (GlideRequestOptions) super.R();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions S() {
        return (GlideRequestOptions) super.S();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions W(int sizeMultiplier, int density) {
        return (GlideRequestOptions) super.W(sizeMultiplier, density);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions X(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.X(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions Y(@Nullable Drawable placeholderDrawable) {
        return (GlideRequestOptions) super.Y(placeholderDrawable);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions Z(@NonNull Priority requestListener) {
        return (GlideRequestOptions) super.Z(requestListener);
    }

    @NonNull
    @Override
    @CheckResult
    public <Y> GlideRequestOptions e0(@NonNull m.g_2<Y> option, @NonNull Y value) {
        // The value must match the option's type parameter Y, which the compiler checks.
        return (GlideRequestOptions) super.e0(option, value);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions f0(@NonNull m.e_2 key) {
        return (GlideRequestOptions) super.f0(key);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions g0(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideRequestOptions) super.g0(sizeMultiplier);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions h0(boolean memoryCacheable) {
        return (GlideRequestOptions) super.h0(memoryCacheable);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions k0(@NonNull l_2<Bitmap> transformation) {
        return (GlideRequestOptions) super.k0(transformation);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions n0(boolean prioritize) {
        return (GlideRequestOptions) super.n0(prioritize);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions a(@NonNull d0.a_2<?> options) {
        return (GlideRequestOptions) super.a(options);
    }

    @NonNull
    @Override
    public GlideRequestOptions d() {
        // Unlike most overrides here, this one has no @CheckResult, so ignoring its return value
        // is not flagged.
        return (GlideRequestOptions) super.d();
    }

    @Override
    @CheckResult
    public GlideRequestOptions clone() {
        // The copy is cast back, so the parent's clone must keep this class.
        return (GlideRequestOptions) super.clone();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions f(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions) super.f(resourceClass);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions g(@NonNull o.a_2 diskCacheStrategy) {
        return (GlideRequestOptions) super.g(diskCacheStrategy);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions i(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.i(downsampleStrategy);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions j(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.j(drawable);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions k(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.k(drawable);
    }

    @NonNull
    @Override
    public GlideRequestOptions P() {
        // Also has no @CheckResult, like d.
        return (GlideRequestOptions) super.P();
    }
}
