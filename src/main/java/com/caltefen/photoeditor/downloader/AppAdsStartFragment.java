/*
 * Builds the offer's first screen: a description text, an apply button and two optional images
 * read from the app's external pictures directory. The host passes the description and both click
 * listeners through newInstance, and onCreateView wires them in, the apply listener to the button
 * and the ads listener to the banner image. Each image loads through Glide only when its file
 * exists and is non-empty, so a missing file leaves its view empty.
 */
package com.caltefen.photoeditor.downloader;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caltefen.photoeditor.R;

import java.io.File;

public class AppAdsStartFragment extends Fragment {
	/**
	 * These are held only in fields and not in the arguments bundle, so they are set only on
	 * instances made by newInstance.
	 */
	private String m_descr;
    private View.OnClickListener m_applyListener;
    private View.OnClickListener m_adsListener;
	
	public static AppAdsStartFragment newInstance(String descr, View.OnClickListener applyListener, View.OnClickListener adsListener){
		
		AppAdsStartFragment instance = new AppAdsStartFragment();
		instance.setListener(applyListener, adsListener);
        instance.setFrameDescription(descr);
		
		return instance;
	}
	
	private void setListener(View.OnClickListener applyListener, View.OnClickListener adsListener){
        m_applyListener = applyListener;
        m_adsListener = adsListener;
	}
	
	private void setFrameDescription(String text){
		m_descr = text;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_ads_start_popup, null);

//-----------------------------------------------------------------------------------------------------------------------------------------------
// APPLY BUTTON
//-----------------------------------------------------------------------------------------------------------------------------------------------
        ImageButton applyBtn = view.findViewById(R.id.appads_frame_apply);
        applyBtn.setOnClickListener(m_applyListener);

//-----------------------------------------------------------------------------------------------------------------------------------------------
// FRAME DESCRIPTION
//-----------------------------------------------------------------------------------------------------------------------------------------------
		TextView frDescr = view.findViewById(R.id.appads_frame_descr);
		frDescr.setText(m_descr);

        // The screen size in pixels drives both image sizes below.
        Display defDisplay = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        defDisplay.getMetrics(dm);

        final File CtagimgPath = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "adimg.jpg");
		if(CtagimgPath.exists() && CtagimgPath.length()!=0){
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(CtagimgPath.getAbsolutePath(), option);
			int i_height = option.outHeight;
			int i_width = option.outWidth;
			ImageView imageView = view.findViewById(R.id.appads_frame_image);
			// A single override value sets both target width and height, so on a 1080-pixel-wide
			// screen the picture is requested at 216 by 216.
			Glide
					.with(this)
			        .asBitmap()
					.load(CtagimgPath)
					.apply(new RequestOptions().override(dm.widthPixels/5))
			        .into(imageView);
		}

//-----------------------------------------------------------------------------------------------------------------------------------------------
// APPS LINK
//-----------------------------------------------------------------------------------------------------------------------------------------------

		final File CtagApimgPath = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "adAppimg.jpg");
		if(CtagApimgPath.exists() && CtagApimgPath.length()!=0){
			BitmapFactory.Options option = new BitmapFactory.Options();
			// Decoding bounds only reads the picture's header, filling outWidth and outHeight
			// without loading any pixels.
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(CtagApimgPath.getAbsolutePath(), option);
			int i_height = option.outHeight;
			int i_width = option.outWidth;
			// The banner takes 90% of the screen width at 120 dpi and 95% otherwise, so a
			// 1080-pixel width gives 972 or 1026.
			int i_frameWidth = dm.densityDpi == 120 ?  dm.widthPixels - dm.widthPixels/10:  dm.widthPixels - dm.widthPixels/20;
			ImageView AppAdsImage = view.findViewById(R.id.appads_appbanner_image);
			AppAdsImage.setOnClickListener(m_adsListener);
			// The height keeps the picture's aspect ratio, and the long cast keeps the product
			// from overflowing int. A 600 by 200 picture on a 1026 target gives 1026 * 200 / 600 =
			// 342.
			Glide
					.with(this)
					.asBitmap()
					.load(CtagApimgPath)
					.apply(new RequestOptions().override(i_frameWidth, (int) ((long) i_frameWidth * i_height / i_width)))
					.into(AppAdsImage);

		}
		
		return view;

	}

}
