/*
 * Typed holder for the player_bar_view layout. It holds a PlayerContainerView for playback and
 * title, subtitle and postroll text views of type PlayerBarTextView. It also holds a
 * LinearProgressIndicator, a close ImageView and the LinearLayout around the titles. It keeps the
 * PlayerBarVM last stored in mVm, and setVm is left abstract for the concrete binding. The static
 * inflate overloads route through inflateInternal with the player_bar_view id and the default
 * component, and bind attaches to an existing view.
 */
package com.gardenor.core.playerwrapper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.gardenor.core.player.view.PlayerBarTextView;
import com.gardenor.core.player.view.PlayerContainerView;
import com.gardenor.core.player.vm.PlayerBarVM;
import com.gardenor.core.playerwrapper.R;

public abstract class PlayerBarViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final PlayerContainerView playerView;

  @NonNull
  public final PlayerBarTextView postroll;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final PlayerBarTextView subtitle;

  @NonNull
  public final PlayerBarTextView title;

  @NonNull
  public final LinearLayout titleLayout;

  @Bindable
  protected PlayerBarVM mVm;

  protected PlayerBarViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView closeButton, PlayerContainerView playerView, PlayerBarTextView postroll,
      LinearProgressIndicator progressBar, PlayerBarTextView subtitle, PlayerBarTextView title,
      LinearLayout titleLayout) {
    // All seven view references are final and are set once from the views the concrete binding
    // found in the layout.
    super(_bindingComponent, _root, _localFieldCount);
    this.closeButton = closeButton;
    this.playerView = playerView;
    this.postroll = postroll;
    this.progressBar = progressBar;
    this.subtitle = subtitle;
    this.title = title;
    this.titleLayout = titleLayout;
  }

  public abstract void setVm(@Nullable PlayerBarVM vm);

  @Nullable
  public PlayerBarVM getVm() {
    return mVm;
  }

  @NonNull
  public static PlayerBarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to DataBindingUtil's default component when the caller has none to pass.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PlayerBarViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PlayerBarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The layout is inflated with no parent and is not attached, so the caller must add the
    // returned root to a container.
    return ViewDataBinding.<PlayerBarViewBinding>inflateInternal(inflater, R.layout.player_bar_view, null, false, component);
  }

  @Deprecated
  @NonNull
  public static PlayerBarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerBarViewBinding>inflateInternal(inflater, R.layout.player_bar_view, root, attachToRoot, component);
  }

  public static PlayerBarViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerBarViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the binding found or created for the view. This is valid only for views inflated from
    // player_bar_view.
    return (PlayerBarViewBinding)bind(component, view, R.layout.player_bar_view);
  }
}
