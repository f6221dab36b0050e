/*
 * Controls a block of existing views found inside a given view: a container, a text container with
 * a top and a bottom label, and a picture. It is not a View itself. show, hide and the label
 * setters change those views, and clicks on the container's children are forwarded to an
 * OnLanguetClicked listener. loadImage fetches the picture with Glide, records the URL in the
 * image's tag to skip repeated loads, and pads the text container by the picture's width so the
 * labels sit beside it. unsetImage reverses all three.
 */
package com.gardenor.webediads.player.views;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.gardenor.webediads.player.R;
import com.gardenor.webediads.player.interfaces.VideoInterface;
import com.gardenor.webediads.player.models.UiConfiguration;

public class Languet implements View.OnClickListener {

    /**
     * Checked in the Glide callback: a loaded image is applied only while isAdded returns true.
     */
    final VideoInterface mPostRollInterface;

    private ImageView imagePostRoll;
    private ViewGroup mainContainer;
    private ViewGroup textContainer;
    private TypeFacedTextView topLabelTextView;
    private TypeFacedTextView bottomLabelTextView;
    private OnLanguetClicked onLanguetClicked;

    public Languet(final View view, final VideoInterface videoPlayerInterface, UiConfiguration uiConfiguration) {
        mPostRollInterface = videoPlayerInterface;
        mainContainer = (ViewGroup) view.findViewById(R.id.webediads_player_languet_container);
        textContainer = (ViewGroup) view.findViewById(R.id.webediads_player_languet_text_container);
        topLabelTextView = (TypeFacedTextView) view.findViewById(R.id.webediads_player_languet_countdown);
        bottomLabelTextView = (TypeFacedTextView) view.findViewById(R.id.webediads_player_languet_title);
        imagePostRoll = (ImageView) view.findViewById(R.id.webediads_player_languet_picture);

        applyConfiguration(uiConfiguration);
    }

    /**
     * A null configuration leaves both labels' typefaces unchanged; otherwise a resource id is
     * preferred over a Typeface object.
     */
    protected void applyConfiguration(UiConfiguration uiConfiguration) {
        if (uiConfiguration != null) {
            if (uiConfiguration.hasMainTypefaceId()) {
                topLabelTextView.setTypeface(uiConfiguration.getMainTypefaceId());
                bottomLabelTextView.setTypeface(uiConfiguration.getMainTypefaceId());
            } else if (uiConfiguration.hasMainTypeFace()) {
                topLabelTextView.setTypeface(uiConfiguration.getMainTypeFace());
                bottomLabelTextView.setTypeface(uiConfiguration.getMainTypeFace());
            }
        }
    }

    public void display() {
        setVisibility(View.VISIBLE);
    }

    public String getBottomLabel() {
        return bottomLabelTextView.getText().toString();
    }

    public String getTopLabel() {
        return topLabelTextView.getText().toString();
    }

    /**
     * INVISIBLE keeps the containers' layout space, unlike GONE.
     */
    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    /**
     * Reads only the main container, although visibility changes set both containers.
     */
    public boolean isVisible() {
        return mainContainer.getVisibility() == View.VISIBLE;
    }

    public void loadImage(final String thumbnailURL) {
        if (thumbnailURL == null || thumbnailURL.isEmpty()) {
            unsetImage();
            return;
        }

        final ImageView view = imagePostRoll;

        // The tag is set only after a load was applied, so a repeated URL returns early only once
        // its image is shown.
        if (view.getTag() != null && view.getTag().equals(thumbnailURL)) {
            return;
        }

        // Integer.MIN_VALUE is Glide's original-size marker, so the image is fetched at its source
        // size and not at the view's size.
        Glide.with(view).load(thumbnailURL).override(Integer.MIN_VALUE).into(new DrawableImageViewTarget(view) {
            @Override
            protected void setResource(@Nullable Drawable resource) {
                // When isAdded is false the drawable is dropped and the tag stays unset, so the
                // next call with the same URL loads again.
                if (mPostRollInterface.isAdded()) {
                    super.setResource(resource);
                    view.setTag(thumbnailURL);
                    view.setVisibility(View.VISIBLE);
                    // Measuring with an unspecified spec yields the image's own width, which
                    // becomes the text container's left padding: a 120px-wide picture shifts the
                    // labels 120px to the right.
                    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    textContainer.setPadding(view.getMeasuredWidth(), 0, 0, 0);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (this.onLanguetClicked != null) {
            this.onLanguetClicked.onLanguetClicked();
        }
    }

    public void setBottomLabel(final String label) {
        bottomLabelTextView.setText(label);
    }

    public void setOnLanguetClicked(OnLanguetClicked onLanguetClicked) {
        this.onLanguetClicked = onLanguetClicked;

        // The listener is attached only to children present now, so children added later don't
        // forward clicks. Passing null still attaches this object, and onClick then does nothing.
        for (int i = 0; i < mainContainer.getChildCount(); i++) {
            mainContainer.getChildAt(i).setOnClickListener(this);
        }
    }

    public void setTopLabel(final String label) {
        topLabelTextView.setText(label);
    }

    protected void setVisibility(int visibility) {
        mainContainer.setVisibility(visibility);
        textContainer.setVisibility(visibility);
    }

    public void show(final String topLabel, final String bottomLabel) {
        show(topLabel, bottomLabel, Color.WHITE);
    }

    public void unsetImage() {
        Glide.with(imagePostRoll).clear(imagePostRoll);
        imagePostRoll.setTag(null);
        imagePostRoll.setVisibility(View.INVISIBLE);
        textContainer.setPadding(0, 0, 0, 0);
    }

    /**
     * Only the bottom label's colour is set; the two-argument overload passes white.
     */
    public void show(final String topLabel, final String bottomLabel, final int color) {
        topLabelTextView.setText(topLabel);
        bottomLabelTextView.setText(bottomLabel);
        bottomLabelTextView.setTextColor(color);
        display();
    }

    public interface OnLanguetClicked {
        void onLanguetClicked();
    }

}
