/*
 * Shows a TV game details screen and launches it. openDetailsWithCover opens the screen with a
 * shared-element transition from the tapped card's image, passing a PaletteInfo. It uses the
 * cached one from PaletteInfo.getCached, or else builds one by loading the cover as a bitmap with
 * Glide and running Palette over it. With no cached palette and no cover URL, or when the load
 * fails, the screen opens with a null palette. The activity itself only inflates its layout and
 * sends search presses to SearchActivity.
 */
package com.quabezo.ui.tv.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.quabezo.R;
import com.quabezo.models.api.games.Game;
import com.quabezo.ui.tv.util.PaletteInfo;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

import options.ImageOptions;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class GameDetailsActivity extends Activity {
    public GameDetailsActivity() {
        super();
    }

    public static void openDetailsWithCover(final Activity activity, final ImageCardView imageCardView, final Game bean) {
        final PaletteInfo paletteInfo = PaletteInfo.getCached(bean);
        // Loading happens only for a missing palette with a non-empty cover URL. The launch then
        // comes from a Glide callback, so this method returns before the screen opens.
        if((paletteInfo == null) && !TextUtils.isEmpty(bean.getCoverUrl())) {
            ((RequestBuilder) Glide.with(activity).asBitmap()
                    .load(bean.getCoverUrl())
                    .apply(ImageOptions.DEFAULT))
                    .into(new SimpleTarget<Bitmap>() {
                        // On a failed load the details screen opens without a palette.
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            startDetailsActivity(activity, imageCardView, bean, null);
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Palette generation runs asynchronously, and the screen opens from
                            // its listener once the colors are ready.
                            new Palette.Builder(resource).generate((generatedPalette) -> startDetailsActivity(activity, imageCardView, bean, PaletteInfo.create(bean, generatedPalette)));
                        }
                    });
        } else {
            startDetailsActivity(activity, imageCardView, bean, paletteInfo);
        }
    }

    private static void startDetailsActivity(Activity activity, ImageCardView imageCardView, Game bean, PaletteInfo paletteInfo) {
        // The paletteInfo extra may be null on the failure and no-cover paths.
        Intent intent = new Intent(activity, GameDetailsActivity.class).putExtra("bean", bean).putExtra("paletteInfo", paletteInfo);
        // The card's main image is the shared element under the name "sharedElement"; the details
        // layout needs a view with the same transition name for the animation to pair them.
        Bundle opts = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageCardView.getMainImageView(), "sharedElement").toBundle();
        activity.startActivity(intent, opts);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
    }

    @Override
    public boolean onSearchRequested() {
        // A search key press here opens the TV search screen and is reported as handled.
        startActivity(new Intent(this, SearchActivity.class));
        return true;
    }
}
