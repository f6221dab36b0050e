/*
 * Static helpers with no state of their own. They read a MainPlayerLayer's UiConfiguration and
 * apply it to the layer's view fields, checking each field for null since a layout may lack it.
 * handleSkinConfiguration applies colors, seek bar tints, button visibility and typefaces, and
 * uses colorButton for the control buttons. colorActionBarButton builds a pressed and normal tint
 * for toolbar buttons. The show and hide methods fade the header and footer together, and
 * setOrientation shows or hides the side panel.
 */
package com.gardenor.webediads.player.layers;

import android.animation.LayoutTransition;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.gardenor.webediads.player.models.UiConfiguration;
import com.gardenor.webediads.player.util.ColorStateListBuilder;
import com.gardenor.webediads.player.views.ToolbarImageButton;
import com.gardenor.webediads.player.views.TypeFacedTextView;

/**
 * The UI work of the main layer on its views: skin from the UiConfiguration, headers and footers,
 * title and orientation.
 */
final class MainUiHandler {
    /**
     * The fade length in milliseconds, the unit ViewPropertyAnimator.setDuration takes.
     */
    private static final long FADE_DURATION = 300;

    private MainUiHandler() {
    }

    /**
     * Each setting is applied only when the configuration has it, so anything left unset keeps the
     * layout's own look; nothing is reset.
     */
    static void handleSkinConfiguration(MainPlayerLayer layer) {
        UiConfiguration config = layer.getUiConfiguration();
        if (config.hasActionBarBackgroundColor() && layer.headerLayout != null) {
            layer.headerLayout.setBackgroundColor(config.getActionBarBackgroundColor());
        }
        if (config.hasTitleColor() && layer.title_position_1 != null) {
            layer.title_position_1.setTextColor(config.getTitleColor());
        }
        if (config.hasTimeTextColor() && layer.textVideoLength != null) {
            layer.textVideoLength.setTextColor(config.getTimeTextColor());
        }
        if (config.hasRemainingTimeColor() && layer.textTimeRemaining != null) {
            layer.textTimeRemaining.setTextColor(config.getRemainingTimeColor());
        }
        if (config.hasCloseButtonColor() && layer.closeButton != null) {
            layer.closeButton.setColorFilter(config.getCloseButtonColor());
        }
        // The seek bar tints are set one by one, so a configuration can set the progress color
        // alone and leave the other parts as they were.
        if (layer.seekbar != null) {
            if (config.hasColorSeekBarProgress()) {
                layer.seekbar.setProgressTintList(ColorStateList.valueOf(config.getColorSeekBarProgress()));
            }
            if (config.hasColorSeekBarSecondaryProgress()) {
                layer.seekbar.setSecondaryProgressTintList(ColorStateList.valueOf(config.getColorSeekBarSecondaryProgress()));
            }
            if (config.hasColorSeekBarBackground()) {
                layer.seekbar.setProgressBackgroundTintList(ColorStateList.valueOf(config.getColorSeekBarBackground()));
            }
            if (config.hasThumbColorNormal()) {
                ColorStateListBuilder thumb = new ColorStateListBuilder();
                // A ColorStateList uses the first state set that matches, and the empty set
                // matches every state, which is why the pressed entry comes before the normal one.
                if (config.hasThumbColorPressed()) {
                    thumb.add(new int[]{android.R.attr.state_pressed}, config.getThumbColorPressed());
                }
                // Without a pressed color this is the only entry, so the thumb keeps one color in
                // every state.
                thumb.add(new int[]{}, config.getThumbColorNormal());
                layer.seekbar.setThumbTintList(thumb.build());
            }
        }
        // Only these control buttons take the control color. The like and share buttons are just
        // shown or hidden below.
        for (ImageButton button : new ImageButton[]{layer.buttonPlay, layer.buttonForward, layer.buttonRewind, layer.buttonExpand}) {
            if (button != null) {
                colorButton(layer, button);
            }
        }
        // GONE rather than INVISIBLE, so a hidden button frees its room in the layout.
        if (layer.buttonLike != null) {
            layer.buttonLike.setVisibility(config.hasLikeButton() ? View.VISIBLE : View.GONE);
        }
        if (layer.buttonShare != null) {
            layer.buttonShare.setVisibility(config.hasShareButton() ? View.VISIBLE : View.GONE);
        }
        for (TypeFacedTextView text : new TypeFacedTextView[]{layer.title_position_1, layer.textVideoLength,
                layer.textTimeRemaining, layer.floatingText, layer.nextTitleText, layer.nextVideoNextVideoText,
                layer.nextVideoRemainingText}) {
            if (text == null) {
                continue;
            }
            // A typeface id wins over a Typeface object when both are set; with neither, the view
            // keeps its current typeface.
            if (config.hasMainTypefaceId()) {
                text.setTypeface(config.getMainTypefaceId());
            } else if (config.hasMainTypeFace()) {
                text.setTypeface(config.getMainTypeFace());
            }
        }
    }

