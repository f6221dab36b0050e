/*
 * Pages through a mixed sequence of slideshow items and ad slots. mContents maps each pager
 * position to an ItemType that holds either a data index (NORMAL) or an ad ordinal (AD).
 * processContent builds that list at construction and again on onNewDataLoaded. getItem creates
 * the matching fragment. instantiateItem and destroyItem keep live fragments in a weak map keyed
 * by pager position and report ITEM_CREATED and ITEM_DESTROYED events through the interface.
 */
package com.gardenor.slideshow.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.gardenor.slideshow.fragments.InterstitialFragment;
import com.gardenor.slideshow.fragments.PagedFragment;
import com.gardenor.slideshow.fragments.SlideshowFragment;
import com.gardenor.slideshow.interfaces.SlideshowFragmentInterface;
import com.gardenor.slideshow.models.SlideshowEvent;
import com.gardenor.slideshow.models.SlideshowEventParams;
import com.gardenor.util.collection.IterUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SlideShowFragmentPagerAdapter extends FragmentStatePagerAdapter {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ContentType.NORMAL, ContentType.AD})
    public @interface ContentType {
        int NORMAL = 0;
        int AD = 1;

    }

    private SlideshowFragmentInterface mInterface;
    private ArrayList<ItemType> mContents = new ArrayList<>();
    private SparseArray<WeakReference<Fragment>> mFragments;

    public SlideShowFragmentPagerAdapter(FragmentManager fragmentManager, SlideshowFragmentInterface slideshowFragmentInterface) {
        // Behavior 0 is BEHAVIOR_SET_USER_VISIBLE_HINT. The content list is built before
        // mFragments exists, which works because processContent never touches the map.
        super(fragmentManager, 0);
        mInterface = slideshowFragmentInterface;
        processContent(0, mInterface.getItemCount());
        mFragments = new SparseArray<>();
    }

    /**
     * Appends data indices from position to position+number-1. An ad is inserted at list index
     * i - position past the end of the existing list when i equals the offset, or when i is past
     * it and i - frequency is a multiple of frequency + 1. Ad ordinals continue from the ads
     * already present. With offset 0, frequency 3 and an
     * empty list, ads land at indices 0, 3 and 7.
     */
    private void processContent(int position, int number) {
        int offset = mInterface.getAdInsertionInitialOffset();
        int frequency = mInterface.getAdInsertionFrequency();
        int adInserted = 0;

        // Existing ads are counted first, so ads added by a later call get ordinals that continue
        // the sequence instead of restarting at 0.
        if (!IterUtil.isEmpty(mContents)) {
            for (ItemType item : mContents) {
                if (item.getType() == ContentType.AD)
                    adInserted++;
            }
        }

        // Insert positions are measured from the list size before this call, so an appended block
        // never places ads among older entries.
        int start = mContents.size();
        for (int i = position; i < position + number; i++) {
            mContents.add(new ItemType(ContentType.NORMAL, i));

            if (i == offset || (frequency != 0 && i > offset && (i - frequency) % (frequency + 1) == 0)) {
                // The index is in bounds because the entry for i was just appended.
                mContents.add(start + i - position, new ItemType(ContentType.AD, adInserted));
                adInserted++;
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The weak entry is cleared and removed before the destroy event, so getFragment returns
        // null for this position from here on.
        if (mFragments.get(position) != null) {
            mFragments.get(position).clear();
            mFragments.delete(position);
        }

        if (object instanceof Fragment) {
            mInterface.onEvent(new SlideshowEvent(SlideshowEvent.EventType.ITEM_DESTROYED, new SlideshowEventParams((Fragment) object)));
        }
        super.destroyItem(container, position, object);
    }

    public void enableInterPhoto(String interstitialId) {
        // Only fragments that are currently instantiated are updated here; ad pages created later
        // read the target through getCurrentInterstitialTarget in getItem.
        for (int i = 0; i < mFragments.size(); i++) {
            int key = mFragments.keyAt(i);
            if (mContents.get(key).getType() == ContentType.AD) {
                WeakReference<Fragment> weakReference = mFragments.get(key);
                if (weakReference.get() != null && weakReference.get() instanceof InterstitialFragment) {
                    InterstitialFragment currentFragmentAd = (InterstitialFragment) weakReference.get();
                    currentFragmentAd.setTarget(interstitialId);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mContents.size();
    }

    @Nullable
    public Fragment getFragment(int adapterPosition) {
        if (mFragments.get(adapterPosition) != null) {
            return mFragments.get(adapterPosition).get();
        }
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        PagedFragment pagedFragment;
        if (mContents.get(position).getType() == ContentType.NORMAL) {
            SlideshowFragmentInterface slideshowFragmentInterface = mInterface;
            pagedFragment = slideshowFragmentInterface.getItem(getRealignedPosition(position));
        } else {
            // Ad slots require the interface to be a SlideshowFragment, or this cast throws. For
            // an ad, the realigned position is the ad ordinal rather than a data index.
            String interstitialId = ((SlideshowFragment) mInterface).getCurrentInterstitialTarget();
            if (interstitialId == null) {
                pagedFragment = InterstitialFragment.getInstance(getRealignedPosition(position));
            } else {
                pagedFragment = InterstitialFragment.getInstance(getRealignedPosition(position), interstitialId);
            }
        }
        pagedFragment.setType(mContents.get(position));
        return pagedFragment;
    }

    public ItemType getItemType(int i) {
        return mContents.get(i);
    }

    /**
     * Maps a data index back to a pager position by linear search; for example, with [AD0, N0, N1]
     * a target of 1 returns 2. An unknown index returns 0, which is also the first page.
     */
    public int getNewPosition(int targetPosition) {
        for (int i = 0; i < mContents.size(); i++) {
            ItemType itemType = mContents.get(i);
            if (itemType.getType() == ContentType.NORMAL && itemType.getPosition() == targetPosition) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the data index for a NORMAL slot or the ad ordinal for an AD slot.
     */
    public int getRealignedPosition(int currentPosition) {
        return mContents.get(currentPosition).getPosition();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object object = super.instantiateItem(container, position);
        if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            // Fragments are held weakly by pager position so the map does not keep them alive;
            // getFragment, enableInterPhoto and onDestroy read from it.
            mFragments.put(position, new WeakReference<>(fragment));
            mInterface.onEvent(new SlideshowEvent(SlideshowEvent.EventType.ITEM_CREATED, new SlideshowEventParams(fragment)));
        }
        return object;
    }

    public void onDestroy() {
        // Walks every pager position, reports still-alive fragments as destroyed, and empties the
        // map; entries whose fragment was already collected are dropped without an event.
        for (int i = 0; i < getCount(); i++) {
            if (mFragments.get(i) != null) {
                Fragment fragment = mFragments.get(i).get();
                if (fragment != null) {
                    mInterface.onEvent(new SlideshowEvent(SlideshowEvent.EventType.ITEM_DESTROYED, new SlideshowEventParams(fragment)));
                }
                mFragments.get(i).clear();
                mFragments.delete(i);
            }
        }
    }

    public void onNewDataLoaded(int size) {
        // New data indices continue after the NORMAL entries already present; for example, 10
        // photos plus a page of 5 appends indices 10 to 14, along with their ads.
        int numOfActualPhotos = 0;
        for (ItemType itemType : mContents) {
            if (itemType.getType() == ContentType.NORMAL)
                numOfActualPhotos++;
        }

        processContent(numOfActualPhotos, size);
        notifyDataSetChanged();

    }

    public void removeAllAds() {
        boolean hasChanged = false;
        // Iterating from the end keeps each removal from shifting entries that have not been
        // checked yet.
        for (int i = mContents.size() - 1; i >= 0; i--) {
            if (mContents.get(i).getType() == ContentType.AD) {
                mContents.remove(i);
                hasChanged = true;
            }
        }
        if (hasChanged) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page, which is needed because
        // adding and removing ads shifts the positions of existing items.
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * One pager slot: a ContentType together with either the data index or the ad ordinal.
     */
    public static class ItemType {
        private int type;
        private int position;

        ItemType(@ContentType int type, int position) {
            this.type = type;
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        @ContentType
        public int getType() {
            return type;
        }
    }
}
