/*
 * Holds typed references to the views of the player_fragment layout, including three nested
 * bindings for the controls, the post-roll preview and the video list, plus a bindable PlayerVM.
 * Instances come only from the static inflate and bind factories, which give the layout resource
 * to ViewDataBinding; it builds the concrete subclass, which fills the fields through the
 * protected constructor and implements setVm. Calling setVm after inflating is what connects the
 * views to a model, and getVm returns null until then.
 */
package com.gardenor.core.playerwrapper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.gardenor.core.player.vm.PlayerVM;
import com.gardenor.core.playerwrapper.R;

abstract public class PlayerFragmentBinding extends ViewDataBinding {
    @NonNull
    public final View clickOverlay;
    @NonNull
    public final ImageView close;
    @NonNull
    public final ImageView closeAd;
    @NonNull
    public final ImageView closePip;
    @NonNull
    public final ImageView coverOverlay;
    @NonNull
    public final ImageView mutedButton;
    @NonNull
    public final ImageView playPause;
    @NonNull
    public final FrameLayout playerContainer;
    /**
     * Binding of a nested layout rather than a single view, so its own views are reached through
     * its public fields.
     */
    @NonNull
    public final PlayerControlsBinding playerControls;
    @NonNull
    public final TextView position;
    @NonNull
    public final PlayerPostRollPreviewBinding postRollPreview;
    @NonNull
    public final ConstraintLayout rootPlayerLayout;
    @NonNull
    public final TextView title;
    @NonNull
    public final PlayerVideoListBinding videoList;
    /**
     * Read back by getVm; stays null until a subclass's setVm stores a model.
     */
    @Bindable
    protected PlayerVM mVm;

    /**
     * _localFieldCount is the number of observable fields the subclass tracks, and the view
     * arguments must be passed in the order declared here.
     */
    protected PlayerFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
        View clickOverlay, ImageView close, ImageView closeAd, ImageView closePip,
        ImageView coverOverlay, ImageView mutedButton, ImageView playPause,
        FrameLayout playerContainer, PlayerControlsBinding playerControls, TextView position,
        PlayerPostRollPreviewBinding postRollPreview, ConstraintLayout rootPlayerLayout,
        TextView title, PlayerVideoListBinding videoList) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clickOverlay = clickOverlay;
        this.close = close;
        this.closeAd = closeAd;
        this.closePip = closePip;
        this.coverOverlay = coverOverlay;
        this.mutedButton = mutedButton;
        this.playPause = playPause;
        this.playerContainer = playerContainer;
        this.playerControls = playerControls;
        this.position = position;
        this.postRollPreview = postRollPreview;
        this.rootPlayerLayout = rootPlayerLayout;
        this.title = title;
        this.videoList = videoList;
    }

    public abstract void setVm(@Nullable PlayerVM vm);

    @Nullable
    public PlayerVM getVm() {
        return mVm;
    }

    @NonNull
    public static PlayerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses the default DataBindingComponent held by DataBindingUtil, which is null unless one
        // has been set there.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PlayerFragmentBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // root and attachToRoot act as in LayoutInflater.inflate: root supplies layout params and
        // attachToRoot adds the inflated view to it.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PlayerFragmentBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The unchecked cast means R.layout.player_fragment must be the layout that maps to this
        // binding type.
        return ViewDataBinding.<PlayerFragmentBinding>inflateInternal(inflater, R.layout.player_fragment, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static PlayerFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent and no attach, so the returned root view gets no layout params from a
        // container.
        return ViewDataBinding.<PlayerFragmentBinding>inflateInternal(inflater, R.layout.player_fragment, null, false, component);
    }

    public static PlayerFragmentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PlayerFragmentBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of a player_fragment inflation, otherwise the cast to this
        // type fails.
        return (PlayerFragmentBinding)bind(component, view, R.layout.player_fragment);
    }
}
