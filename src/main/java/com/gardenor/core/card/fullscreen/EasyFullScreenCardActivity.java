/*
 * Shows a card full screen from an EasyCardsParams carried in the launching intent. onCreate reads
 * the params, inflates the layout, then fillView binds each part. The top band, icon and image are
 * each hidden with GONE when their param is null, while the title, button and close control are
 * always bound.
 */
package com.gardenor.core.card.fullscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.gardenor.core.R;
import com.gardenor.core.base.activities.EasyBaseActivity;
import com.gardenor.core.card.EasyCardsParams;
import com.gardenor.core.onboarding.EasyCardOnBoardingClickListener;
import com.gardenor.core.views.textview.EasyTextUiView;

public class EasyFullScreenCardActivity extends EasyBaseActivity {
    /**
     * Extra key shared by getLaunchingIntent, which writes the params, and onCreate, which reads
     * them back.
     */
    public static final String EASY_CARD_PARAMS = "EASY_CARD_PARAMS";
    protected EasyCardsParams mEasyCardsParams;

    public static Intent getLaunchingIntent(Context context, EasyCardsParams params) {
        Intent intent = new Intent(context, EasyFullScreenCardActivity.class);
        intent.putExtra(EASY_CARD_PARAMS, params);
        return intent;
    }

    public static void openMe(Context context, EasyCardsParams params) {
        context.startActivity(getLaunchingIntent(context, params));
    }

    /**
     * Must run after setContentView, since every findViewById here looks inside the
     * easy_fullscreen_card layout.
     */
    protected void fillView(EasyCardsParams params) {
        final View top = findViewById(R.id.easy_full_card_top);
        if (params.getColor() != null) {
            // SRC_IN tinting swaps the drawable's color for the card color but keeps its rounded
            // shape.
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.easy_full_card_top_rounded_background);
            drawable.setColorFilter(mEasyCardsParams.getColor(), PorterDuff.Mode.SRC_IN);
            top.setBackground(drawable);
        } else {
            top.setVisibility(View.GONE);
        }

        ImageView icon = findViewById(R.id.easy_full_card_icon);
        if (params.getIcon() != null) {
            icon.setImageDrawable(ContextCompat.getDrawable(this, params.getIcon()));
            if (params.getIconColor() != null) {
                icon.setColorFilter(params.getIconColor(), PorterDuff.Mode.SRC_IN);
            }
            // pull the icon up by half its height so it overlaps the top of the card
            icon.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Measuring with UNSPECIFIED gives the icon's natural height before layout. For
            // example, 48 px gives a top margin of -24, and 49 px also gives -24 because integer
            // division truncates.
            int iconHeight = icon.getMeasuredHeight();
            ((ViewGroup.MarginLayoutParams) icon.getLayoutParams()).topMargin = -iconHeight / 2;
        } else {
            icon.setVisibility(View.GONE);
        }

        TextView title = findViewById(R.id.easy_full_card_title);
        EasyTextUiView.Companion.applyParams(title, params.getTitle());

        ImageView img = findViewById(R.id.easy_full_card_img);
        if (params.getImgUrl() != null) {
            // Skips the load once the activity is destroyed, since Glide rejects loads for a
            // destroyed activity.
            if (!isDestroyed()) {
                Glide.with(this).load(params.getImgUrl())
                    .into(img);
            }
        } else {
            img.setVisibility(View.GONE);
        }

        Button button = findViewById(R.id.easy_full_card_link);
        EasyTextUiView.Companion.applyParams(button, params.getButtonParams());
        if (params.getButtonClick() != null) {
            // Without a click action the button is styled but gets no listener.
            button.setOnClickListener(new EasyCardOnBoardingClickListener(params.getButtonClick(), "Clic_Button"));
        }

        View close = findViewById(R.id.easy_full_card_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The params are read before the layout is inflated but used only after it.
        mEasyCardsParams = getIntent().getParcelableExtra(EASY_CARD_PARAMS);
        setContentView(R.layout.easy_fullscreen_card);
        fillView(mEasyCardsParams);
    }
}
