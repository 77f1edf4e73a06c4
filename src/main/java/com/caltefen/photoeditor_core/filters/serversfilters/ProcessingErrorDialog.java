package com.caltefen.photoeditor_core.filters.serversfilters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Tells that the server processing failed; cancelling it is reported to the listener.
 */
public class ProcessingErrorDialog extends DialogFragment {

    private DialogInterface.OnCancelListener mCancelListener;

    /** Kept in the arguments, so a dialog that the system recreates shows it too. */
    public void setErrorMsg(String msg) {
        Bundle args = new Bundle();
        args.putString("msg", msg);
        setArguments(args);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mCancelListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("msg"))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (mCancelListener != null)
            mCancelListener.onCancel(dialog);
    }
}
