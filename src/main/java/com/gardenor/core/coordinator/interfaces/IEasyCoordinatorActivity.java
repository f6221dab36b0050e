package com.gardenor.core.coordinator.interfaces;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.gardenor.core.coordinator.models.EasyToolbarParams;

/**
 * An activity laid out by the coordinator delegate: an app bar configured by its toolbar params,
 * and an optional content fragment.
 */
public interface IEasyCoordinatorActivity {

    /**
     * @return the params of the toolbar, or null for no app bar.
     */
    @Nullable
    EasyToolbarParams createToolbarParams();

    /**
     * @return the fragment placed in easy_home_content_fragment, or null for none.
     */
    @Nullable
    Fragment getContentFragment();

    /**
     * @return an own layout, or 0 to let the delegate choose a coordinator layout.
     */
    @LayoutRes
    int getLayoutId();

    FragmentManager getSupportFragmentManager();

    void setContentView(@LayoutRes int layoutResID);

    <T extends View> T findViewById(@IdRes int id);
}
