/*
 * Typed holder for the views of the choice_fragment layout and the ChoiceViewModel bound to it.
 * The static inflate and bind methods create a binding through the data binding library or attach
 * one to an existing view, and ChoiceFragmentBindingImpl fills the view fields and turns setVm
 * into view updates. Callers inflate first and then call setVm, and the views read from the model
 * on the next rebind.
 */
package com.gardenor.core.playerwrapper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.gardenor.core.player.vm.ChoiceViewModel;
import com.gardenor.core.playerwrapper.R;

public abstract class ChoiceFragmentBinding extends ViewDataBinding {
  @NonNull
  public final TextView btCancel;

  @NonNull
  public final TextView btOk;

  @NonNull
  public final Space buttonsBlock;

  @NonNull
  public final LinearLayout choicesBlock;

  @NonNull
  public final TextView title;

  @Bindable
  protected ChoiceViewModel mVm;

  protected ChoiceFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btCancel, TextView btOk, Space buttonsBlock, LinearLayout choicesBlock,
      TextView title) {
    // _localFieldCount is the number of observable fields the binding tracks. The view references
    // are assigned once here and are final, so they stay fixed for the binding's life.
    super(_bindingComponent, _root, _localFieldCount);
    this.btCancel = btCancel;
    this.btOk = btOk;
    this.buttonsBlock = buttonsBlock;
    this.choicesBlock = choicesBlock;
    this.title = title;
  }

  public abstract void setVm(@Nullable ChoiceViewModel vm);

  @Nullable
  public ChoiceViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static ChoiceFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component registered with DataBindingUtil, which is null when none was
    // registered.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ChoiceFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so no container layout parameters are applied to
    // the returned root.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ChoiceFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ChoiceFragmentBinding>inflateInternal(inflater, R.layout.choice_fragment, null, false, component);
  }

  @Deprecated
  @NonNull
  public static ChoiceFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ChoiceFragmentBinding>inflateInternal(inflater, R.layout.choice_fragment, root, attachToRoot, component);
  }

  public static ChoiceFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ChoiceFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that was already inflated. The cast holds only for views inflated from
    // choice_fragment.
    return (ChoiceFragmentBinding)bind(component, view, R.layout.choice_fragment);
  }
}
