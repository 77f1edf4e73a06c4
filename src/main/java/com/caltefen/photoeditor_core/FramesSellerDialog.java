package com.caltefen.photoeditor_core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Dialog offering frames for purchase. Both button choices are forwarded to the host activity.
 */
public class FramesSellerDialog extends DialogFragment {
	
	/* The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks.
	 * Each method passes the DialogFragment in case the host needs to query it.
	 */
	public interface NoticeDialogListener {
			public void onDialogPositiveClick(DialogFragment dialog);
			public void onDialogNegativeClick(DialogFragment dialog);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity delivers the button events
		m_listener = (NoticeDialogListener) activity;
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.frame_seller_text)
        .setTitle(R.string.frame_seller_caption);
        // Add the buttons
        builder.setNegativeButton(R.string.frame_seller_cancel_btn_txt, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) {
        		// Send the negative button event back to the host activity
        		m_listener.onDialogNegativeClick(FramesSellerDialog.this);
        	}
        });
        builder.setPositiveButton(R.string.frame_seller_buy_btn_txt, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) {
        		// Send the positive button event back to the host activity
        		m_listener.onDialogPositiveClick(FramesSellerDialog.this);
        	}
        });
		// Create the AlertDialog object and return it
		return builder.create();
	}
	
    // Use this instance of the interface to deliver action events
    NoticeDialogListener m_listener;

}
