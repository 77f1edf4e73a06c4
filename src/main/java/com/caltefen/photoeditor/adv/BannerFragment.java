/*
 * Shows a picture that the app keeps as "adimg.jpg" in its external pictures folder, scaled so
 * that it fits the screen. onCreateView inflates the layout, stores the image view and then calls
 * loadIImage. loadIImage decodes the file, scales it from the screen's pixel size and orientation,
 * and puts it in the view. Any failure is only logged, and the view is left without a picture.
 */
package com.caltefen.photoeditor.adv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.caltefen.photoeditor.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class BannerFragment extends Fragment
{
    /**
     * Set in onCreateView before loadIImage runs; loadIImage writes to it without a null check.
     */
    private ImageView adImgView;

    public BannerFragment()
    {

    }

    /**
     * Must run while the fragment is attached, because it reads the activity twice, and only after
     * adImgView is set. The picture keeps its width-to-height ratio, and the screen's orientation
     * decides which side is fixed.
     */
    public void loadIImage()
    {
        File file = new  File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "adimg.jpg");

        try
        {
            FileInputStream in = new FileInputStream(file);
            Bitmap bMap;
            // The finally block closes the stream even when decoding throws, so the file handle is
            // not held open.
            try
            {
                bMap = BitmapFactory.decodeStream(in);
            }
            finally
            {
                in.close();
            }
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int width = bMap.getWidth();
            int height = bMap.getHeight();

            // The width-to-height ratio of the source picture; the scaled side is derived from it.
            // For example, an 800x400 picture gives 2.0.
            float ratio = (float)width / (float)height;


            int scrWidth = metrics.widthPixels;
            int scrHeidht = metrics.heightPixels;

            float targetRatio = (float)scrWidth / (float)scrHeidht;

            // A ratio below 1 means the screen is taller than it is wide (portrait), so the width
            // is fixed and the height follows.
            if(targetRatio < 1.f)
            {
                // The picture gets 95% of the screen width, or 90% on low-density screens. For
                // example, a 1080-pixel-wide screen gives 1080 - 54 = 1026.
                int trgWidth = scrWidth - scrWidth/ 20;
                if(metrics.densityDpi == DisplayMetrics.DENSITY_LOW)
                {
                    trgWidth = scrWidth - scrWidth/ 10;
                }
                // With ratio 2.0 and width 1026, the height is (int)(1026 / 2.0) = 513.
                int trgHeight = (int)(trgWidth / ratio);

                bMap = Bitmap.createScaledBitmap(bMap, trgWidth, trgHeight, false);
            }
            else
            {
                // A landscape or square screen fixes the height instead, at 95% of it. For
                // example, a 1080-pixel-high screen gives 1026, and a 2.0 picture then gets 2052
                // wide.
                int trgHeight = scrHeidht - scrHeidht / 20;
                if(metrics.densityDpi == DisplayMetrics.DENSITY_LOW)
                {
                    // On low-density screens the height drops to 55%, so 1080 gives 594.
                    trgHeight = (11 * scrHeidht) / 20;
                }

                int trgWidth = (int)(trgHeight * ratio);

                bMap = Bitmap.createScaledBitmap(bMap, trgWidth, trgHeight, false);
            }

            adImgView.setImageBitmap(bMap);
        }
        catch (FileNotFoundException e)
        {
            // A missing file only prints a stack trace and leaves the view empty.
            e.printStackTrace();
        }
        catch (Exception e)
        {
            // Any other failure, such as a decode or scaling error, is also written to the debug
            // log under the tag ERROR.
            e.printStackTrace();
            Log.d("ERROR", "Error loading image" + e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.banner_fragment, container, false);
        adImgView = (ImageView)view.findViewById(R.id.bannerImg);
        // The picture is decoded during view creation, so it is in place before the view is
        // returned.
        loadIImage();
        return view;
    }
}
