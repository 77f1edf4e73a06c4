/*
 * First screen of the offer dialog: it shows the description, a button that starts the download,
 * and the images cached by the notification task. The description and both listeners are kept in
 * plain fields set by newInstance, not in arguments, so they are present only when the fragment is
 * built through that factory. Images are read from the app's external pictures folder under
 * NotificationUtils' file names and loaded with Glide, each only when its file exists and is not
 * empty.
 */
package com.caltefen.photoeditor.adv;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caltefen.photoeditor.FCMImpl.NotificationUtils;
import com.caltefen.photoeditor.R;

import java.io.File;

public class AppAdsStartFragment extends Fragment {

    private String m_descr;
    private View.OnClickListener m_applyListener;
    private View.OnClickListener m_adsListener;

    private void setFrameDescription(String descr) {
        m_descr = descr;
    }

    private void setListener(View.OnClickListener applyListener, View.OnClickListener adsListener) {
        m_applyListener = applyListener;
        m_adsListener = adsListener;
    }


    public static AppAdsStartFragment newInstance(String descr,
                                                  View.OnClickListener applyListener,
                                                  View.OnClickListener adsListener) {

        AppAdsStartFragment fragment = new AppAdsStartFragment();

        fragment.setListener(applyListener, adsListener);
        fragment.setFrameDescription(descr);
        return fragment;
    }

    public AppAdsStartFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View result = inflater.inflate(R.layout.app_ads_start_popup, null);

        // The apply listener comes from AppAdsDialog, which swaps this screen for the progress
        // screen.
        ImageButton applyBtn = (ImageButton) result.findViewById(R.id.appads_frame_apply);
        applyBtn.setOnClickListener(m_applyListener);

        TextView description = (TextView) result.findViewById(R.id.appads_frame_descr);
        description.setText(m_descr);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The screen width in pixels drives both image sizes below.
        int fullWidth = metrics.widthPixels;

        File dir_image = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imgpath = new File(dir_image, NotificationUtils.AD_IMG_FILENAME);
        // An empty file, as left by a failed save, is skipped just like a missing one.
        if (imgpath.exists() && imgpath.length() != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgpath.getAbsolutePath(), options);

            ImageView bmpImage = (ImageView) result.findViewById(R.id.appads_frame_image);
            // Requests a square one fifth of the screen width, e.g. 216 px on a screen 1080 px
            // wide.
            Glide.with(this).asBitmap().load(imgpath).apply(new RequestOptions().override(fullWidth /5)).into(bmpImage);
        }

        imgpath = new File(dir_image, NotificationUtils.ADAPP_IMG_FILENAME);
        if (imgpath.exists() && imgpath.length() != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgpath.getAbsolutePath(), options);
            // Decoding bounds only reads the banner's size without loading its pixels.
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;

            int densityDpi = metrics.densityDpi;
            int minus = 0;
            // The margin is a tenth of the width on low-density screens and a twentieth elsewhere.
            // A 1080 px width gives 54, so the expected width is 1026.
            if (densityDpi == DisplayMetrics.DENSITY_LOW){
                minus = fullWidth / 10;
            } else {
                minus = fullWidth / 20;
            }
            // The height keeps the banner's ratio: a 600x200 banner at 1026 wide gives
            // 1026*200/600 = 342, and multiplying before dividing keeps integer precision.
            int expectedWidth = fullWidth - minus;

            ImageView bmpImage = (ImageView) result.findViewById(R.id.appads_appbanner_image);
            // Tapping the banner opens the advertised app's link through AppAdsDialog's listener.
            bmpImage.setOnClickListener(m_adsListener);

            // Keep the banner's aspect ratio at the expected width
            Glide.with(this).asBitmap().load(imgpath).apply(new RequestOptions().override(expectedWidth, expectedWidth * imageHeight / imageWidth)).into(bmpImage);
        }
        return result;
    }
}
