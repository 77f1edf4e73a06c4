/*
 * Hosts a two-tab pager of photo grids, one for the user's own media and one for the feed, both
 * using the token from the launching intent. setColumns picks the column count and cell size from
 * the screen width, and the fragments read these through getSpan and getImageSize. A tapped photo
 * comes back through startPhotoeditior, which opens the editor. onActivityResult media-scans the
 * path of the edited image and passes it on to the sharing screen.
 */
package com.caltefen.photoeditor.ui.social.gallery;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.caltefen.photoeditor.ImageSharingActivity;
import com.caltefen.photoeditor.R;
import com.caltefen.photoeditor_core.PhotoEditorActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

public class InstaPhotoGallery extends AppCompatActivity {

    public static final String KEY_INSTA_TOKEN = "token";
    private ViewPager mViewPager;
    /**
     * Grid column count and square cell size in pixels; the defaults of 2 and 0 hold until
     * setColumns runs in onCreate.
     */
    private int mSpan = 2;
    private int mPreviewSize = 0;

    private String mToken = "";


    /**
     * A width of at least 480 px gives 3 columns, and at least 720 px gives 4 unless the density
     * is 320 dpi. The cell size subtracts 8 px from the width and 10 px per cell: 1080 px at 480
     * dpi gives 1072/4 - 10 = 258, and 720 px at 320 dpi keeps 3 columns, giving 712/3 - 10 = 227.
     */
    private void setColumns() {
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Without a window manager the defaults remain, leaving a cell size of 0.
        if (wm==null)
            return;
        wm.getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        if (width>=480)
            mSpan = 3;

        if (width>=720 && metrics.densityDpi!=320)
            mSpan = 4;

        mPreviewSize = (width-8)/mSpan - 10;
    }

    public int getImageSize() { return mPreviewSize; }
    public int getSpan() { return mSpan; }

    /**
     * Position 0 is the user's own media and every other position is the feed; getCount limits the
     * pager to two pages.
     */
    class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position==0) {
                return InstaGalleryGridFragment.newUserGreedInstance(mToken);
            }
            else {
                return InstaGalleryGridFragment.newFeedGreedInstance(mToken);
            }

        }
        @Override
        public int getCount() {
            return 2;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            if (position==0) {
                return "Own";
            }
            else {
                return "Feed";
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // 432 is the request code startPhotoeditior uses; only a RESULT_OK result from it is
            // handled here.
            case 432:
                if (resultCode == RESULT_OK) {

                    Bundle extras = data.getExtras();
                    String pathString = extras.getString("result_path_image_full");

                    // The saved image is scanned so the media store picks it up, then sent to the
                    // sharing screen with twice the grid cell size as its preview size.
                    MediaScannerConnection.scanFile(this, new String[] {pathString}, null, null);

                    Intent intent = new Intent(this, ImageSharingActivity.class);
                    intent.putExtra("imgpath", pathString);
                    intent.putExtra("imgsize", mPreviewSize*2);
                    startActivityForResult(intent, 23234);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_instagram_gallery);


        AdView mAdView = (AdView) findViewById(R.id.mainAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Toolbar toolbar = (Toolbar) findViewById(R.id.insta_gallery_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_backspace_white_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Sizes must be computed before the pager builds fragments, which read them in
        // onCreateView.
        setColumns();

        // Create the adapter that will return a fragment for each of the two
        // sections of the activity.
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());


        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.insta_galler_pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.insta_gallery_tabs);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.primary));
        tabLayout.setupWithViewPager(mViewPager);

        Intent intent = getIntent();
        // The launching intent must carry extras with KEY_INSTA_TOKEN, since getExtras() is
        // dereferenced directly.
        mToken = intent.getExtras().getString(KEY_INSTA_TOKEN);

    }


    /**
     * Opens the editor on the downloaded file path with request code 432, whose result
     * onActivityResult handles.
     */
    public void startPhotoeditior(String path) {
        Intent intent = new Intent(InstaPhotoGallery.this, PhotoEditorActivity.class);
        intent.putExtra("key_source", path);
        intent.putExtra("resclassname", getString(R.string.photo_res_factory));
        intent.putExtra("adId", getString(R.string.admob_id));
        startActivityForResult(intent, 432);
    }
}
