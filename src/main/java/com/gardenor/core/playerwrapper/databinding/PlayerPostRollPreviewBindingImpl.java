/*
 * Keeps the post-roll preview views in step with a PlayerVM by recording which inputs changed in
 * the bit mask mDirtyFlags. setVm, invalidateAll and LiveData change callbacks set bits and
 * request a rebind; executeBindings later takes and clears the mask under the instance lock, reads
 * the model's three LiveData values for the dirty bits, re-registers observers on them and writes
 * only the affected views. Clicks on the root and on the close image are routed through
 * _internalCallbackOnClick to the model by source id.
 */
package com.gardenor.core.playerwrapper.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.gardenor.core.playerwrapper.BR;
import com.gardenor.core.playerwrapper.R;
import com.gardenor.core.playerwrapper.generated.callback.OnClickListener;

public class PlayerPostRollPreviewBindingImpl extends PlayerPostRollPreviewBinding implements OnClickListener.Listener {

    /**
     * No included layouts, and sViewsWithIds is null because every bound view is found through its
     * binding tag rather than by id.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    /**
     * mCallback3 (id 1) goes on the root and this one (id 2) on the close image; both are created
     * once in the constructor and attached on the first bind pass.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback4;

    public PlayerPostRollPreviewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects 5 tagged views, the root plus four children, into an array indexed
        // by binding tag.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private PlayerPostRollPreviewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 observed fields, matching the local field ids 0 to 2 used by
        // updateLiveDataRegistration and onFieldChange.
        super(bindingComponent, root, 3
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[1]
            );
        // The tags were only needed to find the views in mapBindings; clearing them leaves setTag
        // free for other use.
        this.closePostRollPreview.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.postRollTitle.setTag(null);
        this.postRollVideoTitle.setTag(null);
        this.thumb.setTag(null);
        // Stores this binding on the root so later lookups on that view return this instance.
        setRootTag(root);
        // listeners
        mCallback3 = new com.gardenor.core.playerwrapper.generated.callback.OnClickListener(this, 1);
        mCallback4 = new com.gardenor.core.playerwrapper.generated.callback.OnClickListener(this, 2);
        // Marks the one-time setup bit so the first executeBindings attaches the listeners and the
        // rounded background.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 alone refreshes everything, since each of the masks 0x19, 0x1a and 0x1c
                // includes it; assigning rather than or-ing is enough for that reason.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the all-ones starting value, means executeBindings still has
            // work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the vm variable is known here; any other id returns false so the caller can tell
        // the variable was not set.
        if (BR.vm == variableId) {
            setVm((com.gardenor.core.player.vm.PlayerVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(@Nullable com.gardenor.core.player.vm.PlayerVM Vm) {
        this.mVm = Vm;
        synchronized(this) {
            // Bit 3 (0x8) is in all three read masks, so a new model makes every LiveData be
            // fetched and registered again.
            mDirtyFlags |= 0x8L;
        }
        // Observers of this binding learn that BR.vm changed, and a rebind is requested afterwards
        // in every case.
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 preview title, 1 video
        // title, 2 thumbnail; any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeVmPostRollPreviewTitle((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeVmPostRollVideoTitle((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeVmPostRollThumb((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVmPostRollPreviewTitle(androidx.lifecycle.LiveData<java.lang.String> VmPostRollPreviewTitle, int fieldId) {
        // LiveData changes arrive with fieldId BR._all; other ids return false, which requests no
        // rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmPostRollVideoTitle(androidx.lifecycle.LiveData<java.lang.String> VmPostRollVideoTitle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmPostRollThumb(androidx.lifecycle.LiveData<java.lang.String> VmPostRollThumb, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the mask in one locked step means a change that arrives while
            // views are being written sets fresh bits and is picked up by the next pass instead of
            // being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String vmPostRollPreviewTitleGetValue = null;
        java.lang.String vmPostRollVideoTitleGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> vmPostRollPreviewTitle = null;
        androidx.lifecycle.LiveData<java.lang.String> vmPostRollThumb = null;
        java.lang.String vmPostRollThumbGetValue = null;
        com.gardenor.core.player.vm.PlayerVM vm = mVm;
        androidx.lifecycle.LiveData<java.lang.String> vmPostRollVideoTitle = null;

        // 0x1f is the union of all five bits; with none set, all model reads are skipped.
        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x19 = 0x10 | 0x8 | 0x1, so the preview title is read on the first pass, on a new
            // model, or on a change to its LiveData; for example setVm alone gives 0x8, and 0x8 &
            // 0x19 is nonzero.
            if ((dirtyFlags & 0x19L) != 0) {
                    if (vm != null) {
                        // read vm.postRollPreviewTitle
                        vmPostRollPreviewTitle = vm.getPostRollPreviewTitle();
                    }
                    // Called even when the model or its LiveData is null, so the observer left in
                    // slot 0 by an earlier model is dropped.
                    updateLiveDataRegistration(0, vmPostRollPreviewTitle);


                    // With no model or no LiveData the value stays null and the text view is given
                    // null text.
                    if (vmPostRollPreviewTitle != null) {
                        // read vm.postRollPreviewTitle.getValue()
                        vmPostRollPreviewTitleGetValue = vmPostRollPreviewTitle.getValue();
                    }
            }
            // 0x1a = 0x10 | 0x8 | 0x2, the same rule for the video title.
            if ((dirtyFlags & 0x1aL) != 0) {
                    if (vm != null) {
                        // read vm.postRollVideoTitle
                        vmPostRollVideoTitle = vm.getPostRollVideoTitle();
                    }
                    updateLiveDataRegistration(1, vmPostRollVideoTitle);


                    if (vmPostRollVideoTitle != null) {
                        // read vm.postRollVideoTitle.getValue()
                        vmPostRollVideoTitleGetValue = vmPostRollVideoTitle.getValue();
                    }
            }
            // 0x1c = 0x10 | 0x8 | 0x4, the same rule for the thumbnail.
            if ((dirtyFlags & 0x1cL) != 0) {
                    if (vm != null) {
                        // read vm.postRollThumb
                        vmPostRollThumb = vm.getPostRollThumb();
                    }
                    updateLiveDataRegistration(2, vmPostRollThumb);


                    if (vmPostRollThumb != null) {
                        // read vm.postRollThumb.getValue()
                        vmPostRollThumbGetValue = vmPostRollThumb.getValue();
                    }
            }
        }
        // Listeners and the background depend on nothing observed, so they are applied only on
        // passes started by invalidateAll.
        if ((dirtyFlags & 0x10L) != 0) {

            this.closePostRollPreview.setOnClickListener(mCallback4);
            this.mboundView0.setOnClickListener(mCallback3);
            // Passes the black_transparent colour and the player_widget_corner_radius dimension,
            // already in pixels, to backgroundRounded for the root view.
            com.gardenor.core.player.extension.ViewKt.backgroundRounded(this.mboundView0, ViewDataBinding.getColorFromResource(this.mboundView0, R.color.black_transparent), this.mboundView0.getResources().getDimension(R.dimen.player_widget_corner_radius));
        }
        if ((dirtyFlags & 0x19L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.postRollTitle, vmPostRollPreviewTitleGetValue);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.postRollVideoTitle, vmPostRollVideoTitleGetValue);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            // The thumbnail string, which may be null, is handed to image for the thumb view.
            com.gardenor.core.player.extension.ViewKt.image(this.thumb, vmPostRollThumbGetValue);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the id given to each listener in the constructor: 1 for the root, 2 for the
        // close image.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // vm
                com.gardenor.core.player.vm.PlayerVM vm = mVm;
                // vm != null
                boolean vmJavaLangObjectNull = false;



                // mVm is read once into a local so the check and the call use the same reference
                // even if setVm runs meanwhile; a click before any model is set does nothing.
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {




                    vm.onClickPostRollPreview();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // vm
                com.gardenor.core.player.vm.PlayerVM vm = mVm;
                // vm != null
                boolean vmJavaLangObjectNull = false;



                // Same local copy and null check as above, so tapping close with no model set is
                // ignored.
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {




                    vm.onClosePostRollPreview();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.postRollPreviewTitle
        flag 1 (0x2L): vm.postRollVideoTitle
        flag 2 (0x4L): vm.postRollThumb
        flag 3 (0x8L): vm
        flag 4 (0x10L): null
    flag mapping end*/
}
