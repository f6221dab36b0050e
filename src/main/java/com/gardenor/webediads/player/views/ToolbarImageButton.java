/*
 * Image button sized for a toolbar: vertical padding comes from a dimension resource and the image
 * is fit-centred. Each new drawable resets the layout size to a fixed height, with a width that
 * follows a bitmap's aspect ratio. This class only stores and returns the canColor flag.
 */
package com.gardenor.webediads.player.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;

import com.gardenor.webediads.player.R;

public class ToolbarImageButton extends AppCompatImageButton {

    private boolean mCanColor;

    public ToolbarImageButton(Context context) {
        this(context, null);
    }

    public ToolbarImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolbarImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        setScaleType(ImageView.ScaleType.FIT_CENTER);
    }


    public boolean canColor() {
        return mCanColor;
    }

    public void init() {
        // Left and right padding are set to 0, overriding any set in XML.
        int padding = (int) getResources().getDimension(R.dimen.webediads_player_toolbar_button_padding_top_bottom);
        setPadding(0, padding, 0, padding);
    }

    public void setCanColor(boolean canColor) {
        mCanColor = canColor;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        int height = (int) getResources().getDimension(R.dimen.webediads_player_toolbar_button_height);
        int max = height;
        if (drawable != null && drawable instanceof BitmapDrawable) {
            // Width is height scaled by the bitmap's aspect ratio, but never below height. Height
            // 48 with a 200x100 bitmap gives 96; a 50x100 bitmap gives 24, so 48 is kept.
            // Non-bitmap drawables get a square.
            max = Math.max(height, height * ((BitmapDrawable) drawable).getBitmap().getWidth() / ((BitmapDrawable) drawable).getBitmap().getHeight());
        }
        // New LinearLayout params replace any earlier ones, margins included, each time a drawable
        // is set.
        setLayoutParams(new LinearLayout.LayoutParams(max, height));
    }
}
