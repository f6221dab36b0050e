/*
 * Shows one labelled bar of a review summary: title and bar tint come from attributes, and
 * setProgress sizes the bar by progress over maxProgress and writes the count.
 */
package com.quabezo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quabezo.R;

import app.styles.ResourceIds;

public class ReviewSummaryProgress extends LinearLayout {

    private View barView;
    private TextView countView;

    public ReviewSummaryProgress(final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReviewSummaryProgress(final Context context, @Nullable final AttributeSet attrs,final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Without attributes or in the layout editor nothing is inflated, so barView and countView
        // stay null and setProgress must not be called.
        if (attrs != null && !isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.reviewSummaryProgress);
            String titleText = a.getString(1);
            int color = a.getColor(0, 0);
            a.recycle();

            LayoutInflater.from(context).inflate(R.layout.line_review_summary, this);

            TextView titleView = findViewById(R.id.title);
            titleView.setText(titleText);

            barView = findViewById(R.id.review_progress);

            Drawable background = barView.getBackground();
            // mutate() keeps the tint local to this bar instead of every view sharing that
            // background.
            background.mutate()
                    .setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            barView.setBackground(background);

            countView = findViewById(R.id.review_count);
        }
    }

    /**
     * The bar's maximum width is parentWidth minus the title column width. With parentWidth 1000,
     * title width 200 and 30 of 120, the bar is 800 × 0.25 = 200 px; the cast truncates any
     * fraction.
     */
    public void setProgress(final int progress, final int maxProgress, final int parentWidth) {
        int maxSize = parentWidth - getContext().getResources().getDimensionPixelSize(R.dimen.review_summary_line_title_width);

        ViewGroup.LayoutParams layoutParams = barView.getLayoutParams();
        float progressSize = maxSize * 1.0f * (progress * 1.0f / (maxProgress * 1.0f));
        layoutParams.width = (int) progressSize;
        barView.setLayoutParams(layoutParams);

        countView.setText(Integer.toString(progress));
    }
}
