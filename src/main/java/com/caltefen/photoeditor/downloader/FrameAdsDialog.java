/*
 * Offers a download of frame or sticker resources in a dialog, then shows its progress and finally
 * a message. The positive button's tag holds the current state (banner, downloading, message), and
 * its click handler branches on that tag. Each state swaps a different child fragment into
 * R.id.banner_flo. newInstance registers the dialog as the downloader singleton's finish listener,
 * so onDownloadingFinish moves it into the message state. For users who are not premium, an
 * interstitial ad is prepared in onCreateDialog and shown on dismiss.
 */
package com.caltefen.photoeditor.downloader;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.ads.control.InterstitialWorker;
import com.caltefen.photoeditor.R;
import com.google.android.gms.ads.AdView;

public class FrameAdsDialog extends DialogFragment
		implements ResourcesDownloader.IDownloadingFinishListener
{

	/**
	 * Stored as the positive button's tag; the flow runs BANNER, then DOWNLOADING once the user
	 * accepts, then MESSAGE once the download finishes.
	 */
	private static final int BANNER_STATE = 1;
	private static final int DOWNLOADING_STATE = 2;
	private static final int MESSAGE_STATE = 3;

	private AdView adView;

	private Button positiveButton;
	private Button negativeButton;
	private View contentView;

	DisplayMetrics metrics       = new DisplayMetrics();
	InterstitialWorker mInterstitialWorkerUnit = null;
	private boolean isAccepted = false;
	/**
	 * Comma-separated IDs taken from the "backgrounds" argument, or from "stickers" when that is
	 * empty.
	 */
	private String  backgrounIds = null;

	public static FrameAdsDialog newInstance(Bundle arguments, boolean isPremium)
	{
		FrameAdsDialog fragment = new FrameAdsDialog();
		fragment.setArguments(arguments);

		// The downloader keeps a single listener, so the newest dialog created replaces any
		// earlier one; getInstance throws IllegalStateException if initializeInstance was not
		// called first.
		ResourcesDownloader.getInstance().setDownloadingFinishListener(fragment);
		// Read in onCreateDialog to decide whether an interstitial is prepared.
		fragment.isPremium = isPremium;
		return fragment;
	}



	public void loadContent()
	{
		View llo_popup    = getDialog().findViewById(R.id.bannerBtn);
	}
	/**
	 * Setup the user interface
	 *
	 * @param contentView Main content view
	 */
	private void setupUI(final View contentView)
	{
		//
		// Replace fragment
		//

		BannerFragment fragment = new BannerFragment();
		Bundle args = new Bundle();
		// A missing "pushTitle" gives the banner an empty title.
		args.putString("titleContent", getArguments().getString("pushTitle",""));
		fragment.setArguments(args);

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.banner_flo, fragment);

		transaction.addToBackStack(null);
		transaction.commit();

		backgrounIds = getArguments().getString("backgrounds","");

		// A missing or empty "backgrounds" switches to sticker mode; if both are empty, an empty
		// ID string reaches the downloader.
		if (backgrounIds.isEmpty())
		{
			backgrounIds = getArguments().getString("stickers","");
			isSticker = true;
		}

		positiveButton = contentView.findViewById(R.id.bannerBtn);
		// The initial state, which onConfigurationChanged checks before rebuilding the banner.
		positiveButton.setTag(BANNER_STATE);

		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				int action = (int)v.getTag();

				if (action == BANNER_STATE)
				{
					try
					{
						DownloadingProgressFragment fragment =
								new DownloadingProgressFragment();

						FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
						transaction.replace(R.id.banner_flo, fragment);

						transaction.addToBackStack(null);
						transaction.commit();

						//
						// Update button's params
						//

						negativeButton.setVisibility(View.GONE);
						positiveButton.setTag(DOWNLOADING_STATE);
						positiveButton.setText("Cancel");

						LinearLayout.LayoutParams params =
								(LinearLayout.LayoutParams)positiveButton.getLayoutParams();
						// With the skip button gone, weight 1.0 lets the lone Cancel button fill
						// the row.
						params.weight = 1.0f;
						positiveButton.setLayoutParams(params);

						// Back presses and outside touches can no longer dismiss the dialog
						// mid-download; only Cancel or the final OK closes it.
						setCancelable(false);

						// A missing "size" reads as 0 and a missing "domain" as null.
						int     size    = getArguments().getInt           ("size");
						String  domain  = getArguments().getString        ("domain");
						isAccepted = true;

						// Progress goes to the new fragment's informer, while completion goes to
						// this dialog through the listener set in newInstance.
						ResourcesDownloader.getInstance().downloadFrames(
								backgrounIds,
								size,domain,
								fragment.framesInformer, isSticker);
					}
					catch (Exception e)
					{
						// A failure here leaves the dialog in whatever state was reached before
						// the exception.
						e.printStackTrace();
					}
				}
				else
				if (action == DOWNLOADING_STATE)
				{
					// Cancel downloading and dismiss dialog
					ResourcesDownloader.getInstance().cancelDownloading();
					// dismiss also runs onDismiss, so a cancelled download still shows the
					// interstitial.
					dismiss();
				}
				else
				if (action == MESSAGE_STATE)
				{
					dismiss();
				}
			}
		});

		negativeButton = contentView.findViewById(R.id.skipBtn);

		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				isAccepted = false;
				dismiss();
			}
		});

		LinearLayout lo_adview = contentView.findViewById(R.id.lo_adview);
		// The ad container is kept hidden.
		lo_adview.setVisibility(View.GONE);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{


		contentView = inflater.inflate(R.layout.popup_banner, null);

		setupUI(contentView);

		return contentView;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
	{
		// Created before the dialog so the ad can be ready by the time the dialog is dismissed.
		if(!isPremium)
		{
			mInterstitialWorkerUnit=new InterstitialWorker(getActivity(),getString(R.string.admob_interstitial));
		}
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// These display metrics are used by onResume to stretch the dialog to the full screen
		// width.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return dialog;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// While the banner is shown, setupUI re-adds the banner fragment; during or after a
		// download the dialog keeps its state.
		if ((int) positiveButton.getTag() == BANNER_STATE)
		{
			// Re-runs the whole setup, re-adding the banner fragment and re-attaching both click
			// listeners.
			setupUI(contentView);

			// Update text on the buttons
			positiveButton.setText(getResources().getString(R.string.dnwld_frame_apply_btn));
			negativeButton.setText(getResources().getString(R.string.dnwld_frame_skip_btn));
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Shows the interstitial ad, if one was prepared, when the dialog is dismissed.
	 */
	@Override
	public void onDismiss(@NonNull DialogInterface dialog)
	{
		super.onDismiss(dialog);

		// Runs on every dismiss path: skip, cancel and OK.
		if(mInterstitialWorkerUnit!=null)
		mInterstitialWorkerUnit.show();
	}

	@Override
	public void onDestroy()
	{
		if ( adView != null )
			adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		if ( adView != null )
			adView.pause();

		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Set correct width
		getDialog().getWindow().setLayout(metrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);

		if ( adView != null )
			adView.resume();
	}

	@Override
	public void onDownloadingFinish()
	{
		// A dialog destroyed while the download ran, as when its activity is recreated, has no
		// screen left to update.
		if (!isAdded()) return;

		// Replace text on the button
		positiveButton.setText(getResources().getString(android.R.string.ok));
		// With this tag, the next click on the button only dismisses the dialog.
		positiveButton.setTag(MESSAGE_STATE);

		//
		// Replace fragment
		//

		DlgMsgFragment fragment = new DlgMsgFragment();

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.banner_flo, fragment);

		transaction.addToBackStack(null);
		// The callback can arrive after the activity saved its state, where commit() would throw
		// IllegalStateException.
		transaction.commitAllowingStateLoss();
	}

	private boolean	isPremium = false;
	private boolean isSticker = false;

}
