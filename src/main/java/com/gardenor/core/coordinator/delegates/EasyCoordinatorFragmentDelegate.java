/*
 * Does for a fragment what the activity delegate does for an activity: it picks the same
 * coordinator layouts, inflates one in onCreateView, applies the fragment's toolbar params, can
 * drop the app bar shadow and places the fragment's own content view inside
 * easy_home_content_fragment. init must run before onCreateView.
 */
package com.gardenor.core.coordinator.delegates;

import static androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.gardenor.core.coordinator.R;
import com.gardenor.core.coordinator.interfaces.IEasyCoordinatorFragment;
import com.gardenor.core.coordinator.models.EasyExpandableToolbarParams;
import com.gardenor.core.coordinator.models.EasyToolbarParams;
import com.gardenor.core.coordinator.views.EasyCoordinatorLayout;
import com.gardenor.util.compat.CompatUtil;

@RestrictTo(LIBRARY_GROUP)
public class EasyCoordinatorFragmentDelegate extends EasyCoordinatorDelegate {
    private EasyCoordinatorLayout mEasyCoordinatorLayout;
    protected EasyToolbarParams mEasyToolbarParams;
    private IEasyCoordinatorFragment mEasyFragment;

    @Override
    public EasyCoordinatorLayout getEasyCoordinatorLayout() {
        return mEasyCoordinatorLayout;
    }

    /**
     * Same priority as the activity delegate: a non-zero fragment id wins, otherwise expandable
     * params with fitSystemWindows choose easy_coordinator_fit, and all other cases, null params
     * included, fall back to easy_coordinator.
     */
    public int getLayoutId() {
        int layoutId = mEasyFragment.getLayoutId();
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

    public void init(IEasyCoordinatorFragment easyCoordinatorFragment) {
        mEasyFragment = easyCoordinatorFragment;
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The params come first because getLayoutId reads them; the layout is then inflated
        // without attaching it, so the fragment's host attaches the returned view itself.
        mEasyToolbarParams = mEasyFragment.createToolbarParams();
        // Inflate coordinator layout
        View view = inflater.inflate(getLayoutId(), container, false);
        mEasyCoordinatorLayout = view.findViewById(R.id.easy_coordinator_layout);
        mEasyCoordinatorLayout.applyToolbarParams(mEasyToolbarParams);
        // Remove the app bar shadow when not wanted
        if(mEasyToolbarParams != null && !mEasyToolbarParams.hasShadow)
            CompatUtil.setTargetElevation(getEasyAppBarLayout(), 0);
        // Add xml content
        ViewGroup viewGroup = view.findViewById(R.id.easy_home_content_fragment);
        // getContentView receives the fragment's outer container, not the
        // easy_home_content_fragment group that its returned view is added to.
        viewGroup.addView(mEasyFragment.getContentView(inflater, container));
        return view;
    }
}
