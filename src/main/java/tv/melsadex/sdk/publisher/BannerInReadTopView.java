/*
 * Shows the in-read top ad at full scale without expand or collapse animations. Instead it reports
 * each animation's start and end immediately, so listeners proceed at once.
 */
package tv.melsadex.sdk.publisher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;

public class BannerInReadTopView extends InReadTopAdView {
	public BannerInReadTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the superclass finishes inflating, so this fixed scale of 1.0 overwrites any
		// value set during that step.
		scale = 1.0;
	}

  @Override public void animateCollapse (Animation.AnimationListener listener) {
    // Start and end fire back to back with null animations, so the listener must accept a null
    // argument.
    listener.onAnimationStart(null);
    listener.onAnimationEnd(null);
  }

  @Override public void animateExpand (Animation.AnimationListener listener) {
    listener.onAnimationStart(null);
    listener.onAnimationEnd(null);
  }

}
