/*
 * Dialog that offers a frame or collage pack announced by a push message and downloads it on
 * request. Its arguments, keyed by NotificationUtils constants, feed three screens swapped into
 * one child container: AppAdsStartFragment with the offer, DownloadingProgressFragment while
 * ResourcesDownloader works, and DlgMsgFragment once onDownloadingFinish arrives. The cancel
 * button is rebound at each stage, first to stop the download and later just to close. Dismissing
 * asks MainActivity to show its full-screen ad, so the host activity must be MainActivity.
 */
package com.caltefen.photoeditor.adv;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.caltefen.photoeditor.FCMImpl.NotificationUtils;
import com.caltefen.photoeditor.MainActivity;
import com.caltefen.photoeditor.R;
import com.caltefen.photoeditor_core.downloader.ResourcesDownloader;

public class AppAdsDialog extends DialogFragment implements ResourcesDownloader.IDownloadingFinishListener {

    public static final String PACKAGE_NAME = "packagename";

    Button cancelBtn;

    private View contentView;
    /**
     * Build the dialog through this factory, because the listeners below read getArguments and
     * expect the NotificationUtils keys in the bundle.
     */
    public static AppAdsDialog newInstance(Bundle args) {
        AppAdsDialog popup = new AppAdsDialog();
        popup.setArguments(args);
        return popup;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // Hide default title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.app_ads_main_container, null);

        cancelBtn = contentView.findViewById(R.id.appads_cancel_frame_Btn);

		// Each screen replaces the previous one in the same container and is added to the child
		// back stack.
		AppAdsStartFragment fragment = AppAdsStartFragment.newInstance(getArguments().getString(NotificationUtils.FRAME_TEXT_KEY), m_applyBtnListener, m_appAdsListener);

		FragmentManager childFragMan = getChildFragmentManager();
		FragmentTransaction childFragTrans = childFragMan.beginTransaction();
        
        childFragTrans.replace(R.id.appads_main_contaner, fragment);
        childFragTrans.addToBackStack(null);
        childFragTrans.commit();

        return contentView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ((MainActivity) getActivity()).showFullAD();
    }

    private View.OnClickListener m_appAdsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String pkgName = getArguments().getString(NotificationUtils.PACKAGE_NAME_KEY);
            Intent intent = null;
            if ( pkgName.contains("://") ){
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse( pkgName ) );
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ pkgName ) );
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                // When no app can open the link, nothing opens, and the dialog still closes below.
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app on the device can open this link.
            }
            dismiss();
        }
    };

    private View.OnClickListener m_applyBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DownloadingProgressFragment fragment = new DownloadingProgressFragment();
            FragmentManager childFragMan = getChildFragmentManager();
            FragmentTransaction childFragTrans = childFragMan.beginTransaction();
            childFragTrans.replace(R.id.appads_main_contaner, fragment);
            childFragTrans.addToBackStack(null);
            childFragTrans.commit();

            // Looks the button up again in the dialog's view and turns it into a cancel control
            // that stops the download before closing.
            cancelBtn = contentView.findViewById(R.id.appads_cancel_frame_Btn);
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResourcesDownloader.getInstance().cancelDownloading();
                    dismiss();
                }
            });
            // Back presses and outside taps no longer dismiss the dialog, so this button is the
            // only way out during the download.
            setCancelable(false);

            // Registers for the finish callback before the download starts.
            ResourcesDownloader.getInstance().setDownloadingFinishListener(AppAdsDialog.this);
            // The int stored under SIZE_KEY is passed as the resource version.
            int resorceVersion = getArguments().getInt(NotificationUtils.SIZE_KEY);
            String domain = getArguments().getString(NotificationUtils.DOMAIN_KEY);
            String frames = getArguments().getString(NotificationUtils.FRAMES_KEY, "");
            // An empty or missing frames string means a collage pack. Progress goes to the
            // progress fragment's informer for the chosen kind.
            if (frames.isEmpty()) {
                String collages = getArguments().getString(NotificationUtils.COLLAGES_KEY);
                ResourcesDownloader.getInstance().downloadCollages(collages, resorceVersion, domain, fragment.collagesInformer);
            } else {
                ResourcesDownloader.getInstance().downloadFrames(frames, resorceVersion, domain, fragment.framesInformer);
            }
        }
    };

    @Override
    public void onDownloadingFinish() {
        // A dialog destroyed while the download ran, as when its activity is recreated, has no
        // screen left to update.
        if (!isAdded()) return;

        DlgMsgFragment fragment = new DlgMsgFragment();
        FragmentManager childFragMan = getChildFragmentManager();
        FragmentTransaction childFragTrans = childFragMan.beginTransaction();
        childFragTrans.replace(R.id.appads_main_contaner, fragment);
        childFragTrans.addToBackStack(null);
        // Allows state loss because the callback can arrive after the activity has saved its
        // state.
        childFragTrans.commitAllowingStateLoss();

        // From here the button only closes the dialog, since the download has ended.
        cancelBtn.setText("Close");
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
