/*
 * Dialog that offers to download a frame or collage pack. It swaps a banner page, then a progress
 * page, then a message page into banner_flo. The positive button's tag holds the current state and
 * decides what a click does: start the download, cancel it and close, or just close. newInstance
 * registers the dialog so that onDownloadingFinish moves it to the message page. When the dialog
 * is dismissed, non-premium users get an interstitial ad, and when it is destroyed the user's
 * choice is logged.
 */
package com.caltefen.photoeditor.adv;

import android.annotation.SuppressLint;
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.caltefen.photoeditor.R;
import com.caltefen.photoeditor_core.Logs;
import com.caltefen.photoeditor_core.downloader.ResourcesDownloader;
import com.google.android.gms.ads.AdView;

@SuppressLint("ValidFragment")
public class FrameAdsDialog extends DialogFragment implements ResourcesDownloader.IDownloadingFinishListener
{
    private Button positiveButton;
    private Button negativeButton;

    /**
     * Filled from the default display in onCreateDialog; onResume then stretches the dialog to the
     * full screen width with it.
     */
    DisplayMetrics metrics = new DisplayMetrics();

    /**
     * Stays null for premium users, so onDismiss then shows no ad.
     */
    InterstitialWorker mInterstitialWorkerUnit = null;

    /**
     * Becomes true only when a download is started and false again on skip; onDestroy logs the
     * negation as "declined".
     */
    private boolean isAccepted = false;

    private String mFrameId = null;

    /**
     * These state values are stored as the positive button's tag; the click handler and
     * onConfigurationChanged read it back.
     */
    private static final int BANNER_STATE = 1;
    private static final int DOWNLOADING_STATE = 2;
    private static final int MESSAGE_STATE = 3;

    private View contentView;
    private AdView adView;
    private boolean isPremium = false;

    /**
     * Sets isPremium before the framework calls onCreateDialog, which reads it. The dialog is
     * registered for download-finish callbacks from the moment it is created.
     */
    public static FrameAdsDialog newInstance(Bundle args, boolean isFullV)
    {
        FrameAdsDialog dlg = new FrameAdsDialog();
        dlg.setArguments(args);
        ResourcesDownloader.getInstance().setDownloadingFinishListener(dlg);
        dlg.isPremium = isFullV;

        return dlg;
    }

    /**
     * Called from onCreateView and again from onConfigurationChanged on the same view. Each call
     * puts in a fresh banner, re-reads the id, resets the positive button to BANNER_STATE and
     * rewires both buttons.
     */
    private void setupUI(View v)
    {
        BannerFragment bannerFragment = new BannerFragment();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.banner_flo, bannerFragment);
        transaction.addToBackStack(null);
        transaction.commit();

        // The "frames" argument wins when it is non-empty, otherwise "collages" is used. For
        // example, arguments holding only collages "c1" give mFrameId "c1".
        String frameId = getArguments().getString("frames", "");
        if(frameId.isEmpty())
            frameId = getArguments().getString("collages");

        mFrameId = frameId;

        positiveButton = (Button)v.findViewById(R.id.bannerBtn);
        positiveButton.setTag(BANNER_STATE);
        positiveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tag is always set before the listener is attached, so the cast finds an
                // Integer.
                int state = (Integer)v.getTag();
                switch (state)
                {
                    case BANNER_STATE:
                    {
                        try
                        {
                            DownloadingProgressFragment downloadingFragment = new DownloadingProgressFragment();
                            FragmentManager fragmentManager = getChildFragmentManager();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.replace(R.id.banner_flo, downloadingFragment);
                            transaction.addToBackStack(null);
                            transaction.commit();

                            // While downloading, the skip button is hidden and the positive button
                            // becomes a full-width Cancel. setCancelable(false) blocks back and
                            // outside taps, so Cancel is the only way out.
                            negativeButton.setVisibility(View.GONE);
                            positiveButton.setTag(DOWNLOADING_STATE);
                            positiveButton.setText("Cancel");
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)positiveButton.getLayoutParams();
                            params.weight = 1.f;
                            positiveButton.setLayoutParams(params);

                            setCancelable(false);

                            // The "size" and "domain" arguments are passed through to the
                            // downloader; a missing "size" reads as 0.
                            int size = getArguments().getInt("size");
                            String domain = getArguments().getString("domain");
                            isAccepted = true;
                            // No frame id in the arguments means the dialog was opened for collages
                            if (getArguments().getString("frames", "").isEmpty())
                            {
                                ResourcesDownloader.getInstance().downloadCollages(mFrameId, size, domain, downloadingFragment.collagesInformer);
                            }
                            else
                            {
                                ResourcesDownloader.getInstance().downloadFrames(mFrameId, size, domain, downloadingFragment.framesInformer);
                            }
                        }
                        catch (Exception e)
                        {
                            // A failure is only printed; the button and page changes above have
                            // already been made.
                            e.printStackTrace();
                        }
                    }
                    break;

