package com.gardenor.core.coordinator.interfaces;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardenor.core.coordinator.models.EasyToolbarParams;

/**
 * A fragment laid out by the coordinator delegate: an app bar configured by its toolbar params,
 * and its own content view below it.
 */
public interface IEasyCoordinatorFragment {

    @Nullable
    EasyToolbarParams createToolbarParams();

    @LayoutRes
    int getLayoutId();

    /**
     * @return the view placed in easy_home_content_fragment.
     */
    @NonNull
    View getContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container);
}
