/*
 * Gives typed access to the single text view of the popup_choice layout and holds a bindable
 * ChoiceItemViewModel. The static inflate and bind methods hand the layout id to ViewDataBinding,
 * which creates the concrete subclass; that subclass passes the text view into the protected
 * constructor and implements setVm, through which the model reaches the view.
 */
package com.gardenor.core.playerwrapper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.gardenor.core.player.vm.ChoiceItemViewModel;
import com.gardenor.core.playerwrapper.R;

abstract public class PopupChoiceBinding extends ViewDataBinding {
    @NonNull
    public final TextView text;
    /**
     * Null until setVm stores a model; getVm returns it as it is.
     */
    @Bindable
    protected ChoiceItemViewModel mVm;

    protected PopupChoiceBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView text) {
        super(_bindingComponent, _root, _localFieldCount);
        this.text = text;
    }

    public abstract void setVm(@Nullable ChoiceItemViewModel vm);

    @Nullable
    public ChoiceItemViewModel getVm() {
        return mVm;
    }

    @NonNull
    public static PopupChoiceBinding inflate(@NonNull LayoutInflater inflater) {
        // Default component and no parent, so the returned root view is unattached.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PopupChoiceBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PopupChoiceBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates R.layout.popup_choice, optionally into root; the component is offered to
        // binding adapters that need one.
        return ViewDataBinding.<PopupChoiceBinding>inflateInternal(inflater, R.layout.popup_choice, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static PopupChoiceBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ViewDataBinding.<PopupChoiceBinding>inflateInternal(inflater, R.layout.popup_choice, null, false, component);
    }

    public static PopupChoiceBinding bind(@NonNull View view) {
        // Binds a view already inflated from popup_choice instead of inflating a new one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PopupChoiceBinding bind(@NonNull View view, @Nullable Object component) {
        return (PopupChoiceBinding)bind(component, view, R.layout.popup_choice);
    }
}