                    case DOWNLOADING_STATE:
                    {
                        ResourcesDownloader.getInstance().cancelDownloading();
                    }
                    // falls through: a cancelled download also closes the dialog
                    case MESSAGE_STATE:
                    {
                        dismiss();
                    }
                    break;

                    default:
                        break;
                }
            }
        });

        // Skipping records that the user declined and closes the dialog, which in turn triggers
        // the interstitial in onDismiss.
        negativeButton = (Button)v.findViewById(R.id.skipBtn);
        negativeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isAccepted = false;
                dismiss();
            }
        });

        // The in-dialog ad layout is always hidden.
        LinearLayout adViewLay = (LinearLayout)v.findViewById(R.id.lo_adview);
        adViewLay.setVisibility(View.GONE);
    }

    public void loadContent()
    {
        getDialog().findViewById(R.id.bannerBtn);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // While the banner is shown, re-runs setupUI on the same view. This puts a fresh banner in
        // banner_flo and keeps the positive button in BANNER_STATE, and the labels are then
        // reloaded for the new configuration.
        if ((Integer)positiveButton.getTag() == BANNER_STATE)
        {
            setupUI(contentView);
            positiveButton.setText(getResources().getString(R.string.dnwld_frame_apply_btn));
            negativeButton.setText(getResources().getString(R.string.dnwld_frame_skip_btn));
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The worker starts loading an interstitial at once, so an ad can be ready by the time the
        // dialog is dismissed.
        if(!isPremium)
            mInterstitialWorkerUnit = new InterstitialWorker(getActivity(), "ca-app-pub-0000000000000000/0000000000");

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Kept in contentView so that onConfigurationChanged can run setupUI on the same view
        // again.
        contentView = inflater.inflate(R.layout.popup_banner, null);
        setupUI(contentView);

        return contentView;
    }

    @Override
    public void onDestroy()
    {
        // Logs true when the user skipped, or closed the dialog without ever starting a download.
        Logs.getInstance().framePushDialog(!isAccepted, String.valueOf(mFrameId));

        if (adView != null)
        {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        // If no ad has loaded yet, show() records the request, and the ad still appears if it
        // loads within 2 seconds.
        if(mInterstitialWorkerUnit != null)
        {
            mInterstitialWorkerUnit.show();
        }
    }

    @Override
    public void onDownloadingFinish()
    {
        // A dialog destroyed while the download ran, as when its activity is recreated, has no
        // screen left to update.
        if (!isAdded()) return;

        // Moves to MESSAGE_STATE, so the next click only dismisses the dialog.
        positiveButton.setText(getResources().getString(android.R.string.ok));
        positiveButton.setTag(MESSAGE_STATE);

        DlgMsgFragment downloadingFragment = new DlgMsgFragment();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.banner_flo, downloadingFragment);
        transaction.addToBackStack(null);
        // The finish callback can arrive after the dialog's state was saved, where a plain commit
        // would throw.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onPause()
    {
        if (adView != null)
        {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The width comes from the metrics captured in onCreateDialog; the height wraps the
        // content.
        getDialog().getWindow().setLayout(metrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (adView != null)
        {
            adView.resume();
        }
    }
}
