/*
 * Base class for pager pages. It holds a position and an item type set by whoever creates the
 * page. It finds the nearest SlideshowFragment ancestor, and it turns setUserVisibleHint calls
 * into ITEM_BECOME_VISIBLE or ITEM_BECOME_INVISIBLE events sent to that ancestor.
 */
package com.gardenor.slideshow.fragments;

import androidx.fragment.app.Fragment;

import com.gardenor.slideshow.adapters.SlideShowFragmentPagerAdapter;
import com.gardenor.slideshow.models.SlideshowEvent;
import com.gardenor.slideshow.models.SlideshowEventParams;

public class PagedFragment extends Fragment {


    private int mPosition = 0;
    private SlideShowFragmentPagerAdapter.ItemType type;


    public int getPosition() {
        return mPosition;
    }

    /**
     * Climbs through parent fragments until it reaches a SlideshowFragment, and returns null if
     * none is found.
     */
    protected SlideshowFragment getSlideshowParentFragment() {
        Fragment result = getParentFragment();
        while (result != null && !(result instanceof SlideshowFragment)) {
            result = result.getParentFragment();
        }
        return (SlideshowFragment) result;
    }

    public SlideShowFragmentPagerAdapter.ItemType getType() {
        return type;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setType(SlideShowFragmentPagerAdapter.ItemType type) {
        this.type = type;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before the fragment is attached under a parent; no event is sent
        // then.
        if (getParentFragment() == null) {
            return;
        }
        SlideshowEventParams parameters = new SlideshowEventParams(this);
        // Reads the field directly, so a subclass that overrides getPosition still reports the
        // value given to setPosition.
        parameters.setPosition(mPosition);
        if (!isVisibleToUser) {
            getSlideshowParentFragment().onEvent(new SlideshowEvent(SlideshowEvent.EventType.ITEM_BECOME_INVISIBLE, parameters));
        } else {
            getSlideshowParentFragment().onEvent(new SlideshowEvent(SlideshowEvent.EventType.ITEM_BECOME_VISIBLE, parameters));
        }

    }
}
