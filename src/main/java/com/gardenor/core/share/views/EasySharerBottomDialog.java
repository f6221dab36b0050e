/*
 * A share sheet shown as a bottom sheet. It forwards each lifecycle step to an
 * EasySharerDialogDelegate built from this fragment, so this class only picks the bottom-sheet
 * style and layout. getInstance stores the given Bundle as the fragment arguments. onCreate passes
 * the saved state and EasySharerStyle.BOTTOM_SHEET to the delegate, onCreateView inflates
 * easy_sharer_bottom_dialog through it, and onStart runs after the superclass start.
 */
package com.gardenor.core.share.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.gardenor.core.R;

/**
 * Share sheet shown as a bottom sheet; the delegate lists the apps that can share the intent.
 */
public class EasySharerBottomDialog extends BottomSheetDialogFragment implements IEasySharerDialog {

    /**
     * Built once per fragment instance from the fragment itself; every override below hands its
     * work to it.
     */
    private final EasySharerDialogDelegate mDelegate = new EasySharerDialogDelegate(this);

    public static EasySharerBottomDialog getInstance(@NonNull final Bundle args) {
        final EasySharerBottomDialog dialog = new EasySharerBottomDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDelegate.onCreate(savedInstanceState, EasySharerStyle.BOTTOM_SHEET);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return mDelegate.onCreateView(inflater, container, savedInstanceState, R.layout.easy_sharer_bottom_dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        mDelegate.onStart();
    }

    @Override
    public void show(@NonNull final FragmentManager fragmentManager) {
        // The IEasySharerDialog entry point goes through the delegate rather than calling the
        // fragment's own show directly.
        mDelegate.show(fragmentManager);
    }
}
