/*
 * Confirmation dialog for cancelling a download. Yes passes the BeanInfo stored in the arguments
 * to DownloadHelper.cancelDownload and then dismisses the dialog. No only dismisses it.
 */
package com.quabezo.ui.fragment.premium;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;

import download.DownloadHelper;

public class CancelDownloadDialogFragment extends DialogFragment {

    public static CancelDownloadDialogFragment newInstance(JVBean.BeanInfo beanInfo, String from) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("beanInfo", beanInfo);
        arguments.putString("From", from);
        CancelDownloadDialogFragment fragment = new CancelDownloadDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new AlertDialog.Builder(getContext())
                .setMessage(R.string.cancel_popup)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The BeanInfo is read from the arguments at click time rather than kept
                        // in a field. Arguments survive the fragment being recreated, so the
                        // button still works after that happens.
                        DownloadHelper.cancelDownload(requireContext(), (JVBean.BeanInfo) getArguments().getParcelable("beanInfo"));
                        dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                    }
                })
                .create();
    }
}
