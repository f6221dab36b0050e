package blocks;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

/**
 * A section of a block page as AbstractBlockFragment drives it. app.block.BaseBlock implements the
 * view and data side; the page-side hooks here (parallax, selection, restore, ads, the visibility
 * of the next block) do nothing unless a block needs them.
 */
public abstract class Block<T extends Parcelable> {

    /** Told the new count when a block's parallax views change. */
    public interface OnParallaxChangedListener {
        void onParallaxChanged(int nbParallaxViews);
    }

    protected OnParallaxChangedListener parallaxListener;
    protected boolean selected;

    public abstract View createView(FragmentActivity activity, ViewGroup parent, int idx);

    public abstract View getView();

    public abstract int getVisibility();

    public abstract void setItem(T item);

    public abstract void setMode(int mode);

    public abstract boolean isLargeMode(int mode);

    public abstract void setAnimateOnShow(boolean animate);

    public abstract void setTrackingName(String name);

    public abstract void setMachineFilter(String machine);

    public abstract void updateOnScreenState();

    public abstract void onStart();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public boolean isParallax() {
        return false;
    }

    public void setOnParallaxChangedListener(OnParallaxChangedListener listener) {
        this.parallaxListener = listener;
    }

    /** Whether the page holding this block is the one shown. */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setNextBlockVisibility(int visibility) {
    }

    public void onRestore() {
    }

    public void onResume() {
    }

    public void loadAds() {
    }
}
