/*
 * Binds a PlayerVM to the player control bar. It sets duration and position text and the mute
 * icon, shows or hides the picture-in-picture and quality buttons, and sends four button taps back
 * to the view model. The quality button's flag is true only when the current video has more than
 * one source. Pending work is kept as bits in mDirtyFlags: bits 0x1 to 0x10 for the five observed
 * LiveData fields, 0x20 for setVm and 0x40 for invalidateAll. executeBindings takes and clears the
 * mask under the lock, re-reads and re-observes the matching fields, then updates only the
 * matching views.
 */
package com.gardenor.core.playerwrapper.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardenor.core.playerwrapper.BR;
import com.gardenor.core.playerwrapper.R;

/**
 * Acts as the target for all four OnClickListener instances, which report their source id to
 * _internalCallbackOnClick.
 */
public class PlayerControlsBindingImpl extends PlayerControlsBinding implements com.gardenor.core.playerwrapper.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.media_route_button, 7);
        // The media route button and seekbar have no expressions, so they are found by id at slots
        // 7 and 8 of the 9-slot bindings array.
        sViewsWithIds.put(R.id.controls_seekbar, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @Nullable
    private final android.view.View.OnClickListener mCallback8;
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    @Nullable
    private final android.view.View.OnClickListener mCallback9;
    @Nullable
    private final android.view.View.OnClickListener mCallback7;

    public PlayerControlsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private PlayerControlsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
            // 5 observer slots, matching cases 0 to 4 in onFieldChange and the slots used in
            // executeBindings.
            super(bindingComponent, root, 5
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.SeekBar) bindings[8]
            , (androidx.mediarouter.app.MediaRouteButton) bindings[7]
            );
        // Tags on the views with expressions are cleared after mapping so the tags can be reused.
        this.controlsDuration.setTag(null);
        this.controlsFullscreen.setTag(null);
        this.controlsMute.setTag(null);
        this.controlsPip.setTag(null);
        this.controlsPosition.setTag(null);
        this.controlsQuality.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback8 = new com.gardenor.core.playerwrapper.generated.callback.OnClickListener(this, 3);
        mCallback6 = new com.gardenor.core.playerwrapper.generated.callback.OnClickListener(this, 1);
        mCallback9 = new com.gardenor.core.playerwrapper.generated.callback.OnClickListener(this, 4);
        // The numeric suffix in each field name does not match its source id: mCallback6 is id 1
        // (mute), mCallback7 is id 2 (pip), mCallback8 is id 3 (quality) and mCallback9 is id 4
        // (fullscreen). The id is what _internalCallbackOnClick switches on.
        mCallback7 = new com.gardenor.core.playerwrapper.generated.callback.OnClickListener(this, 2);
        // Sets 0x40 so the first pass reads every field and attaches the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is in every mask checked in executeBindings (0x61, 0x62, 0x64, 0x68, 0x70),
                // so this single bit forces a full pass.
                mDirtyFlags = 0x40L;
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
        // Only BR.vm is accepted. Any other id returns false.
        if (BR.vm == variableId) {
            setVm((com.gardenor.core.player.vm.PlayerVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable com.gardenor.core.player.vm.PlayerVM Vm) {
        this.mVm = Vm;
        synchronized(this) {
            // 0x20 is part of every field mask, so a new or null vm re-reads and re-observes all
            // five fields. It is not in the 0x40-only listener check, so the listeners are left
            // alone.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot n sets bit 1 << n: for example slot 3, vm.data, sets 0x8. Returning true asks the
        // base class for a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeVmFormattedDuration((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeVmMutedIcon((androidx.lifecycle.LiveData<android.graphics.drawable.Drawable>) object, fieldId);
            case 2 :
                return onChangeVmFormattedPosition((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeVmData((com.gardenor.util.lifecycle.SingleLiveEvent<com.gardenor.core.player.model.Video>) object, fieldId);
            case 4 :
                return onChangeVmPipVisibility((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVmFormattedDuration(androidx.lifecycle.LiveData<java.lang.String> Vm, int fieldId) {
        // A LiveData change is reported with BR._all. Other field ids are ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmMutedIcon(androidx.lifecycle.LiveData<android.graphics.drawable.Drawable> Vm, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmFormattedPosition(androidx.lifecycle.LiveData<java.lang.String> Vm, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmData(com.gardenor.util.lifecycle.SingleLiveEvent<com.gardenor.core.player.model.Video> Vm, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmPipVisibility(androidx.lifecycle.MutableLiveData<java.lang.Boolean> Vm, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing the mask in one locked step means a change that arrives during
            // the pass sets a new bit and causes another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String vmFormattedDurationGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> vmFormattedDuration = null;
        android.graphics.drawable.Drawable vmMutedIconGetValue = null;
        androidx.lifecycle.LiveData<android.graphics.drawable.Drawable> vmMutedIcon = null;
        com.gardenor.core.player.vm.PlayerVM vm = mVm;
        java.lang.String vmFormattedPositionGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> vmFormattedPosition = null;
        boolean vmDataNullLogicPipeLine = false;
        com.gardenor.util.lifecycle.SingleLiveEvent<com.gardenor.core.player.model.Video> vmData = null;
        com.gardenor.core.player.model.Video vmDataGetValue = null;
        boolean vmDataGetValueCastVmDataGetValueSourcesSizeInt1 = false;
        boolean vmDataValueSourcesSizeInt1 = false;
        com.gardenor.core.player.model.Video vmDataValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> vmPipVisibility = null;
        java.util.List<com.gardenor.core.player.model.QualitySource> vmDataValueSources = null;
        java.lang.Boolean vmPipVisibilityGetValue = null;
        int vmDataValueSourcesSizeInt = 0;

        // 0x7f covers all seven bits.
        if ((dirtyFlags & 0x7fL) != 0) {


            // 0x61 is the duration bit 0x1 plus the vm bit 0x20 and the all bit 0x40. A
            // position-only change (0x4) gives 0x4 & 0x61 = 0, so duration is not re-read.
            if ((dirtyFlags & 0x61L) != 0) {
                if (vm != null) {
                    // read vm.formattedDuration
                    vmFormattedDuration = vm.getFormattedDuration();
                }
                // Called even with null, so a removed vm also drops the observer previously held
                // in slot 0.
                updateLiveDataRegistration(0, vmFormattedDuration);


                if (vmFormattedDuration != null) {
                    // read vm.formattedDuration.getValue()
                    vmFormattedDurationGetValue = vmFormattedDuration.getValue();
                }
            }
            if ((dirtyFlags & 0x62L) != 0) {
                if (vm != null) {
                    // read vm.mutedIcon
                    vmMutedIcon = vm.getMutedIcon();
                }
                updateLiveDataRegistration(1, vmMutedIcon);


                if (vmMutedIcon != null) {
                    // read vm.mutedIcon.getValue()
                    vmMutedIconGetValue = vmMutedIcon.getValue();
                }
            }
            if ((dirtyFlags & 0x64L) != 0) {
                if (vm != null) {
                    // read vm.formattedPosition
                    vmFormattedPosition = vm.getFormattedPosition();
                }
                updateLiveDataRegistration(2, vmFormattedPosition);


                if (vmFormattedPosition != null) {
                    // read vm.formattedPosition.getValue()
                    vmFormattedPositionGetValue = vmFormattedPosition.getValue();
                }
            }
            if ((dirtyFlags & 0x68L) != 0) {
                if (vm != null) {
                    // read vm.data
                    vmData = vm.getData();
                }
                updateLiveDataRegistration(3, vmData);


                if (vmData != null) {
                    // read vm.data.getValue()
                    vmDataGetValue = vmData.getValue();
                }


                // Only the data field is observed. Changes inside the Video's sources list are
                // picked up only when the data LiveData itself reports a change.
                vmDataValue = vmDataGetValue;

                // if (vmDataValue != null)
                vmDataNullLogicPipeLine = (vmDataValue) != (null);
                // A null Video or a null sources list leaves the size at 0. With 0 or 1 sources
                // the flag is false; with 2 sources, 2 > 1 makes it true.
                if (vmDataNullLogicPipeLine) {
                    // read vmData.getValue().sources
                    vmDataValueSources = vmDataValue.getSources();

                    // if vmData.getValue().sources != null
                    vmDataGetValueCastVmDataGetValueSourcesSizeInt1 = (vmDataValueSources) != (null);
                    if (vmDataGetValueCastVmDataGetValueSourcesSizeInt1) {
                        // read vm.data.getValue().sources.size()
                        vmDataValueSourcesSizeInt = vmDataValueSources.size();
                    }


                    vmDataValueSourcesSizeInt1 = vmDataValueSourcesSizeInt > 1;
                }
            }
            if ((dirtyFlags & 0x70L) != 0) {
                if (vm != null) {
                    // read vm.pipVisibility
                    vmPipVisibility = vm.getPipVisibility();
                }
                // pipVisibility is observed in slot 4. Its raw Boolean, which may be null, is
                // passed to toggleGone without safeUnbox.
                updateLiveDataRegistration(4, vmPipVisibility);


                if (vmPipVisibility != null) {
                    // read vm.pipVisibility.getValue()
                    vmPipVisibilityGetValue = vmPipVisibility.getValue();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x61L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.controlsDuration, vmFormattedDurationGetValue);
        }
        // Listeners are attached only on an invalidateAll pass. They read mVm when tapped, so a
        // later setVm needs no re-attach.
        if ((dirtyFlags & 0x40L) != 0) {

            this.controlsFullscreen.setOnClickListener(mCallback9);
            this.controlsMute.setOnClickListener(mCallback6);
            this.controlsPip.setOnClickListener(mCallback7);
            this.controlsQuality.setOnClickListener(mCallback8);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            // The mute button's icon and its click handler are independent: only the icon follows
            // mutedIcon.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.controlsMute, vmMutedIconGetValue);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            com.gardenor.core.player.extension.ViewKt.toggleGone(this.controlsPip, vmPipVisibilityGetValue);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.controlsPosition, vmFormattedPositionGetValue);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            // The quality button's visibility follows the more-than-one-source flag computed under
            // the same 0x68 mask.
            com.gardenor.core.player.extension.ViewKt.toggleGone(this.controlsQuality, vmDataValueSourcesSizeInt1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // vm
        com.gardenor.core.player.vm.PlayerVM vm = mVm;
        // vm != null
        boolean vmJavaLangObjectNull = false;



        // vm was copied once above, so the null check and the call use the same instance. With no
        // vm, a tap does nothing.
        switch(sourceId) {
            case 1: {
                // vm != null
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {


                    vm.onMute();
                }
                break;
            }
            case 2: {
                // vm != null
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {


                    vm.onPip();
                }
                break;
            }
            case 3: {
                // vm != null
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {


                    vm.onQualityChange();
                }
                break;
            }
            case 4: {
                // vm != null
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {


                    vm.onFullScreen();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.formattedDuration
        flag 1 (0x2L): vm.mutedIcon
        flag 2 (0x4L): vm.formattedPosition
        flag 3 (0x8L): vm.data
        flag 4 (0x10L): vm.pipVisibility
        flag 5 (0x20L): vm
        flag 6 (0x40L): null
    flag mapping end*/
}
