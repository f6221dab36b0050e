/*
 * Shows a sound button as either a mute/unmute icon or a VuMeter equalizer, using the
 * indicatorView and selectIndicator inherited from AttachedCountdownView. onFinishInflate finds
 * both child views and starts with the icon as the indicator. bindSoundButton switches to the
 * vumeter for the type equalizer and passes on the countdown multiplied by 1000. setMuted,
 * setVumeterPlayback and isVumeter act on whichever view indicatorView holds at the time.
 */
package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.util.ResourceUtils;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import tv.melsadex.adserver.adData.setting.components.SoundButton;

public class SoundButtonView extends AttachedCountdownView {

    private View vumeterView;
    private View iconView;

    public SoundButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoundButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void selectIndicator(int currentIndicator) {
        super.selectIndicator(currentIndicator);

        /*
         * A vumeter gets its animation started again,
         * a sound icon gets the button background back.
         */
        if (indicatorView instanceof VuMeterView) {
            ((VuMeterView) indicatorView).resume(true);
        } else {
            setBackgroundResource(ResourceUtils.getResourceId(getContext(), "drawable", "melsadex_button_selector"));
        }
    }

    /**
     * Hides the vumeter, makes the icon the indicator again and restores the button background
     * before setting the image for the mute state.
     */
    public void showIcon(boolean isMuted) {
        findViewById(ResourceUtils.getResourceId(getContext(), "id", "melsadex_vumeter")).setVisibility(GONE);
        indicatorView = iconView;
        indicatorView.setVisibility(VISIBLE);
        setBackgroundResource(ResourceUtils.getResourceId(getContext(), "drawable", "melsadex_button_selector"));
        setMuted(isMuted);
    }

    /**
     * Hides the icon. The vumeter shows once the control is up, so it shows even if showIcon hid it.
     */
    public void showVumeter() {
        findViewById(ResourceUtils.getResourceId(getContext(), "id", "melsadex_ic_image")).setVisibility(GONE);
        indicatorView = vumeterView;
        // The indicator is shown only while the control is active and not minimized; otherwise no
        // indicator is selected.
        selectIndicator(isActive() && !isMinimized() ? INDICATOR_SHOWN : INDICATOR_NONE);
    }

    public void bindSoundButton(SoundButton soundbuttonToBind) {
        if (soundbuttonToBind == null) {
            return;
        }

        if (soundbuttonToBind.isDisplay()) {
            setVisibility(VISIBLE);

            // Any other type keeps the icon set up in onFinishInflate. The countdown is multiplied
            // by 1000, so 3 becomes 3000.
            if (soundbuttonToBind.getType().equals("equalizer")) {
                showVumeter();
            }

            setCountdown(soundbuttonToBind.getCountdown() * 1000);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * True only after showVumeter, and only if the layout's vumeter view is a VuMeterView.
     */
    public boolean isVumeter() {
        return indicatorView instanceof VuMeterView;
    }

    public boolean isIconVisible() {
        return findViewById(ResourceUtils.getResourceId(getContext(), "id", "melsadex_ic_image")).getVisibility() == VISIBLE;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        vumeterView = findViewById(ResourceUtils.getResourceId(getContext(), "id", "melsadex_vumeter"));

        iconView = findViewById(ResourceUtils.getResourceId(getContext(), "id", "melsadex_ic_image"));
        indicatorView = iconView;

        // The icon starts on the unmute image.
        if (iconView != null) {
            ((ImageView) iconView).setImageResource(ResourceUtils.getResourceId(getContext(), "drawable", "ic_melsadex_sdk_unmute"));
        }

        displayDuration = 500;
    }

    /**
     * With the vumeter, unmuting hides the whole button and muting leaves it as it is. With the
     * icon, the image switches between the mute and unmute drawables, which casts indicatorView to
     * ImageView.
     */
    public void setMuted(boolean muted) {
        if (indicatorView instanceof VuMeterView) {
            if (!muted) {
                setVisibility(GONE);
            }

            return;
        }

        if (muted) {
            ((ImageView) indicatorView).setImageResource(ResourceUtils.getResourceId(getContext(), "drawable", "ic_melsadex_sdk_mute"));
        } else {
            ((ImageView) indicatorView).setImageResource(ResourceUtils.getResourceId(getContext(), "drawable", "ic_melsadex_sdk_unmute"));
        }
    }

    /**
     * Does nothing while the icon is the indicator.
     */
    public void setVumeterPlayback(boolean isOn) {
        if (indicatorView instanceof VuMeterView) {
            if (isOn) {
                ((VuMeterView) indicatorView).resume(true);
            } else {
                ((VuMeterView) indicatorView).stop(true);
            }
        }
    }
}
