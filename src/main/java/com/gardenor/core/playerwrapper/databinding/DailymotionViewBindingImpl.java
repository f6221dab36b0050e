/*
 * The concrete binding for a layout that has no variables and no observable fields, so a single
 * dirty bit is all it tracks. The public constructor maps one view from the root and passes it to
 * the parent as the player. invalidateAll sets the bit and requests a rebind. executeBindings
 * clears the bit without writing to any view, so a rebind here only resets the pending state.
 */
package com.gardenor.core.playerwrapper.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dailymotion.android.player.sdk.PlayerWebView;

public class DailymotionViewBindingImpl extends DailymotionViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    /**
     * It starts at -1 (all bits set), so hasPendingBindings reports true from the moment the
     * object is constructed.
     */
    private long mDirtyFlags = -1L;

    public DailymotionViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The argument 1 is the number of views to map from the root; mapBindings places the
        // PlayerWebView at index 0.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private DailymotionViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (PlayerWebView) bindings[0]);
        // The tag is cleared once mapBindings has read it, so the view no longer holds the
        // layout's binding tag.
        this.player.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // It returns true for every variableId, even though no variable exists to store, so a
        // caller is never told that an id was rejected.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
