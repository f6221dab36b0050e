/*
 * CoordinatorLayout that configures its app bar from an EasyToolbarParams object once
 * applyToolbarParams is called. That call looks up the collapsing toolbar, app bar and toolbar
 * children by id and stores the params. It then applies the common settings (scroll flags, title,
 * custom toolbar view) and, for EasyExpandableToolbarParams, the expanded view, scroll flags and
 * app bar height on top. The stored params also decide later setTitle behavior, so setTitle and
 * the getters depend on applyToolbarParams having run first; before that the view fields are null.
 */
package com.gardenor.core.coordinator.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.gardenor.core.coordinator.R;
import com.gardenor.core.coordinator.models.EasyExpandableToolbarParams;
import com.gardenor.core.coordinator.models.EasyToolbarParams;

public class EasyCoordinatorLayout extends CoordinatorLayout {

    /*
       ___ ___  _  _  ___ _____ _  _  _   _  ___ _____ ___  ___ ___
     / __/ _ \| \| / __|_   _| || |/_\ | | |/ __|_   _/ _ \| _ \ __|
    | (_| (_) | .` \__ \ | | | __ / _ \| |_| (__  | || (_) |   / _|
     \___\___/|_|\_|___/ |_| |_||_/_/ \_\____\___| |_| \___/|_|_\___|

    */
    public EasyCoordinatorLayout(Context context) {
        super(context);
    }

    public EasyCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EasyCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /*
      ___ ___ ___  _____   _ _____ ___
     | _ \ _ \ __|/ _ \ \ / /_   _|_ _|
     |  _/   / _|| (_) \ V /  | |  | |
     |_| |_|_\___|\___/ \_/   |_| |___|

    */
    private CollapsingToolbarLayout mEasyCollapsingToolbarLayout;
    private AppBarLayout mEasyAppBarLayout;
    /**
     * Kept so setTitle can tell an expandable setup from a plain one after applyToolbarParams
     * returns.
     */
    private EasyToolbarParams easyToolbarParams;
    private Toolbar mEasyToolbar;


    /*
      __  __  ___ _____ _  _  ___  ___
     |  \/  |/ _ \_   _| || |/ _ \| _ \
     | |\/| | (_) || | | __ | (_) |   /
     |_|  |_|\___/ |_| |_||_|\___/|_|_\

     */
    protected void applyCommonToolbarParams(final EasyToolbarParams easyToolbarParams)
    {
        // The cast assumes the collapsing toolbar sits in an AppBarLayout; applyToolbarParams
        // checks this before calling here.
        final AppBarLayout.LayoutParams appBarLayoutParams = (AppBarLayout.LayoutParams) mEasyCollapsingToolbarLayout.getLayoutParams();

        // A collapsing plain toolbar scrolls off and comes back on any downward scroll; flags of 0
        // keep it pinned. For expandable params these flags are replaced later in
        // applyExpandableToolbarParams.
        appBarLayoutParams.setScrollFlags(
                easyToolbarParams.isCollapsing ?
                        AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS :
                        0);

        setTitle(easyToolbarParams.title);

        final View toolbarCustomView = easyToolbarParams.toolbarCustomView;

        if (toolbarCustomView != null)
        {
            // Added after any children the toolbar already has.
            mEasyToolbar.addView(toolbarCustomView);
        }
    }

