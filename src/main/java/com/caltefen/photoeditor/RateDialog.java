/*
 * A star-rating dialog whose apply button stays disabled and grey until a rating above zero is
 * chosen. Applying with 4 or more stars opens ConfirmRateDialog, and a lower rating opens
 * FeedbackActivity. Either way it writes IS_RATED_VALUE under SHOW_COUNTER in the default shared
 * preferences. The dialog buttons are captured only when the dialog is shown, and onRatingChanged
 * depends on that capture.
 */
package com.caltefen.photoeditor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

public class RateDialog extends DialogFragment implements RatingBar.OnRatingBarChangeListener {
    /**
     * A rating of 4.0 or more counts as high: 4.0 goes to the confirm dialog, 3.5 goes to
     * feedback.
     */
    private static final float GPLAY_MIN_STARS_COUNT = 4;
    public static final String SHOW_COUNTER = "rate_count";
    /**
     * Stored under SHOW_COUNTER once the user has applied a rating, replacing whatever counter
     * value was there.
     */
    public static final int IS_RATED_VALUE = -1;

    private float m_clickedStar = 0.0f;

    private Button button_p;
    private Button button_n;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();


        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.rate_dialog_view, null);

        RatingBar ratingbar = view.findViewById(R.id.rating_bar);
        ratingbar.setOnRatingBarChangeListener(this);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view)
                .setPositiveButton(R.string.ratedlg_apply_btn, (dialog, id) -> onApplyClicked(dialog, id))
                .setNegativeButton(R.string.ratedlg_cancel_btn, (dialog, id) -> {
            });

        AlertDialog dialog = builder.create();

        dialog.setOnShowListener(dialogInterface -> onDialogShown(dialog, dialogInterface));

        return dialog;
    }

    /**
     * AlertDialog buttons exist only after the dialog is shown, so they are fetched in the
     * OnShowListener rather than in onCreateDialog.
     */
    private void onDialogShown(Dialog dialog, DialogInterface dialogInterface) {
        AlertDialog ad = (AlertDialog) dialog;
        button_p = ad.getButton(DialogInterface.BUTTON_POSITIVE);
        button_p.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.darker_gray));
        button_p.setEnabled(false);

        button_n = ad.getButton(DialogInterface.BUTTON_NEGATIVE);
        button_n.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.darker_gray));
    }


    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        m_clickedStar = rating;
        // A rating event that arrives before the buttons are captured closes the dialog instead of
        // trying to enable a missing button.
        if (button_p == null) {
            dismiss();
            return;
        }
        // Once enabled, the apply button stays enabled even if the rating later drops back to 0.
        if(m_clickedStar > 0){
            button_p.setTextColor(ContextCompat.getColor(getActivity(), R.color.accent));
            button_p.setEnabled(true);
        }

    }

    private void onApplyClicked(DialogInterface dialog, int id) {
        if (m_clickedStar >= GPLAY_MIN_STARS_COUNT) {
            showConfirmDialog();
        } else {
            Intent intent = new Intent(getActivity(), FeedbackActivity.class);
            startActivity(intent);
        }

        // This runs after both branches, so a low rating sent to feedback is also recorded as
        // rated.
        onRated();
    }

    private void showConfirmDialog() {
        ConfirmRateDialog dialog = new ConfirmRateDialog();
        dialog.show(getActivity().getSupportFragmentManager(), "ConfirmDialogFragment");
    }

    private void onRated() {
        // apply() writes asynchronously, so the dialog is not held up by the disk write.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putInt(SHOW_COUNTER, IS_RATED_VALUE).apply();
    }

}
