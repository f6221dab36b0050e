/*
 * Typed holder for the exoplayer_view layout, whose root view is a single StyledPlayerView exposed
 * as player. Every inflate overload ends in inflateInternal with that layout id, and bind wraps a
 * view already inflated from it. ExoplayerViewBindingImpl supplies the concrete instance. No
 * variables are declared, so nothing has to be set before use.
 */
package com.gardenor.core.playerwrapper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.gardenor.core.playerwrapper.R;

public abstract class ExoplayerViewBinding extends ViewDataBinding {
  @NonNull
  public final StyledPlayerView player;

  protected ExoplayerViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      StyledPlayerView player) {
    super(_bindingComponent, _root, _localFieldCount);
    // In the implementation the player is bindings[0], the layout root, so this field and the root
    // are the same view.
    this.player = player;
  }

  @NonNull
  public static ExoplayerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ExoplayerViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and attachToRoot false, so the returned root carries no
    // container layout parameters.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ExoplayerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ExoplayerViewBinding>inflateInternal(inflater, R.layout.exoplayer_view, null, false, component);
  }

  @Deprecated
  @NonNull
  public static ExoplayerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ExoplayerViewBinding>inflateInternal(inflater, R.layout.exoplayer_view, root, attachToRoot, component);
  }

  public static ExoplayerViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ExoplayerViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for views inflated from exoplayer_view.
    return (ExoplayerViewBinding)bind(component, view, R.layout.exoplayer_view);
  }
}