    /** Animates the layout changes of the side panel's parent. */
    static void enableAnimations(MainPlayerLayer layer) {
        // The parent is checked to be a ViewGroup before the cast; without a side panel, no
        // animation is set up.
        if (layer.rightFragment != null && layer.rightFragment.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) layer.rightFragment.getParent();
            // An existing LayoutTransition is kept and only gains CHANGING, so a transition set up
            // in the layout is not replaced.
            if (parent.getLayoutTransition() == null) {
                parent.setLayoutTransition(new LayoutTransition());
            }
            // CHANGING is off by default in a LayoutTransition; it animates layout changes that
            // come from neither adding nor removing a child.
            parent.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }
    }

    /**
     * A color filter applies the control color in every state of the button; without a control
     * color, the drawable keeps its own colors.
     */
    static void colorButton(MainPlayerLayer layer, ImageButton button) {
        UiConfiguration config = layer.getUiConfiguration();
        if (config.hasControlColor()) {
            button.setColorFilter(config.getControlColor());
        }
    }

    static void colorActionBarButton(MainPlayerLayer layer, ToolbarImageButton button) {
        UiConfiguration config = layer.getUiConfiguration();
        // Without a normal icon color nothing is set, even when a pressed color is configured, so
        // the pressed color never applies on its own.
        if (!config.hasIconsColorNormal()) {
            return;
        }
        ColorStateListBuilder colors = new ColorStateListBuilder();
        if (config.hasIconsColorPressed()) {
            colors.add(new int[]{android.R.attr.state_pressed}, config.getIconsColorPressed());
        }
        // Added last, as the fallback for every state the pressed entry does not match.
        colors.add(new int[]{}, config.getIconsColorNormal());
        button.setImageTintList(colors.build());
    }

    static void showHeaderAndFooter(MainPlayerLayer layer) {
        showHeaderAndFooter(layer, true);
    }

    static void showHeaderAndFooter(MainPlayerLayer layer, boolean animate) {
        for (View view : new View[]{layer.headerLayout, layer.footerLayout}) {
            if (view == null) {
                continue;
            }
            // Cancelling a running hide first matters because its end action would otherwise set
            // the view INVISIBLE after this show.
            view.animate().cancel();
            // Made visible before the fade, since a view hidden earlier is INVISIBLE and raising
            // its alpha alone would not show it.
            view.setVisibility(View.VISIBLE);
            if (animate) {
                view.animate().alpha(1f).setDuration(FADE_DURATION);
            } else {
                // Without animation the alpha is set at once, so a view faded to 0 by a hide
                // becomes fully opaque again.
                view.setAlpha(1f);
            }
        }
    }

    /**
     * Always animated. The views keep their space while fading and become INVISIBLE only at the
     * end, so the rest of the layout does not move.
     */
    static void hideHeaderAndFooter(MainPlayerLayer layer) {
        for (final View view : new View[]{layer.headerLayout, layer.footerLayout}) {
            if (view == null) {
                continue;
            }
            view.animate().cancel();
            view.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // Runs only when the fade ends without being cancelled, so a later show keeps
                    // the view visible.
                    view.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    static void centerTitle(MainPlayerLayer layer) {
        if (layer.title_position_1 != null) {
            layer.title_position_1.setGravity(Gravity.CENTER);
        }
    }

    /** The side panel and its toggle are shown in landscape only. */
    static void setOrientation(MainPlayerLayer layer, int orientation) {
        // Any value other than portrait, undefined included, counts as landscape and shows the
        // panel. In portrait, GONE takes the panel and its toggle out of the layout.
        int visibility = orientation == Configuration.ORIENTATION_PORTRAIT ? View.GONE : View.VISIBLE;
        if (layer.rightFragment != null) {
            layer.rightFragment.setVisibility(visibility);
        }
        if (layer.buttonExpand != null) {
            layer.buttonExpand.setVisibility(visibility);
        }
    }
}
