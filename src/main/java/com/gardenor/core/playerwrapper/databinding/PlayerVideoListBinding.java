/*
 * Exposes the RecyclerView of the player_video_list layout; unlike the other bindings it declares
 * no variable, so there is no setVm or getVm. The static inflate and bind methods give the layout
 * id to ViewDataBinding, which builds the concrete subclass and passes the recycler through the
 * protected constructor.
 */
package com.gardenor.core.playerwrapper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.gardenor.core.playerwrapper.R;

abstract public class PlayerVideoListBinding extends ViewDataBinding {
    /**
     * This binding sets neither an adapter nor a layout manager on the recycler.
     */
    @NonNull
    public final RecyclerView recycler;

    protected PlayerVideoListBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RecyclerView recycler) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recycler = recycler;
    }

    @NonNull
    public static PlayerVideoListBinding inflate(@NonNull LayoutInflater inflater) {
        // Default component and no parent, so the returned root view is unattached.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PlayerVideoListBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PlayerVideoListBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates R.layout.player_video_list, optionally into root, and returns the binding built
        // for it.
        return ViewDataBinding.<PlayerVideoListBinding>inflateInternal(inflater, R.layout.player_video_list, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static PlayerVideoListBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ViewDataBinding.<PlayerVideoListBinding>inflateInternal(inflater, R.layout.player_video_list, null, false, component);
    }

    public static PlayerVideoListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PlayerVideoListBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds an already inflated player_video_list view; any other view fails the cast.
        return (PlayerVideoListBinding)bind(component, view, R.layout.player_video_list);
    }
}
