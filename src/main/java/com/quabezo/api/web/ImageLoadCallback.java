package com.quabezo.api.web;

import android.graphics.drawable.Drawable;

import app.data2.EmptyPrepareTarget;

/**
 * An image load target for callers that only handle the loaded bitmap: a failed load is ignored.
 */
public abstract class ImageLoadCallback extends EmptyPrepareTarget {
    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
    }
}
