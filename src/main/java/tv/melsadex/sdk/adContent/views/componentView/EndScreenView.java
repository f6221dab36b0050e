/*
 * Shows the end screen of a finished ad: a countdown donut, a replay button and an optional
 * call-to-action button, laid over a blurred background image and a tinted overlay.
 * onFinishInflate looks up the child views by resource name, so the other methods that touch those
 * views need inflation to have finished first. bindEndScreen copies the server settings
 * (autoclose, countdown, button texts and call-button type) and styles the call and replay buttons
 * white only when the call button is displayed. setStyleMode can then re-tint the text, icons and
 * donut and pick the overlay background. Clicks on both buttons go through ClickDelegate, which
 * hides the donut before the caller's listener runs.
 */
package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.ResourceUtils;

import tv.melsadex.adserver.adData.setting.components.EndScreen;

public class EndScreenView extends RelativeLayout {

    public static int defaultCountDown = 500;

    private ImageView blurringView;
    private TextView replayButton;
    private TextView callButton;
    private DonutProgress donutProgress;
    private View overlayView;

    /**
     * Each button keeps its own delegate for the life of the view, so setting a new listener only
     * changes the delegate's target.
     */
    private final ClickDelegate callClickDelegate = new ClickDelegate();
    private final ClickDelegate replayClickDelegate = new ClickDelegate();
    /**
     * Picks the call-button icon in applyButtonStyle, and bindEndScreen overwrites it only when
     * the call button is displayed.
     */
    private String callButtonType = "watchMore";
    public int countDown;
    public boolean autoclose;

    public EndScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null setting leaves the view unchanged. The style is reset to mode 0 only on the
     * displayed-call-button path, so otherwise the replay icon and the text colours come from the
     * layout or from a later setStyleMode.
     */
    public void bindEndScreen(EndScreen endScreen) {
        if (endScreen == null) {
            return;
        }

        setAutoclose(endScreen.getAutoclose());
        // This also sets the donut maximum, so the donut must already be inflated.
        setCountDown(endScreen.getCountdown());

        String replayButtonText = endScreen.getReplayButton().mText;

        if (replayButtonText != null) {
            setReplayText(replayButtonText);
        }

        if (endScreen.getCallButton().display) {
            String callButtonText = endScreen.getCallButton().mText;

            if (callButtonText != null) {
                setCallButtonText(callButtonText);
            }

            // Stored before applyButtonStyle, which reads it to choose the icon.
            callButtonType = endScreen.getCallButton().mType;
            applyButtonStyle(0);
            callButton.setVisibility(VISIBLE);
        } else {
            callButton.setVisibility(GONE);
        }
    }

    /**
     * Both icons are tinted with MULTIPLY. With white (mode 0), every channel is multiplied by 1,
     * so the icons keep their own colours. With the dark colour (mode 1), they are darkened
     * towards it.
     */
    private void applyButtonStyle(int styleMode) {
        Drawable drawableCallToAction;
        int drawableIcToAction;
        // watchMore, learnMore and any unrecognised type all fall back to the learn-more icon.
        switch (callButtonType) {
            case "watchMore":
                drawableIcToAction = ResourceUtils.getResourceId(getContext(), "drawable", "ic_melsadex_sdk_learn_more");
                break;
            case "contactUs":
                drawableIcToAction = ResourceUtils.getResourceId(getContext(), "drawable", "ic_melsadex_sdk_contact_us");
                break;
            case "download":
                drawableIcToAction = ResourceUtils.getResourceId(getContext(), "drawable", "ic_melsadex_sdk_download");
                break;
            case "bookNow":
                drawableIcToAction = ResourceUtils.getResourceId(getContext(), "drawable", "ic_melsadex_sdk_book_now");
                break;
            case "learnMore":
                drawableIcToAction = ResourceUtils.getResourceId(getContext(), "drawable", "ic_melsadex_sdk_learn_more");
                break;
            case "subscribe":
                drawableIcToAction = ResourceUtils.getResourceId(getContext(), "drawable", "ic_melsadex_sdk_subscribe");
                break;
            case "shopNow":
                drawableIcToAction = ResourceUtils.getResourceId(getContext(), "drawable", "ic_melsadex_sdk_shop_now");
                break;
            default:
                drawableIcToAction = ResourceUtils.getResourceId(getContext(), "drawable", "ic_melsadex_sdk_learn_more");
        }
        drawableCallToAction = getResources().getDrawable(drawableIcToAction, null);
        Drawable drawableIcReplay = getResources().getDrawable(ResourceUtils.getResourceId(getContext(), "drawable", "ic_melsadex_sdk_replay"), null);

        // Only the dark style replaces the white default; the light colour is parsed but not applied
        int textColorRes = Color.WHITE;
        if (styleMode == 1) {
            textColorRes = Color.parseColor(getResources().getString(ResourceUtils.getResourceId(getContext(), "color", "melsadex_endscreen_text_dark")));
        } else {
            Color.parseColor(getResources().getString(ResourceUtils.getResourceId(getContext(), "color", "melsadex_endscreen_text_light")));
        }

        // The icons are replaced only when both drawables are non-null, but the text colours below
        // change either way.
        if (drawableCallToAction != null && drawableIcReplay != null) {
            drawableCallToAction.setColorFilter(textColorRes, PorterDuff.Mode.MULTIPLY);
            drawableIcReplay.setColorFilter(textColorRes, PorterDuff.Mode.MULTIPLY);

            setDrawableResCallBtn(drawableCallToAction);
            setDrawableResReplayBtn(drawableIcReplay);
        }

        replayButton.setTextColor(textColorRes);
        callButton.setTextColor(textColorRes);
    }

