/*
 * Shows one image from a slideshow in a zoomable PhotoViewAttacher. The URL comes from the
 * "imageUrl" argument and is loaded through ImageLoader into a Target. On success the Target sets
 * the bitmap and refreshes the attacher; on failure it shows a square placeholder. Taps on and
 * outside the photo are forwarded as slideshow clicks. The first scale change while the page is
 * visible sends one zoom analytics event. A flag guarded by a lock shared by all instances allows
 * that one event again after the page is hidden. onDestroyView cancels the load and detaches the
 * drawable.
 */
package com.quabezo.ui.fragment.more.gallery;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quabezo.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.slideshow.fragments.PagedFragment;
import com.gardenor.util.screen.ScreenUtil;

import com.github.chrisbanes.photoview.PhotoViewAttacher;

import app.support.ImageLoader;

/**
 * Fragment displaying a single zoomable image.
 */
public class ImageFragment extends PagedFragment {
    /**
     * Static, so every ImageFragment instance synchronises on the same lock even though
     * zoomTracked belongs to each instance.
     */
    private static final Object zoomLock = new Object();

    private String imageUrl;

    private Target picassoTarget;

    private PhotoViewAttacher photoAttacher;

    /**
     * Set by the first zoom and cleared when the page stops being visible, so each visible period
     * sends at most one zoom event.
     */
    private boolean zoomTracked;

    private ImageView imageView;

    @NonNull
    public static Bundle createArguments(String imageUrl) {
        Bundle args = new Bundle();

        args.putString("imageUrl", imageUrl);

        return args;
    }

    /**
     * Tap position is ignored. Both tap handlers broadcast the same slideshow click.
     */
    private static void onImageClick(ImageView view, float x, float y) {
        com.gardenor.slideshow.fragments.SlideshowFragment.broadcastClick();
    }

    private static void onImageTap(ImageView view) {
        com.gardenor.slideshow.fragments.SlideshowFragment.broadcastClick();
    }

    private void onImageScaleChanged(float scaleFactor, float focusX, float focusY) {
        trackZoom();
    }

    public static ImageFragment newInstance(String imageUrl) {
        Bundle args = createArguments(imageUrl);

        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void trackZoom() {
        synchronized (zoomLock) {
            // Example: three pinch steps in a row give one event. After the user swipes away and
            // back, the flag has been cleared and the next zoom sends one more.
            if (!zoomTracked) {
                zoomTracked = true;
                TagManager.ga().event(Category.UX, "zoom").label("pic_zoom")
                        .customDimens(24, getImageUrl()).tag();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_slideshow, container, false);

        imageView = view.findViewById(R.id.image);

        photoAttacher = new PhotoViewAttacher(imageView);
        photoAttacher.setOnPhotoTapListener((image, x, y) -> onImageClick(image, x, y));
        photoAttacher.setOnOutsidePhotoTapListener(image -> onImageTap(image));
        photoAttacher.setOnScaleChangeListener((scaleFactor, focusX, focusY) -> onImageScaleChanged(scaleFactor,
                focusX, focusY));

        imageUrl = getArguments().getString("imageUrl");

        int screenWidth = ScreenUtil.getScreenWidth(getContext());
        // The height is set equal to the width, so the placeholder and the failure layout are
        // square.
        final int screenHeight = screenWidth;
        final int placeholder = ImageLoader.getPlaceholderRes(getContext(), screenWidth, screenHeight);

        picassoTarget = new Target() {

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // Do nothing
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                // On failure the view height is forced to the screen width, giving the placeholder
                // a square area.
                params.height = screenHeight;
                imageView.setLayoutParams(params);

                imageView.setImageResource(placeholder);
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                imageView.setImageBitmap(bitmap);
                // The attacher is refreshed after the new bitmap is set so its zoom state matches
                // the new drawable.
                photoAttacher.update();
            }
        };

        // Only the target width is given to resize; the height argument is 0.
        ImageLoader.with(getContext()).loadString(getImageUrl()).resize(screenWidth, 0)
                .intoTarget(picassoTarget);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (picassoTarget != null) {
            // Cancels the pending load for this Target so its callbacks are not left to run after
            // the view is destroyed.
            ImageLoader.cancelTargetRequest(getActivity(), picassoTarget);
        }

        if (photoAttacher != null) {
            photoAttacher.setOnScaleChangeListener(null);
        }

        if (imageView != null) {
            if (imageView.getDrawable() != null) {
                // Clears the drawable's callback before dropping the bitmap so the drawable no
                // longer refers to the image view.
                imageView.getDrawable().setCallback(null);
            }
            imageView.setImageBitmap(null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            // Only hiding resets the flag. Becoming visible leaves it as it is.
            synchronized (zoomLock) {
                zoomTracked = false;
            }
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
