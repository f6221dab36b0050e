/*
 * Loader block that stays visible in modes 0 and 1 and fades out in any other mode, skips the base
 * block's animation, and reports large mode for every flag.
 */
package app.block;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.annotation.NonNull;

import com.quabezo.R;

import app.util.ViewAnimations;

public class LoaderBlock extends BaseBlock<Parcelable> {

		@Override
		protected void bindItem() {
			if (mode == 1 || mode == 0) {
				applyVisibility(View.VISIBLE);
			} else {
				// GONE is applied in onAnimationEnd, so the fade plays out before the view leaves
				// the layout.
				ViewAnimations.fadeOutWithListener(getView(), new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						applyVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
			}
		}

		@Override
		@NonNull
		protected View createContentView(LayoutInflater inflater, ViewGroup container, int contentType) {
			return inflater.inflate(R.layout.block_loader, container, false);
		}

		@Override
		protected boolean shouldAnimate() {
			return false;
		}

		@Override
		public boolean isLargeMode(int modeFlag) {
			return true;
		}
	}
