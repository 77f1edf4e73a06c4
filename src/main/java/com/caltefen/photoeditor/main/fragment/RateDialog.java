/*
 * Shows a star rating bar whose Apply button starts disabled and is enabled once a rating above
 * zero is picked. Apply opens the store confirmation dialog for high ratings and FeedbackActivity
 * for the rest, then marks the app as rated in shared preferences. Each rating change is logged as
 * an analytics event named after the whole-star count. Cancel only calls the optional listener.
 * The button fields are filled in the show listener and read in onRatingChanged, so a rating
 * change that comes before they are set dismisses the dialog instead.
 */
package com.caltefen.photoeditor.main.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.caltefen.photoeditor.R;
import com.caltefen.photoeditor.FeedbackActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

public class RateDialog extends DialogFragment implements RatingBar.OnRatingBarChangeListener {
    public static final String SHOW_TIME = "show_time";
    public final static String SHOW_COUNTER = "rate_count";
    public final static String SHOW_COUNTER_MAIN = "rate_count_main";
    /**
     * Written under SHOW_COUNTER_MAIN once a rating is applied, replacing whatever count was stored
     * there; MainActivity asks no more once it reads it.
     */
    public final static int IS_RATED_VALUE = -1;
    /**
     * Ratings at or above this go to the store: 4 or 5 stars do, 3.5 goes to feedback.
     */
    private static final float GPLAY_MIN_STARS_COUNT = 4f;

    /**
     * Last rating reported by the bar; stays 0 until the bar reports a change.
     */
    private float m_clickedStar = 0;
    private FirebaseAnalytics analytics;
    private Button button_p;
    private Button button_n;
    /**
     * Optional; when null, Cancel just closes the dialog.
     */
    private RatingListener listener;

    public interface RatingListener {
        void goHome();
    }

    public void setListener(RatingListener listener) {
        this.listener = listener;
    }

    private void onRated() {
        // The preferences file is named by the app_name string, so code reading the rated flag
        // must open the same name.
        SharedPreferences pr = getContext().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        pr.edit().putInt(SHOW_COUNTER_MAIN, IS_RATED_VALUE).apply();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.rate_dialog_view, null);
        RatingBar ratingBar = v.findViewById(R.id.rating_bar);
        ratingBar.setOnRatingBarChangeListener(this);
        builder.setView(v)
                // Add action buttons
                .setPositiveButton(R.string.ratedlg_apply_btn, (dialog, id) -> {
                    // Example: 4.5 stars opens ConfirmRateDialog and 3 stars opens
                    // FeedbackActivity; in both cases onRated runs afterwards.
                    if (m_clickedStar >= GPLAY_MIN_STARS_COUNT) {
                        showConfirmDialog();
                    } else {
                        startActivity(new Intent(getActivity(), FeedbackActivity.class));
                    }
                    onRated();
                })
                .setNegativeButton(R.string.ratedlg_cancel_btn, (dialog, id) -> {
                    if (listener != null) {
                        listener.goHome();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> {
            // Buttons exist only after show, so these fields stay null before then, which
            // onRatingChanged checks.
            button_p = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button_p.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.darker_gray));
            button_p.setEnabled(false);
            button_n = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            button_n.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.darker_gray));
        });
        // sendEvent uses this field on every rating change.
        analytics = FirebaseAnalytics.getInstance(getContext());
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // The cast truncates, so 3.5 stars is logged as rated_app_3.
        sendEvent(String.valueOf((int) rating));
        m_clickedStar = rating;
        if (button_p == null) {
            dismiss();
            return;
        }
        // A rating of 0 leaves the button as it is; nothing here disables it again.
        if (m_clickedStar > 0) {
            button_p.setTextColor(ContextCompat.getColor(getActivity(), R.color.accent));
            button_p.setEnabled(true);
        }
    }

    private void showConfirmDialog() {
        // Shown through the activity's fragment manager as its own fragment, not as a child of
        // this dialog.
        new ConfirmRateDialog().show(getActivity().getSupportFragmentManager(), "ConfirmDialogFragment");

    }

    private void sendEvent(String ratedValue) {
        Log.d("analytics", "rated_app_" + ratedValue);
        analytics.logEvent("rated_app_" + ratedValue, null);
    }
}
