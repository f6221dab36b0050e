// Stand-in for the PhotoView library (com.github.chrisbanes:PhotoView, not served): only the
// members the app calls. No pinch zoom: a click on the image is reported as a tap on its centre.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public class PhotoViewAttacher {

    public interface OnPhotoTapListener {
        void onPhotoTap(ImageView view, float x, float y);
    }

    public interface OnOutsidePhotoTapListener {
        void onOutsidePhotoTap(ImageView imageView);
    }

    public interface OnScaleChangedListener {
        void onScaleChange(float scaleFactor, float focusX, float focusY);
    }

    private final ImageView imageView;
    private OnPhotoTapListener photoTapListener;
    private OnOutsidePhotoTapListener outsidePhotoTapListener;
    private OnScaleChangedListener scaleChangedListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnClickListener(v -> {
            if (photoTapListener != null) {
                photoTapListener.onPhotoTap(this.imageView, 0.5f, 0.5f);
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        outsidePhotoTapListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
        scaleChangedListener = listener;
    }

    /** Call after the drawable changed. Nothing to recompute without zoom. */
    public void update() {
        if (scaleChangedListener != null) {
            scaleChangedListener.onScaleChange(1f, 0f, 0f);
        }
    }
}
