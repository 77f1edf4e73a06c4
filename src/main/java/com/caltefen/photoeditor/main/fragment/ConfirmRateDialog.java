package com.caltefen.photoeditor.main.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.caltefen.photoeditor.R;

public class ConfirmRateDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        TextView tv = new TextView(getActivity());
        // Before API 23 there is no single-argument setTextAppearance and no Context.getColor, so
        // each branch falls back to the form that takes a Context or goes through Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv.setTextAppearance(android.R.style.TextAppearance_Medium);
        } else {
            tv.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv.setTextColor(getActivity().getColor(android.R.color.black));
        } else {
            tv.setTextColor(getActivity().getResources().getColor(android.R.color.black));
        }

        tv.setText(R.string.confirm_rate_dialog_massege);
        tv.setPadding(15, 15, 15, 15);

        builder.setView(tv)
                .setPositiveButton(android.R.string.ok, (dialog1, id) -> openPlayMarket());
        final AlertDialog dialog = builder.create();
        // getButton gives null until the dialog is shown, so the accent color can only be set from
        // this listener.
        dialog.setOnShowListener(d -> {
            dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.accent));
        });
        return dialog;
    }

    private void openPlayMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The id comes from getPackageName, so the link names this app's own listing.
        intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No application can open the store link on this device.
        }
    }

}
