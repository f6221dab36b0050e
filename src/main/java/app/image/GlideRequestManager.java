package app.image;

import a0.l_2;
import a0.r_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.RequestManager;

import d0.i_2;

import java.io.File;

/**
 * Request manager that hands out the app's builder and options types, so typed chains hold from
 * the manager onward.
 */
public class GlideRequestManager extends RequestManager {
    public GlideRequestManager(@NonNull com.bumptech.glide.Glide glide, @NonNull l_2 lifecycle,
                               @NonNull r_2 treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // Wraps plain options so that every request uses the app's options type
    @Override
    protected void n(@NonNull i_2 requestOptions) {
        // Options already of the app type go through without wrapping. Any other options are
        // applied via a onto a new, empty GlideRequestOptions.
        if (requestOptions instanceof GlideRequestOptions) {
            super.n(requestOptions);
        } else {
            super.n(new GlideRequestOptions().a(requestOptions));
        }
    }

    @NonNull
    @Override
    @CheckResult
    public <ResourceType> GlideRequestBuilder<ResourceType> a(@NonNull Class<ResourceType> resourceClass) {
        // Passes the inherited a and c fields to the builder. The casts in b, c, e and i only hold
        // if the parent builds its builders through this method.
        return new GlideRequestBuilder<>(a, this, resourceClass, c);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Bitmap> b() {
        return (GlideRequestBuilder<Bitmap>) super.b();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> c() {
        return (GlideRequestBuilder<Drawable>) super.c();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<File> e() {
        return (GlideRequestBuilder<File>) super.e();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder<Drawable> i(@Nullable String string) {
        return (GlideRequestBuilder<Drawable>) super.i(string);
    }
}
