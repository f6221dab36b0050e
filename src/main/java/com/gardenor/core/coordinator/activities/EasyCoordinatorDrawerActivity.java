/*
 * Base activity that builds a drawer around a coordinator layout through an
 * EasyCoordinatorDrawerActivityDelegate, which the constructor binds to the activity. In onCreate
 * the delegate sets the easy_coordinator_drawer layout, adds the content fragment on first
 * creation and looks up the drawer layout and navigation view. The getters and add methods forward
 * to the delegate, so they depend on onCreate having run first.
 */
package com.gardenor.core.coordinator.activities;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.gardenor.core.coordinator.delegates.EasyCoordinatorDrawerActivityDelegate;
import com.gardenor.core.coordinator.interfaces.IEasyCoordinatorDrawerActivity;
import com.gardenor.core.coordinator.views.EasyCoordinatorLayout;
import com.gardenor.core.navigation.views.EasyNavigationView;
import com.gardenor.core.transition.EasyTransitionActivity;

/**
 * A base activity that allows you to add:
 * <ul>
 * <li>a content Fragment that is added to easy_home_content_fragment when there is no saved state</li>
 * <li>a ToolBar in the coordinator layout</li>
 * <li>a NavigationView in easy_navigation_view</li>
 * </ul>
 */
public abstract class EasyCoordinatorDrawerActivity extends EasyTransitionActivity implements IEasyCoordinatorDrawerActivity {
    /**
     * Created lazily by getEasyCoordinatorDelegate and read only through it, so it exists before
     * any forwarding call uses it.
     */
    private EasyCoordinatorDrawerActivityDelegate mDelegate;

    public EasyCoordinatorDrawerActivity() {
        getEasyCoordinatorDelegate().init(this);
    }

    /**
     * [non-API] Get activity delegate, loaded on-demand
     */
    private EasyCoordinatorDrawerActivityDelegate getEasyCoordinatorDelegate() {
        // Locking on the activity keeps concurrent first calls from creating two delegates.
        synchronized (this) {
            if (mDelegate == null) {
                mDelegate = new EasyCoordinatorDrawerActivityDelegate();
            }
            return mDelegate;
        }
    }

    public void addNavigationView(EasyNavigationView navigationView, DrawerLayout.LayoutParams layoutParams) {
        // The view is appended as the drawer layout's last child; the drawer layout is only looked
        // up in onCreate, so before that there is nothing to add it to.
        getEasyCoordinatorDelegate().addNavigationView(navigationView, layoutParams);
    }

    public void addRightNavigationView(EasyNavigationView navigationView) {
        // The delegate gives the view wrap-content width, full height and END gravity, so it opens
        // from the trailing edge, the right side in a left-to-right layout.
        getEasyCoordinatorDelegate().addRightNavigationView(navigationView);
    }

    public DrawerLayout getDrawerLayout() {
        return getEasyCoordinatorDelegate().getDrawerLayout();
    }

    public AppBarLayout getEasyAppBarLayout() {
        return getEasyCoordinatorDelegate().getEasyAppBarLayout();
    }

    public CollapsingToolbarLayout getEasyCollapsingToolbarLayout() {
        return getEasyCoordinatorDelegate().getEasyCollapsingToolbarLayout();
    }

    public EasyCoordinatorLayout getEasyCoordinatorLayout() {
        return getEasyCoordinatorDelegate().getEasyCoordinatorLayout();
    }

    public EasyNavigationView getEasyNavigationView() {
        return getEasyCoordinatorDelegate().getEasyNavigationView();
    }

    public Toolbar getEasyToolbar() {
        return getEasyCoordinatorDelegate().getEasyToolbar();
    }

    @CallSuper
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After setting the content view, the delegate finds easy_drawer_layout and
        // easy_navigation_view in it; the drawer getters return null until this has run.
        getEasyCoordinatorDelegate().onCreate(savedInstanceState);
    }

    public void setToolbarTitle(@Nullable String title) {
        getEasyCoordinatorDelegate().setToolbarTitle(title);
    }

    @CallSuper
    @Override
    public @LayoutRes
    int getLayoutId() {
        // The drawer delegate always inflates easy_coordinator_drawer and never reads this value,
        // so overriding it does not change the layout that is used.
        return 0;
    }
}
