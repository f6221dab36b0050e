/*
 * Pager adapter that keeps one fragment per item id rather than per position. It holds them in a
 * two-way map, so a fragment can be found from its id and the id from its fragment. Adds and
 * removals from one pager update are collected in a single FragmentTransaction that finishUpdate
 * commits. A removed fragment's instance state is saved under its item id and given back the next
 * time that id is created. After restoreState, every restored fragment starts as scrap and is
 * removed at the next finishUpdate, unless instantiateItem asks for its id first.
 */
package app.ui.pager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArraySet;
import androidx.collection.LongSparseArray;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.Map;
import java.util.Set;

public abstract class FragmentItemIdAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private FragmentTransaction currentTransaction = null;
    /**
     * Saved instance state per item id, kept after the fragment itself is gone.
     */
    private LongSparseArray<Fragment.SavedState> savedStates = new LongSparseArray<Fragment.SavedState>();
    private BiMap<Long, Fragment> itemFragments = HashBiMap.create();
    /**
     * Fragments restored from state that the pager has not yet asked for again.
     */
    private Set<Fragment> scrapFragments = new ArraySet<>();

    private Fragment currentPrimary = null;

    public FragmentItemIdAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    @SuppressLint("CommitTransaction")
    private void detachFragment(Fragment fragment) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Removing through the inverse view also drops the id-to-fragment entry. A fragment that
        // is not in the map yields null and is removed without saving its state.
        Long itemId = itemFragments.inverse().remove(fragment);
        if (itemId != null) {
            savedStates.put(itemId, fragmentManager.saveFragmentInstanceState(fragment));
        }
        currentTransaction.remove(fragment);
    }

    public abstract Fragment getItem(int position);

    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * Defaults to the position, so ids, and with them saved states, follow positions unless a
     * subclass returns stable ids.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        detachFragment((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (!scrapFragments.isEmpty()) {
            for (Fragment fragment : scrapFragments) {
                detachFragment(fragment);
            }
            scrapFragments.clear();
        }
        if (currentTransaction != null) {
            try {
                // The transaction is committed allowing state loss and then run at once, so
                // fragments are attached or gone before the pager continues. The field is cleared
                // before running it, so a failure there leaves no used transaction for the next
                // update.
                currentTransaction.commitAllowingStateLoss();
                currentTransaction = null;
                fragmentManager.executePendingTransactions();
            
            } catch (Exception e) {
                currentTransaction = null;
                throw e;
            }
        }
    }

    @SuppressLint("CommitTransaction")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final long itemId = getItemId(position);

        // Reuse the fragment already created for this item id.
        Fragment fragment = itemFragments.get(itemId);
        // Reclaiming a restored fragment takes it out of scrap, so finishUpdate keeps it.
        if (fragment != null) {
            scrapFragments.remove(fragment);
            return fragment;
        }

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        fragment = getItem(position);

        // HashBiMap rejects a fragment already bound to another id with IllegalArgumentException,
        // so getItem must return a new instance.
        itemFragments.put(itemId, fragment);

        final Fragment.SavedState savedState = savedStates.get(itemId);
        if (savedState != null) {
            // Must be set before the fragment is added, which happens in the transaction below.
            fragment.setInitialSavedState(savedState);
        }

        // Kept out of the menu and not user-visible until setPrimaryItem picks it.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);

        // The tag is built from the position, not the item id.
        currentTransaction.add(container.getId(), fragment, makeFragmentName(container.getId(), position));

        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            // itemIds and states are parallel arrays that saveState writes at matching indexes.
            final long[] itemIds = bundle.getLongArray("itemIdsForState");
            final Parcelable[] savedStateArray = bundle.getParcelableArray("states");

            itemFragments.clear();
            scrapFragments.clear();
            savedStates.clear();
            if (savedStateArray != null && itemIds != null) {
                for (int i = 0; i < savedStateArray.length; i++) {
                    savedStates.put(itemIds[i], (Fragment.SavedState) savedStateArray[i]);
                }
            }

            Iterable<String> keys = bundle.keySet();
            for (String key : keys) {
                if (key.startsWith("fragment")) {
                    // Keys look like fragment42, and skipping the 8 characters of fragment leaves
                    // 42 as the item id.
                    Long itemId = Long.parseLong(key.substring(8));
                    final Fragment f = fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        f.setMenuVisibility(false);
                        itemFragments.put(itemId, f);
                    } else {
                        Log.w("FragmentItemIdAdapter", "Bad fragment at key " + key);
                    }
                }
            }
            // Every restored fragment becomes scrap until it is reclaimed.
            scrapFragments.addAll(itemFragments.inverse().keySet());
        }
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;

        // Returns null when there are neither saved states nor added fragments.
        if (savedStates.size() > 0) {
            state = new Bundle();
            long[] itemIds = new long[savedStates.size()];
            Fragment.SavedState[] savedStateArray = new Fragment.SavedState[savedStates.size()];
            for (int i = 0; i < savedStates.size(); i++) {
                itemIds[i] = savedStates.keyAt(i);
                savedStateArray[i] = savedStates.valueAt(i);
            }
            state.putLongArray("itemIdsForState", itemIds);
            state.putParcelableArray("states", savedStateArray);
        }

        for (Map.Entry<Fragment, Long> entry : itemFragments.inverse().entrySet()) {
            Fragment f = entry.getKey();
            if (f != null && f.isAdded()) {
                Long itemId = entry.getValue();
                if (state == null) {
                    state = new Bundle();
                }

                String key = "fragment" + itemId;
                fragmentManager.putFragment(state, key, f);
            }
        }

        return state;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        final Fragment fragment = (Fragment) object;
        if (fragment != currentPrimary) {
            if (currentPrimary != null) {
                currentPrimary.setMenuVisibility(false);
                currentPrimary.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimary = fragment;
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }
}
