/*
 * Builds an activity's coordinator screen: it picks the layout, sets it as the content view,
 * applies the activity's toolbar params to the coordinator layout, commits the content fragment
 * under a fixed tag and can drop the app bar shadow. init must be called before onCreate, since
 * each step reads from the bound activity.
 */
package com.gardenor.core.coordinator.delegates;

import static androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP;

import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.annotation.RestrictTo;
import androidx.fragment.app.Fragment;

import com.gardenor.core.coordinator.R;
import com.gardenor.core.coordinator.interfaces.IEasyCoordinatorActivity;
import com.gardenor.core.coordinator.models.EasyExpandableToolbarParams;
import com.gardenor.core.coordinator.models.EasyToolbarParams;
import com.gardenor.core.coordinator.views.EasyCoordinatorLayout;
import com.gardenor.util.compat.CompatUtil;

@RestrictTo(LIBRARY_GROUP)
public class EasyCoordinatorActivityDelegate extends EasyCoordinatorDelegate {
    protected IEasyCoordinatorActivity mEasyToolBarActivity;
    protected EasyCoordinatorLayout mEasyCoordinatorLayout;
    protected EasyToolbarParams mEasyToolbarParams;
    /**
     * Tag under which onCreate commits the content fragment and under which
     * getCreatedContentFragment finds it again.
     */
    static public final String EASY_CONTENT_FRAGMENT_TAG = "EASY_CONTENT_FRAGMENT_TAG";

    /**
     * Get the created Fragment
     *
     * @return the created Fragment
     */
    public Fragment getCreatedContentFragment() {
        // Returns null if the activity supplied no content fragment, or while the replace
        // transaction committed in onCreate has not yet been executed.
        return mEasyToolBarActivity.getSupportFragmentManager().findFragmentByTag(EASY_CONTENT_FRAGMENT_TAG);
    }

    @Override
    public EasyCoordinatorLayout getEasyCoordinatorLayout() {
        return mEasyCoordinatorLayout;
    }

    /**
     * Gets the content layout id, <code>getLayoutId()->easy_coordinator_fit/easy_coordinator</code>
     *
     * @return the layout id in priority order
     */
    @LayoutRes
    public int getLayoutId() {
        // Priority is the activity's own id, then easy_coordinator_fit for expandable params with
        // fitSystemWindows, then easy_coordinator. For example, an id of 0 with expandable params
        // whose fitSystemWindows is false gives easy_coordinator, as do plain or null params.
        int layoutId = mEasyToolBarActivity.getLayoutId();
        if (layoutId == 0) {
            if (mEasyToolbarParams instanceof EasyExpandableToolbarParams) {
                if (((EasyExpandableToolbarParams) mEasyToolbarParams).fitSystemWindows) {
                    layoutId = R.layout.easy_coordinator_fit;
                } else {
                    layoutId = R.layout.easy_coordinator;
                }
            } else {
                layoutId = R.layout.easy_coordinator;
            }
        }
        return layoutId;
    }

    public void init(IEasyCoordinatorActivity toolBarActivity) {
        mEasyToolBarActivity = toolBarActivity;
    }

    public void onCreate(Bundle savedInstanceState) {
        // The params are created first because getLayoutId checks their type and flag, and the
        // coordinator layout applies them right after inflation.
        mEasyToolbarParams = mEasyToolBarActivity.createToolbarParams();
        mEasyToolBarActivity.setContentView(getLayoutId());
        // Every layout this can pick must contain easy_coordinator_layout; the getters inherited
        // from the base delegate all go through this view.
        mEasyCoordinatorLayout = mEasyToolBarActivity.findViewById(R.id.easy_coordinator_layout);
        mEasyCoordinatorLayout.applyToolbarParams(mEasyToolbarParams);
        // On recreation the fragment manager restores the earlier content fragment itself, so it
        // is only added on a null state, which keeps a new instance from replacing the restored
        // one.
        if (savedInstanceState == null) {
            Fragment contentFragment = mEasyToolBarActivity.getContentFragment();
            if (contentFragment != null) {
                mEasyToolBarActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.easy_home_content_fragment, contentFragment, EASY_CONTENT_FRAGMENT_TAG)
                        .commit();
            }
        }
        // Remove the app bar shadow when not wanted
        if(mEasyToolbarParams != null && !mEasyToolbarParams.hasShadow)
            CompatUtil.setTargetElevation(getEasyAppBarLayout(), 0);
    }
}
