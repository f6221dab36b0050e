/*
 * A data-binding class for the dailymotion_view layout that exposes the layout's PlayerWebView as
 * player. Every inflate overload and every bind overload ends in ViewDataBinding.inflateInternal
 * or ViewDataBinding.bind, with the layout id R.layout.dailymotion_view. The overloads without a
 * component argument pass DataBindingUtil.getDefaultComponent(). The object returned is the
 * concrete subclass that ViewDataBinding builds for this layout.
 */
package com.gardenor.core.playerwrapper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dailymotion.android.player.sdk.PlayerWebView;
import com.gardenor.core.playerwrapper.R;

public abstract class DailymotionViewBinding extends ViewDataBinding {
  @NonNull
  public final PlayerWebView player;

  /**
   * This constructor is protected and called only from the subclass, which passes the view mapped
   * from the layout as player.
   */
  protected DailymotionViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PlayerWebView player) {
    super(_bindingComponent, _root, _localFieldCount);
    this.player = player;
  }

  @NonNull
  public static DailymotionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DailymotionViewBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload inflates the layout detached, with a null root and attachToRoot false, so the
    // caller must add the root view to a parent itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DailymotionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DailymotionViewBinding>inflateInternal(inflater, R.layout.dailymotion_view, null, false, component);
  }

  @Deprecated
  @NonNull
  public static DailymotionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DailymotionViewBinding>inflateInternal(inflater, R.layout.dailymotion_view, root, attachToRoot, component);
  }

  /**
   * The given view must be the root of an inflated dailymotion_view layout, because binding is
   * resolved against that layout id.
   */
  public static DailymotionViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DailymotionViewBinding bind(@NonNull View view, @Nullable Object component) {
    return ViewDataBinding.<DailymotionViewBinding>bind(component, view, R.layout.dailymotion_view);
  }
}
