package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import d0.h_2;

import m.l_2;

/**
 * Request builder that repeats each chaining call with its own return type, so calls made after a
 * load stay on GlideRequestBuilder. Every override delegates to the parent and casts the result.
 * Each cast assumes the parent returns this builder or a copy of the same class; otherwise it
 * throws ClassCastException.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * Package-private, so only code in app.image can create one; GlideRequestManager.a does so
     * with its inherited fields.
     */
    GlideRequestBuilder(@NonNull com.bumptech.glide.Glide glide, @NonNull RequestManager requestManager,
                        @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> o0(@Nullable h_2<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.o0(requestListener);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> a(@NonNull d0.a_2<?> requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> clone() {
        // The copy is cast back, so the parent's clone must keep this class, or chaining after
        // clone fails.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> f(@NonNull Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.f(resourceClass);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> g(@NonNull o.a_2 diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.g(diskCacheStrategy);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> h() {
        return (GlideRequestBuilder<TranscodeType>) super.h();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> i(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsampleStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.i(downsampleStrategy);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> j(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.j(drawable);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> k(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.k(drawable);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> l() {
        return (GlideRequestBuilder<TranscodeType>) super.l();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> B0(@Nullable h_2<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.B0(requestListener);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> C0(@Nullable Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.C0(model);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> D0(@Nullable String string) {
        return (GlideRequestBuilder<TranscodeType>) super.D0(string);
    }

    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> P() {
        // Has no @CheckResult, unlike the other overrides, so a discarded result goes unflagged.
        return (GlideRequestBuilder<TranscodeType>) super.P();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> Q() {
        return (GlideRequestBuilder<TranscodeType>) super.Q();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> R() {
        return (GlideRequestBuilder<TranscodeType>) super.R();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> S() {
        return (GlideRequestBuilder<TranscodeType>) super.S();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> V(int timeout) {
        // The timeout is passed through unchanged; this class applies no bounds or units.
        return (GlideRequestBuilder<TranscodeType>) super.V(timeout);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> W(int sizeMultiplier, int density) {
        return (GlideRequestBuilder<TranscodeType>) super.W(sizeMultiplier, density);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> X(@DrawableRes int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.X(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> Y(@Nullable Drawable placeholderDrawable) {
        return (GlideRequestBuilder<TranscodeType>) super.Y(placeholderDrawable);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> Z(@NonNull com.bumptech.glide.Priority requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.Z(requestListener);
    }

    @NonNull
    @Override
    @CheckResult
    public <Y> GlideRequestBuilder<TranscodeType> e0(@NonNull m.g_2<Y> option, @NonNull Y value) {
        // The compiler ties value to the option's type parameter Y, so a mismatched pair does not
        // build.
        return (GlideRequestBuilder<TranscodeType>) super.e0(option, value);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> f0(@NonNull m.e_2 key) {
        return (GlideRequestBuilder<TranscodeType>) super.f0(key);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> g0(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // The 0.0 to 1.0 range is only an annotation; values outside it are not rejected here.
        return (GlideRequestBuilder<TranscodeType>) super.g0(sizeMultiplier);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> h0(boolean memoryCacheable) {
        return (GlideRequestBuilder<TranscodeType>) super.h0(memoryCacheable);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> k0(@NonNull l_2<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.k0(transformation);
    }

    @NonNull
    @Override
    @CheckResult
    @Deprecated
    public GlideRequestBuilder<TranscodeType> m0(@NonNull l_2<Bitmap>... transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.m0(transformation);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> n0(boolean prioritize) {
        return (GlideRequestBuilder<TranscodeType>) super.n0(prioritize);
    }
}
