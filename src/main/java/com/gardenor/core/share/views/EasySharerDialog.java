/*
 * A share sheet shown as a plain dialog, built the same way as the bottom-sheet version. Each
 * lifecycle step is forwarded to an EasySharerDialogDelegate made from this fragment. getInstance
 * sets the given Bundle as arguments. onCreate gives the delegate the saved state and
 * EasySharerStyle.DIALOG, and onCreateView inflates easy_sharer_dialog through it.
 */
package com.gardenor.core.share.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.DialogFragment;
import com.gardenor.core.R;

/**
 * Share sheet shown as a dialog; the delegate lists the apps that can share the intent.
 */
public class EasySharerDialog extends DialogFragment implements IEasySharerDialog {

    /**
     * One delegate per fragment instance, created with the fragment so it can act on it.
     */
    private final EasySharerDialogDelegate mDelegate = new EasySharerDialogDelegate(this);

    public static EasySharerDialog getInstance(@NonNull final Bundle args) {
        final EasySharerDialog dialog = new EasySharerDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDelegate.onCreate(savedInstanceState, EasySharerStyle.DIALOG);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return mDelegate.onCreateView(inflater, container, savedInstanceState, R.layout.easy_sharer_dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        mDelegate.onStart();
    }

    @Override
    public void show(@NonNull final FragmentManager fragmentManager) {
        // Showing is left to the delegate, the same as in the bottom-sheet version.
        mDelegate.show(fragmentManager);
    }
}
