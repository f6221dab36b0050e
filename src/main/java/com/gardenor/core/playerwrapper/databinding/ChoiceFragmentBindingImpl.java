/*
 * Pushes ChoiceViewModel data into the choice_fragment views and sends button clicks back to the
 * model. setVm and invalidateAll set bits in mDirtyFlags and request a rebind. executeBindings
 * later takes and clears those bits under the object lock and updates only what they cover. Click
 * listeners are installed only from the invalidate-all bit, while the title text and choice list
 * are refreshed on every vm change. Clicks arrive in _internalCallbackOnClick keyed by a source id
 * and call validate or close on the model current at that moment.
 */
package com.gardenor.core.playerwrapper.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardenor.core.playerwrapper.BR;
import com.gardenor.core.playerwrapper.R;

public class ChoiceFragmentBindingImpl extends ChoiceFragmentBinding implements com.gardenor.core.playerwrapper.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Maps the buttons_block id to slot 5 of the bindings array, which the constructor casts
        // to the Space passed as buttonsBlock.
        sViewsWithIds.put(R.id.buttons_block, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @Nullable
    private final android.view.View.OnClickListener mCallback16;
    @Nullable
    private final android.view.View.OnClickListener mCallback17;

    public ChoiceFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects six views. Slot 0 is the root ConstraintLayout, slots 1 to 4 are title,
        // choicesBlock, btOk and btCancel, and slot 5 is buttonsBlock.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ChoiceFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.Space) bindings[5]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Tags are cleared on every view taken from the array except buttonsBlock, which was
        // located by id. setRootTag then records this binding on the root view.
        this.btCancel.setTag(null);
        this.btOk.setTag(null);
        this.choicesBlock.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // listeners
        mCallback16 = new com.gardenor.core.playerwrapper.generated.callback.OnClickListener(this, 1);
        mCallback17 = new com.gardenor.core.playerwrapper.generated.callback.OnClickListener(this, 2);
        // Marks everything dirty so the first pass sets the listeners and reads the model, even
        // while vm is still null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x2 alone already triggers every update: the vm
                // checks use the 0x3 mask.
                mDirtyFlags = 0x2L;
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
            setVm((com.gardenor.core.player.vm.ChoiceViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable com.gardenor.core.player.vm.ChoiceViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            // Only the vm bit is set, so the next pass refreshes the title and choices but does
            // not reassign the click listeners.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under the lock means a setVm arriving during the pass sets a
            // fresh bit and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        com.gardenor.core.player.vm.ChoiceViewModel vm = mVm;
        java.lang.CharSequence vmTitle = null;
        java.util.List vmChoicesViewModels = null;

        // Right after construction the flags are 0x2, and 0x2 & 0x3 is nonzero, so the model is
        // read. After a later setVm the flags are 0x1, which also passes.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null vm both locals stay null, so the title text is cleared and
                // setChoices receives null.
                if (vm != null) {
                    // read vm.title
                    vmTitle = vm.getTitle();
                    // read vm.choicesViewModels
                    vmChoicesViewModels = vm.getChoicesViewModels();
                }
        }
        if ((dirtyFlags & 0x2L) != 0) {

            this.btCancel.setOnClickListener(mCallback17);
            this.btOk.setOnClickListener(mCallback16);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            com.gardenor.core.player.ChoiceDialogFragmentKt.setChoices(this.choicesBlock, vmChoicesViewModels);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, vmTitle);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // The model is read at click time, so a click after setVm reaches the new model. With no
        // model set, the click does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // vm
                com.gardenor.core.player.vm.ChoiceViewModel vm = mVm;
                // vm != null
                boolean vmJavaLangObjectNull = false;



                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {


                    // vm.validate()
                    vm.validate();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // vm
                com.gardenor.core.player.vm.ChoiceViewModel vm = mVm;
                // vm != null
                boolean vmJavaLangObjectNull = false;



                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {


                    // vm.close()
                    vm.close();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm
        flag 1 (0x2L): null
    flag mapping end*/
}
