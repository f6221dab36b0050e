/*
 * Binds the player screen: setVm or a whole-value LiveData change sets bits in mDirtyFlags and
 * requests a rebind. executeBindings then takes and clears the flags under lock, updates only the
 * views whose source changed and runs the three included bindings. Clicks go through numbered
 * callbacks into the vm as it stands at click time. Invalidation and the lifecycle owner are
 * passed down to the included bindings, so they rebind and observe together with this one.
 */
package com.gardenor.core.playerwrapper.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;

import com.gardenor.core.player.extension.ViewKt;
import com.gardenor.core.player.vm.PlayerVM;
import com.gardenor.core.playerwrapper.BR;
import com.gardenor.core.playerwrapper.R;
import com.gardenor.core.playerwrapper.generated.callback.OnClickListener;

/**
 * Binds a PlayerVM to the player_fragment layout and hands the same vm to its three included
 * layouts. Each observed LiveData owns one bit in mDirtyFlags (0 to 8), 0x200 is the vm and
 * 0x400 the full refresh.
 */
public class PlayerFragmentBindingImpl extends PlayerFragmentBinding implements OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(15);
        // The included layouts hang off the root view, slot 0, and land in slots 9, 10 and 11, in
        // the order of their names.
        sIncludes.setIncludes(0,
            new String[] {"player_controls", "player_post_roll_preview", "player_video_list"},
            new int[] {9, 10, 11},
            new int[] {R.layout.player_controls, R.layout.player_post_roll_preview, R.layout.player_video_list});
        sViewsWithIds = new android.util.SparseIntArray();
        // Views with an id and no expression take the slots after the bound ones.
        sViewsWithIds.put(R.id.player_container, 12);
        sViewsWithIds.put(R.id.cover_overlay, 13);
    }
    // listeners
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback2;
    @Nullable
    private final View.OnClickListener mCallback3;
    @Nullable
    private final View.OnClickListener mCallback4;
    @Nullable
    private final View.OnClickListener mCallback5;
    @Nullable
    private final View.OnClickListener mCallback6;

    public PlayerFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once into an array of 14 slots, 0 to 13, which the
        // private constructor casts into the view fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private PlayerFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 9 observed LiveData fields, local ids 0 to 8 in onFieldChange.
        super(bindingComponent, root, 9
            , (android.view.View) bindings[6]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.FrameLayout) bindings[12]
            , (PlayerControlsBinding) bindings[9]
            , (android.widget.TextView) bindings[7]
            , (PlayerPostRollPreviewBinding) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            , (PlayerVideoListBinding) bindings[11]
            );
        // Clears the binding tags the layout put on bound views once they have been mapped.
        this.clickOverlay.setTag(null);
        this.close.setTag(null);
        this.closeAd.setTag(null);
        this.closePip.setTag(null);
        this.mutedButton.setTag(null);
        this.playPause.setTag(null);
        // Registers the included binding as a child of this one.
        setContainedBinding(this.playerControls);
        this.position.setTag(null);
        setContainedBinding(this.postRollPreview);
        this.rootPlayerLayout.setTag(null);
        this.title.setTag(null);
        setContainedBinding(this.videoList);
        // Tags the root so the binding can later be found from its view.
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        // Each listener carries a source id that _internalCallbackOnClick switches on.
        mCallback2 = new OnClickListener(this, 2);
        mCallback3 = new OnClickListener(this, 3);
        mCallback4 = new OnClickListener(this, 4);
        mCallback5 = new OnClickListener(this, 5);
        mCallback6 = new OnClickListener(this, 6);
        // Leaves only the full-refresh bit, so the first pass sets every view and attaches the
        // listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than or-ing drops individual bits; the full-refresh bit alone
                // makes every section of executeBindings run.
                mDirtyFlags = 0x400L;
        }
        // Included layouts are invalidated too, so a full refresh reaches their views as well.
        playerControls.invalidateAll();
        postRollPreview.invalidateAll();
        videoList.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // Bits of this binding alone already mean pending work.
                return true;
            }
        }
        // An included layout with pending work also makes this binding pending.
        return playerControls.hasPendingBindings() || postRollPreview.hasPendingBindings() || videoList.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // vm is the only variable this layout declares.
        if (BR.vm == variableId) {
            setVm((PlayerVM) variable);
        }
        else {
            // Any other variable id is reported back as not set.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable PlayerVM Vm) {
        this.mVm = Vm;
        synchronized(this) {
            // The vm bit makes every LiveData section re-register on the new vm and re-read, and
            // hands the vm to two of the included bindings.
            mDirtyFlags |= 0x200L;
        }
        // Lets observers of the vm property on this binding know it changed.
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // The included bindings observe their own LiveData, so they need the same owner.
        super.setLifecycleOwner(lifecycleOwner);
        playerControls.setLifecycleOwner(lifecycleOwner);
        postRollPreview.setLifecycleOwner(lifecycleOwner);
        videoList.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot n sets bit 1 << n, for a whole-value change only.
        if (localFieldId >= 0 && localFieldId < 9 && fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        return false;
    }

    /**
     * Re-registers slot localFieldId on the given LiveData when its bit, the vm or the full
     * refresh is dirty, and returns its current value.
     */
    @Nullable
    private <T> T read(long dirtyFlags, int localFieldId, @Nullable LiveData<T> liveData) {
        // A null LiveData unregisters the slot, so with a null vm nothing is observed and the
        // views get null, or false after unboxing.
        updateLiveDataRegistration(localFieldId, liveData);
        return liveData != null ? liveData.getValue() : null;
    }

    private static boolean changed(long dirtyFlags, int localFieldId) {
        // E.g. slot 3 with dirtyFlags 0x200 gives 0x200 & (0x8 | 0x600) = 0x200, true; with
        // dirtyFlags 0x10 the result is 0, false.
        return (dirtyFlags & ((1L << localFieldId) | 0x600L)) != 0;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taken and cleared under the lock, so a change arriving during binding sets fresh bits
        // for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so every section of this pass works on the same vm.
        PlayerVM vm = mVm;

        if (changed(dirtyFlags, 0)) {
            String vmTitle = read(dirtyFlags, 0, vm != null ? vm.getTitle() : null);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, vmTitle);
        }
        if (changed(dirtyFlags, 1)) {
            // Title, close and play/pause and the controls show with the dedicated controls.
            Boolean vmDedicatedControlsVisibility = read(dirtyFlags, 1, vm != null ? vm.getDedicatedControlsVisibility() : null);
            // safeUnbox turns a null Boolean into false, so a missing value hides the views.
            boolean visible = safeUnbox(vmDedicatedControlsVisibility);
            ViewKt.toggleGone(this.title, visible);
            ViewKt.toggleGone(this.close, visible);
            ViewKt.toggleGone(this.playPause, visible);
            ViewKt.toggleGone(this.playerControls.getRoot(), visible);
        }
        // Both slots are read whenever either one changes, since the three visibilities depend on
        // both values.
        if (changed(dirtyFlags, 2) || changed(dirtyFlags, 7)) {
            Boolean vmPipMode = read(dirtyFlags, 2, vm != null ? vm.getPipMode() : null);
            Boolean vmIsAdPlaying = read(dirtyFlags, 7, vm != null ? vm.isAdPlaying() : null);
            // In pip mode an ad gets its own close button in place of the pip one.
            ViewKt.toggleGone(this.closePip, safeUnbox(vmPipMode) && !safeUnbox(vmIsAdPlaying));
            ViewKt.toggleGone(this.closeAd, safeUnbox(vmPipMode) && safeUnbox(vmIsAdPlaying));
            // The position shows in pip mode whether or not an ad is playing.
            ViewKt.toggleGone(this.position, safeUnbox(vmPipMode));
        }
        if (changed(dirtyFlags, 3)) {
            android.graphics.drawable.Drawable vmMutedIcon = read(dirtyFlags, 3, vm != null ? vm.getMutedIcon() : null);
            // A null drawable leaves the button empty.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mutedButton, vmMutedIcon);
        }
        if (changed(dirtyFlags, 4)) {
            Boolean vmEmbedMode = read(dirtyFlags, 4, vm != null ? vm.getEmbedMode() : null);
            // The mute button shows only in embed mode.
            ViewKt.toggleGone(this.mutedButton, safeUnbox(vmEmbedMode));
        }
        if (changed(dirtyFlags, 5)) {
            android.graphics.drawable.Drawable vmPlayIcon = read(dirtyFlags, 5, vm != null ? vm.getPlayIcon() : null);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.playPause, vmPlayIcon);
        }
        if (changed(dirtyFlags, 6)) {
            String vmFormattedPosition = read(dirtyFlags, 6, vm != null ? vm.getFormattedPosition() : null);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.position, vmFormattedPosition);
        }
        if (changed(dirtyFlags, 8)) {
            Boolean vmVideoListActivated = read(dirtyFlags, 8, vm != null ? vm.getVideoListActivated() : null);
            // Only the list's visibility is driven from here.
            ViewKt.toggleGone(this.videoList.getRoot(), safeUnbox(vmVideoListActivated));
        }
        if ((dirtyFlags & 0x400L) != 0) {
            // Listeners are attached only on a full refresh; they read mVm at click time.
            this.clickOverlay.setOnClickListener(mCallback1);
            this.close.setOnClickListener(mCallback2);
            this.closeAd.setOnClickListener(mCallback3);
            this.closePip.setOnClickListener(mCallback4);
            this.mutedButton.setOnClickListener(mCallback5);
            this.playPause.setOnClickListener(mCallback6);
        }
        // Set on a vm change or a full refresh, so the two included bindings always follow the
        // current vm.
        if ((dirtyFlags & 0x600L) != 0) {
            this.playerControls.setVm(vm);
            this.postRollPreview.setVm(vm);
        }
        // Each included binding runs its own pass after this one, with any vm just handed down.
        executeBindingsOn(playerControls);
        executeBindingsOn(postRollPreview);
        executeBindingsOn(videoList);
    }

    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Read at click time, so a click before any vm is set does nothing.
        PlayerVM vm = mVm;
        if (vm == null) {
            return;
        }
        switch(sourceId) {
            case 1:
                vm.onPlayerClick();
                break;
            case 2:
                vm.onCloseFull();
                break;
            case 3:
            // The ad close and the pip close both end pip mode.
            case 4:
                vm.onClosePip();
                break;
            case 5:
                vm.onMute();
                break;
            case 6:
                vm.onPlayPause();
                break;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.title
        flag 1 (0x2L): vm.dedicatedControlsVisibility
        flag 2 (0x4L): vm.pipMode
        flag 3 (0x8L): vm.mutedIcon
        flag 4 (0x10L): vm.embedMode
        flag 5 (0x20L): vm.playIcon
        flag 6 (0x40L): vm.formattedPosition
        flag 7 (0x80L): vm.isAdPlaying
        flag 8 (0x100L): vm.videoListActivated
        flag 9 (0x200L): vm
        flag 10 (0x400L): null
    flag mapping end*/
}
