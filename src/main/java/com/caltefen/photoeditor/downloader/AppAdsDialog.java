/*
 * Runs an offer flow as a titleless dialog whose child fragments take turns in one container: a
 * start screen with an apply button and an app-link banner, then a progress screen, then a message
 * screen. The arguments bundle given to newInstance feeds every step, so it must hold the keys
 * read below. Pressing apply swaps in the progress screen, shows the cancel button, blocks back
 * and outside dismissal, and registers the dialog with the ResourcesDownloader singleton. When
 * that singleton calls onDownloadingFinish, the message screen replaces the progress screen and
 * the cancel button becomes a close button.
 */
package com.caltefen.photoeditor.downloader;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.caltefen.photoeditor.R;

public class AppAdsDialog extends DialogFragment implements ResourcesDownloader.IDownloadingFinishListener {

    public static final String PACKAGE_NAME = "packagename";

    private View contentView;
    /**
     * Gets no click handler here; the apply listener wires it to cancel, and onDownloadingFinish
     * rewires it to close.
     */
    Button cancelBtn;
//--------------------------------------------------------------------------------------------------------------------------------
//				METHODS
//--------------------------------------------------------------------------------------------------------------------------------
    public static AppAdsDialog newInstance(Bundle extras) {		
		// Arguments must be set before the dialog is shown, because onCreateView reads them
		// without a null check, so a null bundle fails there.
		AppAdsDialog dlg = new AppAdsDialog();
		dlg.setArguments(extras);
		return dlg;
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.app_ads_main_container, null);
        cancelBtn = contentView.findViewById(R.id.appads_cancel_frame_Btn);

        AppAdsStartFragment fr = AppAdsStartFragment.newInstance(getArguments().getString("backgroundText"), m_applyBtnListener, m_appAdsListener);
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.appads_main_contaner, fr);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

		return contentView;
	}
	
	private final View.OnClickListener m_applyBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
					DownloadingProgressFragment dpf = new DownloadingProgressFragment();
					FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
					fragmentTransaction.replace(R.id.appads_main_contaner, dpf);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();

                AppAdsDialog.this.cancelBtn  = contentView.findViewById(R.id.appads_cancel_frame_Btn);
                AppAdsDialog.this.cancelBtn.setVisibility(View.VISIBLE);
                // Cancel asks the shared downloader to stop, then closes the dialog.
                AppAdsDialog.this.cancelBtn.setOnClickListener(cancelView -> {
                    ResourcesDownloader.getInstance().cancelDownloading();
                    dismiss();
                });
                // From here only the cancel button can close the dialog, because back presses and
                // outside touches are ignored.
                AppAdsDialog.this.setCancelable(false);

                ResourcesDownloader.getInstance().setDownloadingFinishListener(AppAdsDialog.this);

					int size = getArguments().getInt("size");
		    		String domain = getArguments().getString("domain");
					String info = getArguments().getString("backgrounds","");
		}
		
	};
	
	
	
	private final View.OnClickListener m_appAdsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String appPack = getArguments().getString("pakege");
			Intent intent;	
			if(appPack.contains("://")){	
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appPack));
			}
			else{
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPack));							
			}		 					  
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// If no app can open the link, the click still closes the dialog.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No app on the device can open this link.
			}
			dismiss();
		}
		
	};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
    }

    @Override
    public void onDownloadingFinish() {

        // A dialog destroyed while the download ran, as when its activity is recreated, has no
        // screen left to update.
        if (!isAdded()) return;

        DlgMsgFragment dmf = new DlgMsgFragment();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.appads_main_contaner, dmf);
        fragmentTransaction.addToBackStack(null);
        // The finish callback can arrive after the activity has saved its state, where commit()
        // would throw IllegalStateException; with this call the transaction may instead be lost on
        // restore.
        fragmentTransaction.commitAllowingStateLoss();

        cancelBtn.setText("Close");
        // After finishing there is nothing left to cancel, so the button only dismisses.
        cancelBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dismiss();
            }
        });


    }
}
