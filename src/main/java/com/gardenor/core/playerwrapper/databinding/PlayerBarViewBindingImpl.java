/*
 * Binds a PlayerBarVM to the player bar views. It pushes title, subtitle and post-roll preview
 * text, the progress bar colour and visibility, and the title's max lines, and it sends taps on
 * the bar and the close button back to the view model. Pending work is kept as bits in
 * mDirtyFlags: each observed LiveData sets its own bit through onFieldChange, setVm sets 0x40, and
 * invalidateAll sets 0x80. executeBindings takes and clears that mask under the lock. It re-reads
 * only the fields whose masks match, re-registers their observers, then updates the matching
 * views.
 */
package com.gardenor.core.playerwrapper.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardenor.core.playerwrapper.BR;
import com.gardenor.core.playerwrapper.R;

/**
 * Also acts as the click listener target: both OnClickListener instances created in the
 * constructor call back into _internalCallbackOnClick with their source id.
 */
public class PlayerBarViewBindingImpl extends PlayerBarViewBinding implements com.gardenor.core.playerwrapper.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // player_view and title_layout have no binding expressions, so mapBindings finds them by
        // id and puts them at slots 6 and 7. Slots 0 to 5 hold the views that carry expressions.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.player_view, 6);
        sViewsWithIds.put(R.id.title_layout, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public PlayerBarViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the size of the bindings array, slots 0 through 7, matching the highest index used
        // in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private PlayerBarViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 6 is the number of LiveData observer slots. It must match the cases 0 to 5 in
        // onFieldChange and the slot numbers passed to updateLiveDataRegistration.
        super(bindingComponent, root, 6
            , (android.widget.ImageView) bindings[1]
            , (com.gardenor.core.player.view.PlayerContainerView) bindings[6]
            , (com.gardenor.core.player.view.PlayerBarTextView) bindings[4]
            , (com.google.android.material.progressindicator.LinearProgressIndicator) bindings[5]
            , (com.gardenor.core.player.view.PlayerBarTextView) bindings[3]
            , (com.gardenor.core.player.view.PlayerBarTextView) bindings[2]
            , (android.widget.LinearLayout) bindings[7]
            );
        // Mapped views have their binding tags cleared once they are found, so the tags are free
        // again for other uses.
        this.closeButton.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.postroll.setTag(null);
        this.progressBar.setTag(null);
        this.subtitle.setTag(null);
        this.title.setTag(null);
        // Stores this binding on the root view so the data binding library can look it up again
        // from that view.
        setRootTag(root);
        // listeners
        mCallback2 = new com.gardenor.core.playerwrapper.generated.callback.OnClickListener(this, 2);
        // The second constructor argument is the source id that _internalCallbackOnClick switches
        // on: 1 is the whole bar and 2 is the close button.
        mCallback1 = new com.gardenor.core.playerwrapper.generated.callback.OnClickListener(this, 1);
        // Sets the 0x80 bit so the first executeBindings pass reads every field and attaches the
        // click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Nothing is lost, because 0x80 is part of every mask
                // tested in executeBindings (for example 0xc1 and 0xe0), so this one bit forces
                // every field to be re-read.
                mDirtyFlags = 0x80L;
        }
        // Schedules executeBindings rather than running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, whether from a field, a new vm or invalidateAll, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the vm variable is accepted. Any other id returns false so the caller knows it was
        // not applied.
        if (BR.vm == variableId) {
            setVm((com.gardenor.core.player.vm.PlayerBarVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable com.gardenor.core.player.vm.PlayerBarVM Vm) {
        this.mVm = Vm;
        synchronized(this) {
            // 0x40 is included in every field mask in executeBindings, so a new vm, including
            // null, re-reads all six LiveData fields and moves their observers. It is not in the
            // 0x80-only listener check, so the listeners are not set again.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration. Slot n maps to bit 1 << n:
        // for example slot 3 (titleMaxLines) sets 0x8. Returning true tells the base class a
        // rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeVmTitle((androidx.lifecycle.LiveData<com.gardenor.core.player.view.PlayerBarText>) object, fieldId);
            case 1 :
                return onChangeVmProgressBarColor((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeVmAdPlaying((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeVmTitleMaxLines((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 4 :
                return onChangeVmPostRollPreviewTitle((androidx.lifecycle.LiveData<com.gardenor.core.player.view.PlayerBarText>) object, fieldId);
            case 5 :
                return onChangeVmSubTitle((androidx.lifecycle.LiveData<com.gardenor.core.player.view.PlayerBarText>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVmTitle(androidx.lifecycle.LiveData<com.gardenor.core.player.view.PlayerBarText> Vm, int fieldId) {
        // A LiveData change is reported with BR._all. Any other field id is ignored and returns
        // false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmProgressBarColor(androidx.lifecycle.MutableLiveData<java.lang.Integer> Vm, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmAdPlaying(androidx.lifecycle.MutableLiveData<java.lang.Boolean> Vm, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmTitleMaxLines(androidx.lifecycle.LiveData<java.lang.Integer> Vm, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmPostRollPreviewTitle(androidx.lifecycle.LiveData<com.gardenor.core.player.view.PlayerBarText> Vm, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmSubTitle(androidx.lifecycle.LiveData<com.gardenor.core.player.view.PlayerBarText> Vm, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The mask is copied and cleared in one locked step. A change that arrives while views
            // are being updated then sets a fresh bit and causes another pass instead of being
            // wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer vmProgressBarColorGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> vmProgressBarColor = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxVmAdPlayingGetValue = false;
        java.lang.Boolean vmAdPlaying_androidxDatabindingViewDataBindingSafeUnboxVmAdPlayingGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> vmAdPlaying = null;
        int androidxDatabindingViewDataBindingSafeUnboxVmTitleMaxLinesGetValue = 0;
        java.lang.Integer vmTitleMaxLines_androidxDatabindingViewDataBindingSafeUnboxVmTitleMaxLinesGetValue = null;
        androidx.lifecycle.LiveData<java.lang.Integer> vmTitleMaxLines = null;
        androidx.lifecycle.LiveData<com.gardenor.core.player.view.PlayerBarText> vmSubTitle = null;
        com.gardenor.core.player.view.PlayerBarText vmTitleGetValue = null;
        com.gardenor.core.player.view.PlayerBarText vmSubTitleGetValue = null;
        com.gardenor.core.player.view.PlayerBarText vmPostRollPreviewTitleGetValue = null;
        androidx.lifecycle.LiveData<com.gardenor.core.player.view.PlayerBarText> vmPostRollPreviewTitle = null;
        androidx.lifecycle.LiveData<com.gardenor.core.player.view.PlayerBarText> vmTitle = null;
        com.gardenor.core.player.vm.PlayerBarVM vm = mVm;

        // 0xff covers all eight bits. If none is set, no field is read.
        if ((dirtyFlags & 0xffL) != 0) {


            // 0xc1 is the title bit 0x1 plus the vm bit 0x40 and the all bit 0x80. If only the
            // subtitle changed (0x20), then 0x20 & 0xc1 is 0 and the title is skipped.
            if ((dirtyFlags & 0xc1L) != 0) {
                if (vm != null) {
                    // read vm.title
                    vmTitle = vm.getTitle();
                }
                // Runs even when vmTitle is null. That replaces whatever was observed in slot 0
                // before, so a removed vm stops driving the title.
                updateLiveDataRegistration(0, vmTitle);


                if (vmTitle != null) {
                    // read vm.title.getValue()
                    vmTitleGetValue = vmTitle.getValue();
                }
            }
            if ((dirtyFlags & 0xc2L) != 0) {
                if (vm != null) {
                    // read vm.progressBarColor
                    vmProgressBarColor = vm.getProgressBarColor();
                }
                updateLiveDataRegistration(1, vmProgressBarColor);


                if (vmProgressBarColor != null) {
                    // read vm.progressBarColor.getValue()
                    vmProgressBarColorGetValue = vmProgressBarColor.getValue();
                }
            }
            if ((dirtyFlags & 0xc4L) != 0) {
                if (vm != null) {
                    // read vm.adPlaying
                    vmAdPlaying = vm.getAdPlaying();
                }
                updateLiveDataRegistration(2, vmAdPlaying);


                if (vmAdPlaying != null) {
                    // read vm.adPlaying.getValue()
                    vmAdPlaying_androidxDatabindingViewDataBindingSafeUnboxVmAdPlayingGetValue = vmAdPlaying.getValue();
                }

                // safeUnbox turns a null Boolean, from a null vm, LiveData or value, into false.
                // The next line negates it, so toggleGone receives true when no ad is marked as
                // playing.
                androidxDatabindingViewDataBindingSafeUnboxVmAdPlayingGetValue = androidx.databinding.ViewDataBinding.safeUnbox(vmAdPlaying_androidxDatabindingViewDataBindingSafeUnboxVmAdPlayingGetValue);
                // if !androidxDatabindingViewDataBindingSafeUnboxVmAdPlayingGetValue
                androidxDatabindingViewDataBindingSafeUnboxVmAdPlayingGetValue = !androidxDatabindingViewDataBindingSafeUnboxVmAdPlayingGetValue;
            }
            if ((dirtyFlags & 0xc8L) != 0) {
                if (vm != null) {
                    // read vm.titleMaxLines
                    vmTitleMaxLines = vm.getTitleMaxLines();
                }
                updateLiveDataRegistration(3, vmTitleMaxLines);


                if (vmTitleMaxLines != null) {
                    // read vm.titleMaxLines.getValue()
                    vmTitleMaxLines_androidxDatabindingViewDataBindingSafeUnboxVmTitleMaxLinesGetValue = vmTitleMaxLines.getValue();
                }

                // safeUnbox turns a missing value into 0, so a null vm or an unset titleMaxLines
                // passes 0 to setMaxLines.
                androidxDatabindingViewDataBindingSafeUnboxVmTitleMaxLinesGetValue = androidx.databinding.ViewDataBinding.safeUnbox(vmTitleMaxLines_androidxDatabindingViewDataBindingSafeUnboxVmTitleMaxLinesGetValue);
            }
            if ((dirtyFlags & 0xd0L) != 0) {
                if (vm != null) {
                    // read vm.postRollPreviewTitle
                    vmPostRollPreviewTitle = vm.getPostRollPreviewTitle();
                }
                updateLiveDataRegistration(4, vmPostRollPreviewTitle);


                if (vmPostRollPreviewTitle != null) {
                    // read vm.postRollPreviewTitle.getValue()
                    vmPostRollPreviewTitleGetValue = vmPostRollPreviewTitle.getValue();
                }
            }
            if ((dirtyFlags & 0xe0L) != 0) {
                if (vm != null) {
                    // read vm.subTitle
                    vmSubTitle = vm.getSubTitle();
                }
                updateLiveDataRegistration(5, vmSubTitle);


                if (vmSubTitle != null) {
                    // read vm.subTitle.getValue()
                    vmSubTitleGetValue = vmSubTitle.getValue();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x80L) != 0) {

            // Attached only on an invalidateAll pass. The callbacks read mVm when they fire, so
            // swapping the vm does not need them re-attached.
            this.closeButton.setOnClickListener(mCallback2);
            this.mboundView0.setOnClickListener(mCallback1);
        }
        // Each view update uses the same mask as the read above, so the local it uses was filled
        // on this pass. A null local here means the vm, LiveData or value really is null.
        if ((dirtyFlags & 0xd0L) != 0) {

            this.postroll.setPlayerText(vmPostRollPreviewTitleGetValue);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            // May receive null when the vm or the colour value is absent.
            com.gardenor.core.player.extension.DataBindingKt.setProgressColor(this.progressBar, vmProgressBarColorGetValue);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            // The same progressBar also takes its colour above, each under its own bit, so a
            // colour change does not touch visibility.
            com.gardenor.core.player.extension.ViewKt.toggleGone(this.progressBar, androidxDatabindingViewDataBindingSafeUnboxVmAdPlayingGetValue);
        }
        if ((dirtyFlags & 0xe0L) != 0) {

            this.subtitle.setPlayerText(vmSubTitleGetValue);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            // The title's max lines and its text use separate bits (0x8 and 0x1), so either can
            // change without re-applying the other.
            this.title.setMaxLines(androidxDatabindingViewDataBindingSafeUnboxVmTitleMaxLinesGetValue);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            this.title.setPlayerText(vmTitleGetValue);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // vm != null
        boolean vmJavaLangObjectNull = false;
        // vm
        com.gardenor.core.player.vm.PlayerBarVM vm = mVm;



        // The vm was copied to a local above, so the null check and the call use the same instance
        // even if setVm runs in between. A tap with no vm does nothing.
        switch(sourceId) {
            case 1: {
                // vm != null
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {


                    vm.onBarClick();
                }
                break;
            }
            case 2: {
                // vm != null
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {


                    vm.onCloseBar();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.title
        flag 1 (0x2L): vm.progressBarColor
        flag 2 (0x4L): vm.adPlaying
        flag 3 (0x8L): vm.titleMaxLines
        flag 4 (0x10L): vm.postRollPreviewTitle
        flag 5 (0x20L): vm.subTitle
        flag 6 (0x40L): vm
        flag 7 (0x80L): null
    flag mapping end*/
}
