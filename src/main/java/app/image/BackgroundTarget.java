package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.BackgroundManager;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Fixed-size target that puts each loaded bitmap into the leanback background manager.
 */
public class BackgroundTarget extends SimpleTarget<Bitmap> {

    private BackgroundManager backgroundManager;

    public BackgroundTarget(BackgroundManager backgroundManager, int width, int height) {
        super(width, height);
        this.backgroundManager = backgroundManager;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
        // The result is dropped if the manager is detached or the bitmap is already recycled. The
        // manager gets its own copy, as Glide recycles this bitmap once a later load into this
        // target clears the request, while the manager still draws it.
        if (backgroundManager.isAttached() && !bitmap.isRecycled()) {
            backgroundManager.setBitmap(bitmap.copy(bitmap.getConfig(), false));
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable drawable) {
        // The failure drawable is passed on as is, even when it is null.
        backgroundManager.setDrawable(drawable);
    }

    /**
     * Left empty, so starting a load does not touch the current background.
     */
    @Override
    public void onLoadStarted(@Nullable Drawable drawable) {

    }

}
