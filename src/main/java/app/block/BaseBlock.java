/*
 * Base for the page blocks. A block inflates its view, hidden, in createView, receives its data
 * through setItem, which calls the subclass's bindItem, and shows or hides itself through
 * applyVisibility. applyVisibility notifies an optional listener, may play a slide-in when the
 * view becomes visible, and then, for subclasses that opt in, measures where the view sits so
 * visible or nearby blocks get onScreenEntered. Lifecycle hooks follow the host's calls; onStart
 * registers on the default EventBus only for blocks that opt in, while onStop unregisters whenever
 * registered. createView must run before setItem, since binding reads activity and rootView.
 */
package app.block;

import android.os.Parcelable;

import blocks.Block;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.quabezo.R;
import com.gardenor.util.primitives.ReflectionUtil;
import com.gardenor.util.screen.ScreenUtil;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseBlock<T extends Parcelable> extends Block<T> {
	public interface ScreenVisibilityListener {
		void onVisibilityChanged(int visibility);
	}

	protected enum ScreenPosition {ON_SCREEN, OFF_SCREEN}

	@NonNull
	protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, int idx);

	public boolean isScrollable() {
		return false;
	}

	public boolean isLargeMode(int mode) {
		// Only mode 3 counts as large here; GameSummaryBlock widens this to any positive mode.
		return mode == 3;
	}

	/**
	 * Whether the block registers itself on the event bus when started.
	 */
	public boolean isEventTracked() {
		return false;
	}

	protected FragmentActivity activity;
	protected boolean visibilityLocked;


	protected T item;
	/**
	 * Starts at 0; set through setMode and read by subclasses when binding and when deciding
	 * whether to animate.
	 */
	protected int mode = 0;
	protected String machineFilter;

	/**
	 * Pixel distance beyond the screen edge while off screen, or -1 when on screen or not
	 * measurable; filled by checkScreenPosition.
	 */
	protected int offset;
	protected ScreenPosition position;
	protected View rootView;

	protected boolean animatePending;
	protected boolean animateOnShow;

	protected ScreenVisibilityListener visibilityListener;
	protected String trackingName;

	public String getTrackingName() {
		return trackingName;
	}

	/**
	 * Creates the view of this block, hidden until it is bound.
	 */
	public View createView(FragmentActivity activity, ViewGroup parent, int idx) {
		this.activity = activity;
		this.rootView = createContentView(LayoutInflater.from(activity), parent, idx);
		rootView.setVisibility(View.GONE);
		return rootView;
	}

	public void setItem(T item) {
		this.item = item;
		// Binding runs on every call; onItemLoaded follows only for subclasses whose shouldRefresh
		// returns true, which is false by default.
		bindItem();

		if (shouldRefresh()) {
			onItemLoaded();
		}
	}

	public View getView() {
		return rootView;
	}

	protected abstract void bindItem();

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setAnimateOnShow(boolean animate) {
		animateOnShow = animate;
	}

	public void setVisibilityListener(ScreenVisibilityListener listener) {
		this.visibilityListener = listener;
	}

	public void setMachineFilter(String machine) {
		this.machineFilter = machine;
	}

	/**
	 * Set the tracking context name
	 *
	 * @param name tracking context name
	 */
	public void setTrackingName(String name) {
		this.trackingName = name;
	}

	protected void onScreenEntered() {
	}

	protected void onItemLoaded() {
	}

	protected boolean shouldCheckOnScreen() {
		return false;
	}

	protected boolean shouldRefresh() {
		return false;
	}

	protected boolean shouldAnimate() {
		return true;
	}

	public int getVisibility() {
		return rootView.getVisibility();
	}

	/**
	 * Skips the slide animation on the next change to visible.
	 */
	public void requestAnimation() {
		animatePending = true;
	}

	public void applyVisibility(int visibility) {
		// The local flag is true only when the visibility actually changes, so a repeated VISIBLE
		// call never replays the slide.
		boolean shouldAnimate = visibility != rootView.getVisibility();
		rootView.setVisibility(visibility);

		if (visibilityListener != null) {
			// The listener hears every call, including ones that leave the visibility unchanged.
			visibilityListener.onVisibilityChanged(visibility);
		}

		/*
		 * Animation happens when the view turns visible, unless it was skipped once.
		 */
		final boolean playAnimation = animateOnShow && shouldAnimate() &&
				shouldAnimate &&
				visibility == View.VISIBLE &&
				!animatePending;

		// The pending flag is consumed by whichever call comes next, whether or not that call
		// makes the view visible.
		if (animatePending) {
			animatePending = false;
		}

		// Example: animateOnShow true, default shouldAnimate, view going from GONE to VISIBLE with
		// nothing pending plays the 600 ms decelerating slide, and the on-screen check waits for
		// the animation end so it measures the final position.
		if (playAnimation) {
			final Animation slideDown = AnimationUtils.loadAnimation(activity, R.anim.slide_up);

			slideDown.setDuration(600);
			slideDown.setInterpolator(new DecelerateInterpolator());
			slideDown.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					updateOnScreenState();
				}
			});

			getView().startAnimation(slideDown);
		} else {
			updateOnScreenState();
		}
	}

	public void updateOnScreenState() {
		if (shouldCheckOnScreen())
			checkScreenPosition();
	}

	protected void registerEventBus() {
		if (isEventTracked() && !EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	public void onStart() {
		registerEventBus();
	}

	public void onPause() {
	}

	public void onStop() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	public void onDestroy() {
	}

	public void onReset() {
	}

	public void onDetach() {
	}

	protected int getHalfScreenHeight() {
		return ScreenUtil.getScreenHeight(activity) / 2;
	}

	protected boolean isOnScreen() {
		// Counts as on screen if the last check put the view there, or if it lies beyond the
		// screen edge by no more than half the screen height.
		return position == ScreenPosition.ON_SCREEN || offset > 0 && offset <= getHalfScreenHeight();
	}

	protected void notifyOnScreen() {
		onScreenEntered();
	}

	protected void checkScreenPosition() {
		// A missing, hidden or not yet laid out view is treated as off screen with no offset.
		if (rootView == null || rootView.getVisibility() != View.VISIBLE || rootView.getHeight() <= 0) {
			this.position = ScreenPosition.OFF_SCREEN;
			this.offset = -1;
			return; // Not visible
		}

		int[] location = new int[2];
		rootView.getLocationOnScreen(location);

		int smax = 0;
		int screenHeight = ScreenUtil.getScreenHeight(activity);
		int startIndex = location[1];
		int endIndex = startIndex + rootView.getHeight();

		// smax is the top edge of the screen, so the view is on screen when its top is not below
		// the bottom edge and its bottom is not above the top edge.
		if (startIndex <= screenHeight && endIndex >= smax) {
			position = ScreenPosition.ON_SCREEN;
			offset = -1;
			notifyOnScreen();
		} else {
			this.position = ScreenPosition.OFF_SCREEN;
			// Off screen the offset is always positive: the gap below the bottom edge, or the
			// negated bottom coordinate when the view lies above. Example: a 2000 px screen and a
			// view top at 2400 give offset 400, within the 1000 px half height, so onScreenEntered
			// fires early.
			if (startIndex > screenHeight) {
				offset = startIndex - screenHeight;
			} else {
				offset = -endIndex;
			}
			if (Math.abs(offset) <= getHalfScreenHeight()) {
				// This near case calls onScreenEntered directly, while the on-screen branch goes
				// through notifyOnScreen, so overrides of notifyOnScreen see only the on-screen
				// case.
				onScreenEntered();
			}
		}
	}

	protected void clearListeners(TextView textView) {
		if (textView != null) {
			try {
				// Clears the TextView's private listener list by reflection; any failure, such as
				// the field not existing, is swallowed and the view keeps its listeners.
				Field f = ReflectionUtil.getField(TextView.class, "mListeners");
				f.setAccessible(true);
				f.set(textView, null);
			} catch (Exception e) {
				// Ignore
			}
		}
	}

	public void setVisibilityLocked(boolean locked) {
		this.visibilityLocked = locked;
	}

	/** The page shown is the one whose blocks are active (header video, page menu). */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		setVisibilityLocked(selected);
	}
}
