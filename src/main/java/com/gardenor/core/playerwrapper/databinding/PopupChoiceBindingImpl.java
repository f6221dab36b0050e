package com.gardenor.core.playerwrapper.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.gardenor.core.player.vm.ChoiceItemViewModel;
import com.gardenor.core.playerwrapper.BR;

/**
 * Binds one ChoiceItemViewModel to the popup_choice row: its title, its selected state (the
 * observed ObservableBoolean, slot 0) and a click that toggles the choice.
 */
public class PopupChoiceBindingImpl extends PopupChoiceBinding implements com.gardenor.core.playerwrapper.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public PopupChoiceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The row is a single TextView, which is the root at index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private PopupChoiceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[0]
            );
        this.text.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.gardenor.core.playerwrapper.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.vm == variableId) {
            setVm((ChoiceItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable ChoiceItemViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any property change of the selected flag marks bit 0.
        if (localFieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ChoiceItemViewModel vm = mVm;
        CharSequence vmTitle = null;
        androidx.databinding.ObservableBoolean vmSelected = null;
        boolean vmSelectedGet = false;

        if ((dirtyFlags & 0x7L) != 0) {
            if (vm != null) {
                // read vm.selected
                vmSelected = vm.getSelected();
            }
            updateRegistration(0, vmSelected);
            if (vmSelected != null) {
                // read vm.selected.get()
                vmSelectedGet = vmSelected.get();
            }
            if ((dirtyFlags & 0x6L) != 0 && vm != null) {
                // read vm.title
                vmTitle = vm.getTitle();
            }
        }
        // batch finished
        if ((dirtyFlags & 0x6L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.text, vmTitle);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // The selected row is drawn in its selected state (the row's background selector).
            this.text.setSelected(vmSelectedGet);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.text.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        ChoiceItemViewModel vm = mVm;
        if (vm != null) {
            vm.toggle();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.selected
        flag 1 (0x2L): vm
        flag 2 (0x4L): null
    flag mapping end*/
}