    public boolean isAutoclose() {
        return autoclose;
    }

    public void hideDonut() {
        donutProgress.setVisibility(GONE);
    }

    /**
     * The blur image is cleared to transparent when the donut comes back, so only the overlay
     * stays behind the donut.
     */
    public void showDonut() {
        donutProgress.setVisibility(VISIBLE);

        if (blurringView != null) {
            blurringView.setImageResource(android.R.color.transparent);
        }
    }

    /**
     * Adds 2 px to each dimension. For example, height 300 with aspect ratio 1.78 gives height 302
     * and width (int) 534.0 + 2 = 536. A null ratio leaves the width as it was. Layout params must
     * already exist.
     */
    public void resize(int height, Float aspectRatio) {
        getLayoutParams().height = height + 2;

        if (aspectRatio != null) {
            getLayoutParams().width = (int) (height * aspectRatio) + 2;
        }

        setLayoutParams(getLayoutParams());
    }

    /**
     * A null bitmap, or a layout without the blurring view, leaves the current image in place.
     */
    public void setBlurBitmap(Bitmap blurBitmap) {
        if (blurBitmap == null || blurringView == null) {
            return;
        }

        blurringView.setImageBitmap(blurBitmap);
    }

    public EndScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getCountDown() {
        return countDown;
    }

    public DonutProgress getDonutProgress() {
        return donutProgress;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Ids are resolved by name through ResourceUtils, so the layout's ids must match these
        // names.
        donutProgress = (DonutProgress) findViewById(ResourceUtils.getResourceId(getContext(), "id", "melsadex_end_screen_donut_progress"));
        replayButton = (TextView) findViewById(ResourceUtils.getResourceId(getContext(), "id", "melsadex_end_screen_replay_btn"));
        callButton = (TextView) findViewById(ResourceUtils.getResourceId(getContext(), "id", "melsadex_end_screen_call_btn"));
        blurringView = (ImageView) findViewById(ResourceUtils.getResourceId(getContext(), "id", "melsadex_end_screen_blurring_view"));
        overlayView = findViewById(ResourceUtils.getResourceId(getContext(), "id", "melsadex_end_screen_overlay_view"));
    }

    public void setAutoclose(boolean autoclose) {
        this.autoclose = autoclose;
    }

    public void setCallButtonText(String text) {
        callButton.setText(text);
    }

    public void setCallClickListener(@Nullable OnClickListener listener) {
        callClickDelegate.setListener(listener);

        // A null listener removes the button's handler entirely, so clicks then no longer hide the
        // donut either.
        if (listener == null) {
            callButton.setOnClickListener(null);
        } else {
            callButton.setOnClickListener(callClickDelegate);
        }
    }

    public void setCountDown(int countDown) {
        this.countDown = countDown;
        // The donut maximum is the countdown times 1000, so a countdown of 5 gives a maximum of
        // 5000.
        donutProgress.setMax(countDown * 1000);
    }

    public void setDrawableResCallBtn(Drawable icon) {
        callButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    public void setDrawableResReplayBtn(Drawable icon) {
        replayButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    public void setReplayClickListener(@Nullable OnClickListener listener) {
        replayClickDelegate.setListener(listener);

        if (listener == null) {
            replayButton.setOnClickListener(null);
        } else {
            replayButton.setOnClickListener(replayClickDelegate);
        }
    }

    public void setReplayText(String text) {
        replayButton.setText(text);
    }

    /**
     * Mode 1 gives a light background with dark button text, dark icons and a dark donut. Any
     * other value gives the dark background, white button text and the light colour on the donut.
     * applyButtonStyle runs first so that the buttons follow the same mode.
     */
    public void setStyleMode(int styleMode) {
        applyButtonStyle(styleMode);
        int colorRes = Color.parseColor(getResources().getString(ResourceUtils.getResourceId(getContext(), "color", "melsadex_endscreen_text_light")));

        if (styleMode == 1) {
            overlayView.setBackgroundResource(ResourceUtils.getResourceId(getContext(), "color", "melsadex_endscreen_background_light"));
            colorRes = Color.parseColor(getResources().getString(ResourceUtils.getResourceId(getContext(), "color", "melsadex_endscreen_text_dark")));
        } else {
            overlayView.setBackgroundResource(ResourceUtils.getResourceId(getContext(), "color", "melsadex_endscreen_background_dark"));
        }

        donutProgress.setTextColor(colorRes);
        donutProgress.setFinishedStrokeColor(colorRes);
        donutProgress.setInnerBottomTextColor(colorRes);
        donutProgress.setTextColor(colorRes);
    }

    /**
     * Hides the donut and then forwards the click. If no listener is set, the click only hides the
     * donut.
     */
    private class ClickDelegate implements OnClickListener {

        @Nullable
        private OnClickListener listener;

        void setListener(@Nullable OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            EndScreenView.this.hideDonut();

            if (listener != null) {
                listener.onClick(view);
            }
        }
    }
}
