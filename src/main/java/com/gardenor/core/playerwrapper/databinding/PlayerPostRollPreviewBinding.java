/*
 * Exposes the four views of the player_post_roll_preview layout, two images and two text views,
 * together with a bindable PlayerVM. The static inflate and bind methods pass that layout to
 * ViewDataBinding, which creates the concrete subclass; that subclass fills the fields through the
 * protected constructor and implements setVm, after which the views follow the model.
 */
package com.gardenor.core.playerwrapper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.gardenor.core.player.vm.PlayerVM;
import com.gardenor.core.playerwrapper.R;

abstract public class PlayerPostRollPreviewBinding extends ViewDataBinding {
    @NonNull
    public final ImageView closePostRollPreview;
    @NonNull
    public final TextView postRollTitle;
    @NonNull
    public final TextView postRollVideoTitle;
    @NonNull
    public final ImageView thumb;
    /**
     * Read by the subclass in its bindings and click handlers; null until setVm stores a model.
     */
    @Bindable
    protected PlayerVM mVm;

    /**
     * thumb comes last here although the subclass takes it from slot 1 of its bindings array, so
     * arguments must be matched by role, not by slot.
     */
    protected PlayerPostRollPreviewBinding(Object _bindingComponent, View _root,
        int _localFieldCount, ImageView closePostRollPreview, TextView postRollTitle,
        TextView postRollVideoTitle, ImageView thumb) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closePostRollPreview = closePostRollPreview;
        this.postRollTitle = postRollTitle;
        this.postRollVideoTitle = postRollVideoTitle;
        this.thumb = thumb;
    }

    public abstract void setVm(@Nullable PlayerVM vm);

    @Nullable
    public PlayerVM getVm() {
        return mVm;
    }

    @NonNull
    public static PlayerPostRollPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        // Default component and no parent, so the returned root view is not attached anywhere.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PlayerPostRollPreviewBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PlayerPostRollPreviewBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates R.layout.player_post_roll_preview, optionally into root, and returns the
        // binding built for it.
        return ViewDataBinding.<PlayerPostRollPreviewBinding>inflateInternal(inflater, R.layout.player_post_roll_preview, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static PlayerPostRollPreviewBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // Same as the four-argument form with a null root and attachToRoot false.
        return ViewDataBinding.<PlayerPostRollPreviewBinding>inflateInternal(inflater, R.layout.player_post_roll_preview, null, false, component);
    }

    public static PlayerPostRollPreviewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PlayerPostRollPreviewBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds a view already inflated from this layout instead of inflating a new one; any other
        // view fails the cast.
        return (PlayerPostRollPreviewBinding)bind(component, view, R.layout.player_post_roll_preview);
    }
}
