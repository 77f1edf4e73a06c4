/*
 * Shows a title from the "titleContent" argument and the adimg.jpg picture from the app's external
 * pictures directory. The picture is scaled on the main thread to fill most of the screen while
 * keeping its aspect ratio: portrait screens fit the width and landscape screens fit the height.
 * Any failure is logged and leaves the picture empty.
 */
package com.caltefen.photoeditor.downloader;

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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caltefen.photoeditor.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class BannerFragment extends Fragment {

    private ImageView adImgView;
    private TextView title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.banner_fragment, container, false);

        adImgView = view.findViewById(R.id.bannerImg);
        title = view.findViewById(R.id.title);

        // Both views must be found first, since this call writes to them.
        loadIImage();
        return view;
    }

    public  void  loadIImage(){

        if(getArguments() != null){
            title.setText(getArguments().getString("titleContent",""));
        }

        final File CtagimgPath = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "adimg.jpg");
        try {
            FileInputStream bitmapBytestream =  new FileInputStream(CtagimgPath);
            Bitmap bitmap;
            try {
                // An undecodable file gives null, which fails at the ratio below and lands in the
                // general catch.
                bitmap = BitmapFactory.decodeStream(bitmapBytestream);
            } finally {
                bitmapBytestream.close();
            }

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            float ratio = (float)bitmap.getWidth()/bitmap.getHeight();
            int i_width = 0;
            int i_height = 0;
            if((float)dm.widthPixels/dm.heightPixels < 1) {
                // The width is 90% of the screen at 120 dpi and 95% otherwise, so a 1080 by 1920
                // screen gives 1026, and a 2:1 picture becomes 1026 by 513.
                int imgWidth = dm.densityDpi == 120 ?  dm.widthPixels - dm.widthPixels/10:  dm.widthPixels - dm.widthPixels/20;
                i_width = imgWidth;
                i_height = (int) (imgWidth / ratio);
            }
            else{
                // The height is 55% of the screen at 120 dpi and 95% otherwise, so 720 pixels
                // gives 396 or 684, and a ratio of 1.5 makes a 684-tall picture 1026 wide.
                int imgHeight = dm.densityDpi == 120 ?  dm.heightPixels*11/20: dm.heightPixels - dm.heightPixels/20;
                i_width = (int) (imgHeight*ratio);
                i_height = imgHeight;
            }

            Bitmap newBMap = Bitmap.createScaledBitmap(bitmap, i_width, i_height, true);
            adImgView.setImageBitmap(newBMap);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch  (Exception e){
            e.printStackTrace();
            Log.d("ERROR","Error loading image" + e.getMessage());
        }

    }
}
