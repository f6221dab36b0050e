/*
 * Keeps one row of the video list in step with a VideoCellVM by mapping each change to a dirty bit
 * and redrawing only the views that bit covers. setVm, invalidateAll and onFieldChange set bits
 * under the lock and ask for a rebind; executeBindings later takes and clears all bits at once,
 * then reads each LiveData, re-registers it in its slot so later emissions come back through
 * onFieldChange, and hands the value to a view helper. A null vm or null LiveData yields null
 * values, so the views are cleared rather than skipped.
 */
package com.gardenor.core.playerwrapper.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.gardenor.core.player.extension.ViewKt;
import com.gardenor.core.player.vm.VideoCellVM;
import com.gardenor.core.playerwrapper.BR;

/**
 * Binds a VideoCellVM to one row: thumbnail, title, duration, the sponsored label and the row
 * background (selected or not). Each observed LiveData owns one bit (0 to 4), 0x20 is the vm
 * and 0x40 the full refresh.
 */
public class VideoListItemBindingImpl extends VideoListItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.view.ViewGroup mboundView0;

    public VideoListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects five views: index 0 is the root ViewGroup, 1 the thumbnail, 2 the
        // title, 3 the duration and 4 the sponsored label, matching the casts in the private
        // constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private VideoListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 5
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // Clearing the tags removes the binding markers the layout put on these views once they
        // have been mapped.
        this.duration.setTag(null);
        this.mboundView0 = (android.view.ViewGroup) bindings[0];
        this.mboundView0.setTag(null);
        this.sponsored.setTag(null);
        this.thumbnail.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // Sets the full refresh bit so the first executeBindings fills every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // An assignment rather than an OR is enough, because bit 0x40 is part of every
                // mask in executeBindings and so alone forces all five views to refresh.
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
        if (BR.vm == variableId) {
            setVm((VideoCellVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable VideoCellVM Vm) {
        this.mVm = Vm;
        synchronized(this) {
            // Bit 0x20 is also part of every mask, since a new vm brings new LiveData objects for
            // all five slots.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only whole-value changes of slots 0 to 4 mark a bit; for example a new title emission in
        // slot 1 sets 1 << 1 = 0x2, which matches only the 0x62 mask and so refreshes just the
        // title, and returning true makes the framework schedule the rebind.
        if (localFieldId >= 0 && localFieldId < 5 && fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the lock means a change arriving during this pass sets
            // fresh bits and gets its own pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        VideoCellVM vm = mVm;

        if ((dirtyFlags & 0x61L) != 0) {
            androidx.lifecycle.LiveData<String> vmThumbnail = vm != null ? vm.getThumbnail() : null;
            // Registering a null LiveData drops the slot's previous observer, so a replaced vm
            // stops driving the row.
            updateLiveDataRegistration(0, vmThumbnail);
            ViewKt.image(this.thumbnail, vmThumbnail != null ? vmThumbnail.getValue() : null);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            androidx.lifecycle.LiveData<String> vmTitle = vm != null ? vm.getTitle() : null;
            updateLiveDataRegistration(1, vmTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, vmTitle != null ? vmTitle.getValue() : null);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            androidx.lifecycle.LiveData<String> vmDuration = vm != null ? vm.getDuration() : null;
            updateLiveDataRegistration(2, vmDuration);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.duration, vmDuration != null ? vmDuration.getValue() : null);
        }
        if ((dirtyFlags & 0x68L) != 0) {
            androidx.lifecycle.LiveData<Boolean> vmIsSponsored = vm != null ? vm.isSponsored() : null;
            updateLiveDataRegistration(3, vmIsSponsored);
            // safeUnbox turns a missing or null value into false before the sponsored label's
            // visibility is set.
            ViewKt.toggleGone(this.sponsored, safeUnbox(vmIsSponsored != null ? vmIsSponsored.getValue() : null));
        }
        if ((dirtyFlags & 0x70L) != 0) {
            androidx.lifecycle.LiveData<Integer> vmBackgroundColor = vm != null ? vm.getBackgroundColor() : null;
            updateLiveDataRegistration(4, vmBackgroundColor);
            // With no vm or no emitted value, the background helper receives null instead of a
            // resolved color.
            Integer colorRes = vmBackgroundColor != null ? vmBackgroundColor.getValue() : null;
            // The vm emits a color resource id; the row gets the resolved color.
            ViewKt.backgroundColor(this.mboundView0, colorRes != null ? getColorFromResource(this.mboundView0, colorRes) : null);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.thumbnail
        flag 1 (0x2L): vm.title
        flag 2 (0x4L): vm.duration
        flag 3 (0x8L): vm.isSponsored
        flag 4 (0x10L): vm.backgroundColor
        flag 5 (0x20L): vm
        flag 6 (0x40L): null
    flag mapping end*/
}
