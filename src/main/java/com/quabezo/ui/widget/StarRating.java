/*
 * Shows a horizontal row of star images and redraws them from a numeric rating. The constructor
 * reads drawables and a star count from styled attributes and adds one ImageView per star;
 * setRating then swaps each view's drawable.
 */
package com.quabezo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.styles.ResourceIds;

public class StarRating extends LinearLayout {
    private ImageView[] starViews;
    private Drawable emptyDrawable;
    private Drawable halfDrawable;
    private Drawable fullDrawable;
    private int starCount;

    public StarRating(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarRating(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(HORIZONTAL);

        if (attrs != null) {
            // Values are read by position in the ResourceIds.StarRating array: index 0 is empty, 1
            // is full, 2 is half, and 3 is the star count, which defaults to 5.
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, ResourceIds.StarRating);

            emptyDrawable = styledAttributes.getDrawable(0);
            halfDrawable = styledAttributes.getDrawable(2);
            fullDrawable = styledAttributes.getDrawable(1);
            starCount = styledAttributes.getInt(3, 5);

            styledAttributes.recycle();
        }

        // Missing half or full drawables fall back to the empty one.
        if (halfDrawable == null) {
            halfDrawable = emptyDrawable;
        }

        if (fullDrawable == null) {
            fullDrawable = emptyDrawable;
        }

        // Without attrs, starCount stays 0 and no stars are added.
        starViews = new ImageView[starCount];

        for (int i = 0; i < starCount; i++) {
            ImageView starView = new ImageView(context);
            starView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            starView.setImageDrawable(emptyDrawable);
            addView(starView);
            starViews[i] = starView;
        }
    }

    public void setRating(double rating) {
        // Each star covers two half-star steps
        int halfStars = (int)(rating * 2);

        // halfStars truncates, so a rating of 3.7 gives 7: stars one to three are full, star four
        // is half and star five is empty. Negative ratings leave all stars empty.
        for (int i = 0; i < starCount * 2; i += 2) {
            ImageView starView = starViews[i / 2];

            if (i + 2 <= halfStars) {
                starView.setImageDrawable(fullDrawable);
            } else if (i + 1 <= halfStars) {
                starView.setImageDrawable(halfDrawable);
            } else {
                starView.setImageDrawable(emptyDrawable);
            }
        }
    }
}
