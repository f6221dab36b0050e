/*
 * Abstract data binding base for the player_controls layout. It holds the view references the
 * layout exposes and a bindable PlayerVM, and it offers static inflate and bind factories. The
 * factories hand R.layout.player_controls to the data binding library and cast the binding it
 * returns. Overloads without a component argument use DataBindingUtil.getDefaultComponent().
 */
package com.gardenor.core.playerwrapper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.mediarouter.app.MediaRouteButton;

import com.gardenor.core.player.vm.PlayerVM;
import com.gardenor.core.playerwrapper.R;

/**
 * Subclasses must implement setVm and pass in already-located views, so the public final view
 * fields are set once in the constructor.
 */
public abstract class PlayerControlsBinding extends ViewDataBinding {
    @NonNull
    public final TextView controlsDuration;
    @NonNull
    public final ImageView controlsFullscreen;
    @NonNull
    public final ImageView controlsMute;
    @NonNull
    public final ImageView controlsPip;
    @NonNull
    public final TextView controlsPosition;
    @NonNull
    public final ImageView controlsQuality;
    @NonNull
    public final SeekBar controlsSeekbar;
    @NonNull
    public final MediaRouteButton mediaRouteButton;
    @Bindable
    protected PlayerVM mVm;

    /**
     * _localFieldCount is the number of observable slots the subclass tracks, for example 5 in
     * PlayerControlsBindingImpl.
     */
    protected PlayerControlsBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView controlsDuration, ImageView controlsFullscreen, ImageView controlsMute, ImageView controlsPip, TextView controlsPosition, ImageView controlsQuality, SeekBar controlsSeekbar, MediaRouteButton mediaRouteButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.controlsDuration = controlsDuration;
        this.controlsFullscreen = controlsFullscreen;
        this.controlsMute = controlsMute;
        this.controlsPip = controlsPip;
        this.controlsPosition = controlsPosition;
        this.controlsQuality = controlsQuality;
        this.controlsSeekbar = controlsSeekbar;
        this.mediaRouteButton = mediaRouteButton;
    }

    public abstract void setVm(@Nullable PlayerVM vm);

    @Nullable
    public PlayerVM getVm() {
        return mVm;
    }

    @NonNull
    public static PlayerControlsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static PlayerControlsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (PlayerControlsBinding) inflateInternal(inflater, R.layout.player_controls, root, attachToRoot, component);
    }

    @NonNull
    public static PlayerControlsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static PlayerControlsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passes no parent and does not attach, so the root view gets no layout parameters from a
        // container.
        return (PlayerControlsBinding) inflateInternal(inflater, R.layout.player_controls, null, false, component);
    }

    /**
     * For a view that was already inflated from player_controls, using the default component.
     */
    public static PlayerControlsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PlayerControlsBinding bind(@NonNull View view, @Nullable Object component) {
        return (PlayerControlsBinding) ViewDataBinding.bind(component, view, R.layout.player_controls);
    }
}
