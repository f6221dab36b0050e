package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import tv.melsadex.adserver.adData.setting.components.BrandLogo;

/**
 * The advertiser's logo over the video. It is a fifth of the media's height, and pulses while
 * playback is paused or stopped.
 */
public class BrandLogoView extends AppCompatImageView {

    private static final float HEIGHT_RATIO = 0.2f;

    private boolean animating;
    @Nullable
    private Bitmap logo;

    public BrandLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandLogoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null setting keeps the current state.
     */
    public void bindBrandLogo(BrandLogo brandLogoToBind) {
        if (brandLogoToBind == null) {
            return;
        }

        setVisibility(brandLogoToBind.isDisplay() ? VISIBLE : GONE);
    }

    /**
     * A null bitmap keeps the current logo.
     */
    public void setLogo(@Nullable Bitmap bitmap, boolean animated) {
        if (bitmap == null) {
            return;
        }
        boolean changed = bitmap != logo;
        logo = bitmap;
        setImageBitmap(bitmap);
        if (animated && changed && !animating) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(300);
            startAnimation(fadeIn);
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setAnimating(boolean animating) {
        if (this.animating == animating) {
            return;
        }
        this.animating = animating;
        if (animating) {
            AlphaAnimation pulse = new AlphaAnimation(1f, 0.4f);
            pulse.setDuration(800);
            pulse.setRepeatMode(Animation.REVERSE);
            pulse.setRepeatCount(Animation.INFINITE);
            startAnimation(pulse);
        } else {
            clearAnimation();
        }
    }

    public void setMediaHeight(int mediaHeight) {
        setContainerHeight(mediaHeight);
    }

    /**
     * Sizes the logo to a fifth of the given height; it keeps its aspect ratio.
     */
    public void setContainerHeight(int containerHeight) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null || containerHeight <= 0) {
            return;
        }
        params.height = (int) (containerHeight * HEIGHT_RATIO);
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        setAdjustViewBounds(true);
        setLayoutParams(params);
    }

    /**
     * A new session keeps the logo; otherwise it is dropped.
     */
    public void reset(boolean createNewSession) {
        setAnimating(false);
        if (!createNewSession) {
            logo = null;
            setImageDrawable(null);
        }
    }
}
