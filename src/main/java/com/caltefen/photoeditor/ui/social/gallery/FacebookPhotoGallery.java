/*
 * Shows the current Facebook user's album photos in a grid, lets the user open one in the photo
 * editor, and then offers to share the saved result. onCreate reads the grid span count and tile
 * size from the launching intent and starts a Graph API "me" request with the current access
 * token. The response is parsed on a background thread into PhotoDescription items, which fill an
 * FbPhotosAdapter. A tap in the adapter downloads the photo and calls startPhotoeditior.
 * onActivityResult records where the editor saved the result and sets mShowSharingDialog, and the
 * next onStart opens SharingDialogFragment once and clears the flag.
 */
package com.caltefen.photoeditor.ui.social.gallery;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltefen.photoeditor.R;
import com.caltefen.photoeditor.SharingDialogFragment;
import com.caltefen.photoeditor_core.PhotoEditorActivity;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPhotoGallery extends AppCompatActivity {

    /**
     * Extras read in onCreate: the number of grid columns and the tile edge passed to the adapter.
     */
    public static final String KEY_SPAN_COUNT = "spans";
    public static final String KEY_IMAGE_SIZE = "imagesize";
    public static final String KEY_IS_PREMIUM = "is_premium";
    private FbPhotosAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ProgressBar mProgressBar;
    /**
     * Edge length of each square tile, taken from the KEY_IMAGE_SIZE extra and handed to
     * FbPhotosAdapter.
     */
    private int mImageSize;
    private AccessToken accessToken;
    /**
     * Only one of these is set per editor result: the file path below Android Q, the content Uri
     * from Q on. onStart prefers a non-empty path.
     */
    private String mResFilePath;
    private Uri    mResFileUri;
    /**
     * Set when the editor returns a result and cleared once onStart has opened the sharing dialog,
     * so the dialog opens once per result.
     */
    private boolean mShowSharingDialog = false;
    /**
     * Loaded from the "pe_lifetime" preference in onCreate and passed to every
     * SharingDialogFragment.open call.
     */
    private boolean isPremium  = false;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 432 is the request code startPhotoeditior uses, so only the editor's result takes this
        // branch. A result without data is ignored; any other resultCode is handled the same way,
        // so data must carry the "result_path_image_full" extra.
        if (requestCode == 432) {

            if (null != mFirebaseAnalytics) {
                mFirebaseAnalytics.logEvent("photoeditor_save", null);
            }

            if (null == data) {
                return;
            }

            int currentAPI = Build.VERSION.SDK_INT;

            // Below Q the extra holds a plain file path, and scanning it makes the media scanner
            // index the new JPEG so it appears in galleries.
            if (currentAPI < Build.VERSION_CODES.Q) {
                // MIME type - "image/jpeg"
                mResFilePath = data.getExtras().getString("result_path_image_full");
                MediaScannerConnection.scanFile(this, new String[]{mResFilePath}, null, null);
            } else {
                // MIME type - "image/jpeg"
                mResFileUri = Uri.parse(data.getExtras().getString("result_path_image_full"));
                ContentValues values = new ContentValues();

                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                int rows = getContentResolver().update(mResFileUri, values, null, null);
                getContentResolver().notifyChange(mResFileUri, null);

                Log.i("EditRes", "New image Uri: " + mResFileUri.toString());
                Log.i("EditRes", "Updated rows: " + rows);
            }

            // The sharing dialog is not opened here. This flag defers it to onStart.
            mShowSharingDialog = true;

            Toast.makeText(getApplicationContext(), R.string.img_sharing_tb_title, Toast.LENGTH_LONG).show();

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_gallery);

        AdView mAdView = findViewById(R.id.mainAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Toolbar toolbar = findViewById(R.id.fb_gallery_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_backspace_white_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The launching intent must carry extras. A missing KEY_SPAN_COUNT reads as 0, which
        // GridLayoutManager rejects because it needs at least one span.
        Bundle extras = getIntent().getExtras();

        mProgressBar = findViewById(R.id.sng_loading_images_pb);

        mLayoutManager = new GridLayoutManager(this, extras.getInt(KEY_SPAN_COUNT));
        mImageSize = extras.getInt(KEY_IMAGE_SIZE);

        mRecyclerView = (RecyclerView) findViewById(R.id.sng_gallery_recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        // Read once here and used by the Graph request below. If no user is logged in, the request
        // cannot return albums.
        accessToken = AccessToken.getCurrentAccessToken();

        // Returns at once. The photos arrive later through the request callback, and the progress
        // bar stays visible until then.
        requestFBFriendsPhoto();

        final String PREFS_NAME = getString(R.string.app_name);
        SharedPreferences editorPrefs = getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // Preferences live in a private file named after the app name string. They default to
        // non-premium when the key is absent.
        isPremium = editorPrefs.getBoolean("pe_lifetime", false);
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Uses whichever of path or Uri onActivityResult stored for the current API level.
        if (mShowSharingDialog) {
            if (null != mResFilePath && !mResFilePath.isEmpty()) {
                showSharingActivity(mResFilePath);
            } else {
                showSharingActivity(mResFileUri);
            }

            mShowSharingDialog = false;
        }
    }

    public void showSharingActivity(String imagePath) {
        SharingDialogFragment.open(getSupportFragmentManager(), Uri.parse(imagePath), isPremium);
    }

    public void showSharingActivity(Uri photoUri) {
        SharingDialogFragment.open(getSupportFragmentManager(), photoUri, isPremium);
    }

    /**
     * Passes the downloaded file as the editor source, plus a resource factory class name and an
     * ad unit id. Request code 432 is what routes the result into onActivityResult.
     */
    public void startPhotoeditior(String filePath) {
        Intent intent = new Intent(this, PhotoEditorActivity.class);
        intent.putExtra("key_source", filePath);
        intent.putExtra("resclassname", getString(R.string.photo_res_factory));
        intent.putExtra("adId", getString(R.string.admob_id));
        startActivityForResult(intent, 432);
    }

    /**
     * Requests the user's photo albums on Facebook.
     * 1. Make a request to Facebook to fetch the data
     * 2. Parse the photo info to create the list of PhotoDescription objects
     * 3. Create or refresh the FbPhotosAdapter with the list of photos
     * 4. Set this adapter on the RecyclerView
     */
    private void requestFBFriendsPhoto() {

        Log.d("FacebookGallery", "requestFBFriendsPhoto() start");

        // Queries the token owner's own node. The callback receives the parsed JSON (null if
        // nothing was parsed) and hands it to a background task.
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(final JSONObject object, GraphResponse response) {

                        Log.d("FacebookGallery", "requestFBFriendsPhoto() request completed");

                        // JSON walking runs on the thread-pool executor. onPostExecute then
                        // updates the views.
                        new AsyncTask<JSONObject, Void, ArrayList<PhotoDescription> >(){

                            @Override
                            protected ArrayList<PhotoDescription> doInBackground(JSONObject... jsonObjects) {

                                Log.d("FacebookGallery", "requestFBFriendsPhoto() " +
                                        "doInBackground() start");

                                ArrayList<PhotoDescription> result = new ArrayList<>();

                                // A null response body gives an empty list, which onPostExecute
                                // shows as the "no images" label.
                                if (jsonObjects[0] == null) {
                                    return result;
                                }

                                try {
                                    JSONObject jobj;

                                    Log.d("JSON", jsonObjects.toString());

                                    // Expected shape: albums.data[] → photos.data[] → id, picture
                                    // and images[]. On a JSONException the photos added so far are
                                    // kept. For example, if the third photo lacks "picture", the
                                    // first two are still returned.
                                    JSONArray gdata = jsonObjects[0].getJSONObject("albums")
                                            .getJSONArray("data");

                                    for (int i = 0; i < gdata.length(); i++) {

                                        JSONObject jo = gdata.getJSONObject(i);

                                        // Albums without a photos object (such as empty albums)
                                        // are skipped rather than failing the parse.
                                        if (jo.has("photos")) {
                                            jobj = jo.getJSONObject("photos");
                                            JSONArray data = jobj.getJSONArray("data");
                                            for (int j = 0; j < data.length(); j++) {

                                                jobj = data.getJSONObject(j);
                                                PhotoDescription photo = new PhotoDescription();

                                                photo.name = jobj.getString("id");
                                                photo.thumbUrl = jobj.getString("picture");
                                                // URL, width and height all come from the first
                                                // entry of the images array. The thumbnail comes
                                                // from picture.
                                                photo.url = jobj.getJSONArray("images")
                                                        .getJSONObject(0).getString("source");
                                                photo.width = jobj.getJSONArray("images")
                                                        .getJSONObject(0).getInt("width");
                                                photo.height = jobj.getJSONArray("images")
                                                        .getJSONObject(0).getInt("height");

                                                result.add(photo);
                                            }
                                        }

                                    }

                                }
                                catch (JSONException e) {
                                    e.printStackTrace();

                                    Log.d("FacebookGallery", "requestFBFriendsPhoto() " +
                                            "doInBackground() exception" + e.getMessage());
                                }

                                Log.d("FacebookGallery", "requestFBFriendsPhoto() " +
                                        "doInBackground() finish");

                                return result;
                            }

                            @Override
                            protected void onPostExecute(ArrayList<PhotoDescription> result) {

                                Log.d("FacebookGallery", "requestFBFriendsPhoto() " +
                                        "postExecure() start");

                                // The progress bar is hidden whether or not any photos came back.
                                if (null != mProgressBar) {
                                    mProgressBar.setVisibility(View.GONE);
                                }

                                // An empty list leaves the RecyclerView as it was and reveals the
                                // label instead.
                                if (result.isEmpty()) {

                                    Log.d("FacebookGallery", "requestFBFriendsPhoto() " +
                                            "postExecure() result is empty");

                                    TextView noImagesLbl = findViewById(R.id.sng_no_images_lbl);
                                    noImagesLbl.setVisibility(View.VISIBLE);

                                } else {
                                    // The first non-empty result creates the adapter. Later
                                    // results only swap its list and notify, because setPhotoList
                                    // itself does not notify.
                                    if (null == mAdapter) {

                                        Log.d("FacebookGallery", "requestFBFriendsPhoto() " +
                                                "postExecure() new Adapter");

                                        mAdapter = new FbPhotosAdapter(result, mImageSize,
                                                FacebookPhotoGallery.this);
                                        mRecyclerView.setAdapter(mAdapter);
                                        mRecyclerView.setVisibility(View.VISIBLE);
                                        mRecyclerView.setHasFixedSize(false);
                                    } else {

                                        Log.d("FacebookGallery", "requestFBFriendsPhoto() " +
                                                "postExecure() refresh Adapter");

                                        mAdapter.setPhotoList(result);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }

                            }

                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, object);
                    }
                });

        // Request the albums with their names and, for up to 15 photos per album,
        // the photo name, thumbnail picture and images
        Bundle parameters = new Bundle();
        parameters.putString("fields", "albums{name, photos.limit(15){name, picture,images}}");
        request.setParameters(parameters);
        // Asynchronous, so the "finish" log below is written before the callback runs.
        request.executeAsync();

        Log.d("FacebookGallery", "requestFBFriendsPhoto() finish");
    }
}
