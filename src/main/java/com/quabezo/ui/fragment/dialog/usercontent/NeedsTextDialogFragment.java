/*
 * Shows a warning dialog whose message is a string resource passed in through the arguments, with
 * an OK button that only closes it.
 */
package com.quabezo.ui.fragment.dialog.usercontent;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.quabezo.R;

public class NeedsTextDialogFragment extends DialogFragment {

    /**
     * The resource id goes into the arguments rather than a field, so the message survives the
     * fragment being recreated.
     */
    public static NeedsTextDialogFragment newInstance(@StringRes int warningText) {
        Bundle args = new Bundle();
        args.putInt("warningText", warningText);

        NeedsTextDialogFragment fragment = new NeedsTextDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setMessage(int) resolves the stored value as a string resource, so an id that is not a
        // string resource fails when the dialog is built.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.warning)
                .setMessage(getArguments().getInt("warningText"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
    }
}