    protected void applyExpandableToolbarParams(final EasyExpandableToolbarParams easyExpandableToolbarParams)
    {
        final AppBarLayout.LayoutParams appBarLayoutParams = (AppBarLayout.LayoutParams) mEasyCollapsingToolbarLayout.getLayoutParams();

        if (easyExpandableToolbarParams.expandedView != null)
        {
            final ViewGroup.LayoutParams expandableViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            easyExpandableToolbarParams.expandedView.setLayoutParams(expandableViewLayoutParams);

            // Index 0 places the expanded view first among the collapsing toolbar's children, so
            // it is drawn beneath later ones such as the toolbar.
            mEasyCollapsingToolbarLayout.addView(easyExpandableToolbarParams.expandedView, 0);
        }

        // These flags overwrite the ones set in applyCommonToolbarParams: isCollapsing true gives
        // SCROLL only, so the app bar can scroll fully out of view, while false adds
        // EXIT_UNTIL_COLLAPSED, so it stops at its collapsed height.
        appBarLayoutParams.setScrollFlags(
                easyExpandableToolbarParams.isCollapsing ?
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL :
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);

        final ViewGroup.LayoutParams appBarLayoutAppBarParams = mEasyAppBarLayout.getLayoutParams();
        final int expandableViewHeight = easyExpandableToolbarParams.expandedViewHeight;

        // A height of -1 selects the easy_expanded_appbar_height dimension resource converted to
        // pixels; any other value, for example 600, is used directly as the pixel height.
        appBarLayoutAppBarParams.height = (expandableViewHeight == -1) ? (int) getResources().getDimension(R.dimen.easy_expanded_appbar_height) : expandableViewHeight;

        // Only true is ever applied; false leaves the views' existing fitsSystemWindows values
        // untouched.
        if (easyExpandableToolbarParams.fitSystemWindows)
        {
            mEasyAppBarLayout.setFitsSystemWindows(true);
            if (easyExpandableToolbarParams.expandedView != null)
            {
                easyExpandableToolbarParams.expandedView.setFitsSystemWindows(true);
            }
        }
    }


    /*
       ___ _____ _____ ___ ___
      / __|_   _|_   _| __| _ \
      \__ \ | |   | | | _||   /
      |___/ |_|   |_| |___|_|_\

    */
    public void applyToolbarParams(final EasyToolbarParams easyToolbarParams)
    {
        this.easyToolbarParams = easyToolbarParams;

        // Views are looked up on every call, before the null check, so the getters return them
        // even when the app bar is removed just after.
        mEasyCollapsingToolbarLayout = findViewById(R.id.easy_collapsing_toolbar);
        mEasyAppBarLayout = findViewById(R.id.easy_appbar_layout);
        mEasyToolbar = findViewById(R.id.easy_toolbar);

        if (easyToolbarParams == null)
        {
            // Null params mean no app bar at all: it is removed from the layout and nothing else
            // is configured.
            removeView(mEasyAppBarLayout);

            return;
        }

        final ViewGroup.LayoutParams params = mEasyCollapsingToolbarLayout.getLayoutParams();

        // Stops without applying anything if the collapsing toolbar is not inside an AppBarLayout,
        // since both apply methods cast its layout params.
        if(!(params instanceof  AppBarLayout.LayoutParams))
        {
            return;
        }

        // Common settings go first so the expandable step can override the scroll flags; the
        // params field is already set, so the setTitle call inside sees the new params.
        applyCommonToolbarParams(easyToolbarParams);

        if(easyToolbarParams instanceof EasyExpandableToolbarParams)
        {
            applyExpandableToolbarParams((EasyExpandableToolbarParams) easyToolbarParams);
        }
    }

    /**
     * This getter and the two below return null until applyToolbarParams has run.
     */
    public AppBarLayout getEasyAppBarLayout()
    {
        return mEasyAppBarLayout;
    }

    public CollapsingToolbarLayout getEasyCollapsingToolbarLayout()
    {
        return mEasyCollapsingToolbarLayout;
    }

    public Toolbar getEasyToolbar()
    {
        return mEasyToolbar;
    }

    public void setTitle(String title)
    {
        // Null is treated as an empty title.
        if (title == null)
        {
            title = "";
        }

        if(easyToolbarParams instanceof EasyExpandableToolbarParams)
        {
            // In expandable mode an empty title turns off the collapsing toolbar's own title and
            // clears the toolbar's; a non-empty one is shown by the collapsing toolbar instead of
            // the toolbar.
            if (TextUtils.isEmpty(title))
            {
                mEasyCollapsingToolbarLayout.setTitleEnabled(false);
                mEasyToolbar.setTitle(title);
            }
            else {
                mEasyCollapsingToolbarLayout.setTitleEnabled(true);
                mEasyCollapsingToolbarLayout.setTitle(title);
            }

            return;
        }

        // Plain params, or none stored yet, show the title on the toolbar with the collapsing
        // title disabled.
        mEasyCollapsingToolbarLayout.setTitleEnabled(false);
        mEasyToolbar.setTitle(title);
    }
}
