/*
 * Shows a fixed edit-timeout message under the edit title, with a single OK button that closes the
 * dialog.
 */
package com.quabezo.ui.fragment.dialog.usercontent;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.quabezo.R;

public class EditTimeoutDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Takes no arguments, so the default constructor is enough to show it.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.edit)
                .setMessage(R.string.edit_timeout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
    }
}
