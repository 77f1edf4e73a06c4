/*
 * Retained dialog fragment showing an indeterminate progress spinner with the processing message
 * while a server filter runs.
 */
package com.caltefen.photoeditor_core.filters.serversfilters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.caltefen.photoeditor_core.R;

public class ProcessingDialog extends DialogFragment {

    private DialogCanceled mCancelListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        // Back presses and outside taps cannot close the dialog; it goes away only when dismissed
        // in code.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.msg_servfilter_processing));
        return progressDialog;
    }

    @Override
    final public void onDestroyView() {
        Dialog dialog = this.getDialog();
        // For a retained fragment, clearing the dismiss message stops the dialog's teardown during
        // a configuration change from dismissing the fragment, so the dialog comes back
        // afterwards.
        if(null!=dialog && this.getRetainInstance())
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }

    public void setOnCancelListener(DialogCanceled listener) {
        mCancelListener = listener;
    }
}
