/*
 * Base activity that hands its coordinator layout work to an EasyCoordinatorActivityDelegate. The
 * constructor binds the delegate to the activity, onCreate lets the delegate set the content view
 * and add the content fragment, and completeCoordinator then runs on the finished layout. The
 * getters and setToolbarTitle forward to the delegate, so the views they return exist only once
 * onCreate has run.
 */
package com.gardenor.core.coordinator.activities;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.gardenor.core.coordinator.delegates.EasyCoordinatorActivityDelegate;
import com.gardenor.core.coordinator.interfaces.IEasyCoordinatorActivity;
import com.gardenor.core.coordinator.views.EasyCoordinatorLayout;
import com.gardenor.core.transition.EasyTransitionActivity;

public abstract class EasyCoordinatorActivity extends EasyTransitionActivity implements IEasyCoordinatorActivity {
    protected EasyCoordinatorActivityDelegate mDelegate;

    /**
     * The activity is bound here, before onCreate, because the delegate's onCreate reads the
     * toolbar params, the layout id and the content fragment from it.
     */
    public EasyCoordinatorActivity() {
        getEasyCoordinatorDelegate().init(this);
    }

    /**
     * Get the created Fragment
     *
     * @return the created Fragment
     */
    public Fragment getCreatedContentFragment() {
        return getEasyCoordinatorDelegate().getCreatedContentFragment();
    }

    public AppBarLayout getEasyAppBarLayout() {
        return getEasyCoordinatorDelegate().getEasyAppBarLayout();
    }

    public CollapsingToolbarLayout getEasyCollapsingToolbarLayout() {
        return getEasyCoordinatorDelegate().getEasyCollapsingToolbarLayout();
    }

    /**
     * [non-API] Get activity delegate, loaded on-demand
     */
    protected EasyCoordinatorActivityDelegate getEasyCoordinatorDelegate() {
        // Locking on the activity keeps concurrent first calls from creating two delegates; after
        // the first call the same instance is returned each time.
        synchronized (this) {
            if (mDelegate == null) {
                mDelegate = new EasyCoordinatorActivityDelegate();
            }
            return mDelegate;
        }
    }

    public EasyCoordinatorLayout getEasyCoordinatorLayout() {
        return getEasyCoordinatorDelegate().getEasyCoordinatorLayout();
    }

    public Toolbar getEasyToolbar() {
        return getEasyCoordinatorDelegate().getEasyToolbar();
    }

    @CallSuper
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getEasyCoordinatorDelegate().onCreate(savedInstanceState);
        // This runs after the delegate has set the content view and queued the content fragment,
        // so overrides can find views and add more fragments to the coordinator layout.
        completeCoordinator();
    }

    public void setToolbarTitle(@Nullable String title) {
        getEasyCoordinatorDelegate().setToolbarTitle(title);
    }

    /**
     * Override this method if you need to complete coordinator layout creation.<br />
     * E.g: Add fragments in coordinator layout
     */
    @CallSuper
    public void completeCoordinator() {}

    @Override
    @LayoutRes
    public int getLayoutId() {
        // Zero makes the delegate pick easy_coordinator or easy_coordinator_fit; a subclass
        // returning its own layout must still include easy_coordinator_layout, since the delegate
        // looks that view up and applies the toolbar params to it.
        return 0;
    }
}
