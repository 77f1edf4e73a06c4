/*
 * Shows a grid of remote photos for one access token, either the user's own media or a feed, and
 * opens a tapped photo in the editor. The factory methods store the token and content type in the
 * arguments bundle, onCreate reads them back, and onCreateView builds the grid and starts
 * loadPhotos. loadPhotos fetches JSON on a pool thread. parseResponse extracts image URLs and the
 * next page URL into mNextUrl, and onPostExecute either shows an empty-state label or hands the
 * list to the adapter. Tapping a cell downloads that photo to a temporary cache file behind a
 * progress dialog, then asks the hosting InstaPhotoGallery activity to start the editor.
 */
package com.caltefen.photoeditor.ui.social.gallery;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caltefen.photoeditor.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstaGalleryGridFragment extends Fragment {

    private static final String KEY_INSTA_TOKEN = "instatoken";
    private static final String KEY_CONTENT_TYPE = "contenttype";
    /**
     * Content type codes kept in the arguments; only CONTENT_TYPE_USER is tested, and any other
     * value takes the feed request.
     */
    private static final int CONTENT_TYPE_FEED = 1743;
    private static final int CONTENT_TYPE_USER = 1751;

    private String mToken;
    private int mContentType;
    /**
     * URL of the next page reported by the last parsed response, or empty to start from the base
     * request for the content type; it is written by parseResponse on the background thread.
     */
    private String mNextUrl = "";

    /**
     * Format templates whose only argument is the token; the feed request asks for up to 60 items
     * per page.
     */
    private static final String FEED_BASE_PHOTO_REQUEST = "https://api.sharing_instagram_24dp.com/v1/users/self/feed/?access_token=%s&count=60";
    private final static String USER_PHOTO_REQUEST = "https://api.sharing_instagram_24dp.com/v1/users/self/media/recent/?access_token=%s";

    private RecyclerView.LayoutManager mLayoutManager;
    private InstaPhotosAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;

    /**
     * Runs one fetch-and-parse cycle off the main thread and updates the grid when it finishes. It
     * is called from onCreateView, so each new view starts a fetch, which continues from mNextUrl
     * when that is set.
     */
    private void loadPhotos() {

        AsyncTask<Void, Void, ArrayList<String>> task = new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... voids) {

                StringBuilder builder = new StringBuilder();
                URL url;
                try {
                    // A stored next-page URL takes priority over the base request, so repeated
                    // loads page forward.
                    if (!mNextUrl.isEmpty()) {
                        url = new URL(mNextUrl);
                    } else {
                        if (mContentType == CONTENT_TYPE_USER) {
                            if (mNextUrl.isEmpty()) {
                                url = new URL(String.format(USER_PHOTO_REQUEST, mToken));
                            } else {
                                url = null;
                            }
                        } else {
                            url = new URL(String.format(FEED_BASE_PHOTO_REQUEST, mToken));
                        }
                    }

                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    try {
                        int code = urlConnection.getResponseCode();
                        if (code == 200) {
                            // Only a 200 response is read; any other code leaves builder empty.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                            String in;
                            while ((in = reader.readLine()) != null) builder.append(in);
                            reader.close();
                        }
                    } finally {
                        urlConnection.disconnect();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return parseResponse(builder.toString());
            }

            @Override
            protected void onPostExecute(ArrayList<String> strings) {
                // The task can outlive the fragment's view; with no view there is nothing to
                // update, so the result is dropped.
                if (getView() == null)
                    return;
                if (mProgressBar!=null)
                    mProgressBar.setVisibility(View.GONE);

                // An empty list covers both a failed request and a page with no image items.
                if (strings.isEmpty()) {
                    TextView view = (TextView) getView().findViewById(R.id.insta_no_images_lbl);
                    view.setVisibility(View.VISIBLE);
                } else {
                    // The first non-empty result creates the adapter and makes the grid visible.
                    if (mAdapter==null) {
                        mAdapter = new InstaPhotosAdapter(strings);
                        mRecyclerView.setAdapter(mAdapter);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mRecyclerView.setHasFixedSize(false);
                    }
                    else {
                        // Later results replace the whole list rather than appending, so only the
                        // latest page is shown. If the view was recreated, the existing adapter is
                        // attached to the new RecyclerView.
                        mAdapter.setPhotoList(strings);
                        mAdapter.notifyDataSetChanged();
                        if (mRecyclerView.getAdapter() != mAdapter) {
                            mRecyclerView.setAdapter(mAdapter);
                            mRecyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Factory for the feed tab; the token and content type travel in the arguments bundle, so they
     * are restored when the fragment is recreated.
     */
    public static InstaGalleryGridFragment newFeedGreedInstance(String token) {
        InstaGalleryGridFragment fragment = new InstaGalleryGridFragment();

        Bundle args = new Bundle();
        args.putString(KEY_INSTA_TOKEN, token);
        args.putInt(KEY_CONTENT_TYPE, CONTENT_TYPE_FEED);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Same as newFeedGreedInstance but selects the user's own media request.
     */
    public static InstaGalleryGridFragment newUserGreedInstance(String token) {
        InstaGalleryGridFragment fragment = new InstaGalleryGridFragment();

        Bundle args = new Bundle();
        args.putString(KEY_INSTA_TOKEN, token);
        args.putInt(KEY_CONTENT_TYPE, CONTENT_TYPE_USER);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Collects the standard_resolution URL of each item whose type is image and stores
     * pagination.next_url in mNextUrl, or empties it when absent. A missing key stops parsing and
     * returns the URLs collected so far. If pagination itself is missing, mNextUrl keeps its old
     * value, and an unparsable body returns an empty list.
     */
    private ArrayList<String> parseResponse(String response) {
        ArrayList<String> photos = new ArrayList<String>();

        try {
            JSONObject object = new JSONObject(response);

            JSONObject pagination = object.getJSONObject("pagination");
            if (pagination.has("next_url")) {
                mNextUrl = pagination.getString("next_url");
            } else {
                mNextUrl = "";
            }

            JSONArray data = object.getJSONArray("data");

            int size = data.length();

            JSONObject elem, images, link;
            // Order is preserved and non-image items are skipped: data holding an image, a video
            // and an image yields two URLs.
            for (int i = 0; i < size; i++) {
                elem = data.getJSONObject(i);
                if (elem.getString("type").equals("image")) {
                    images = elem.getJSONObject("images");
                    link = images.getJSONObject("standard_resolution");
                    photos.add(link.getString("url"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return photos;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must have been set by one of the factory methods, since getArguments() is
        // dereferenced directly.
        mContentType = getArguments().getInt(KEY_CONTENT_TYPE);
        mToken = getArguments().getString(KEY_INSTA_TOKEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instagram_gallery, container, false);

        mProgressBar = (ProgressBar) view.findViewById(R.id.insta_loading_images_pb);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.insta_img_gallery_rv);

        // The column count comes from the hosting activity, so this fragment must be hosted by
        // InstaPhotoGallery or the cast throws.
        mLayoutManager = new GridLayoutManager(getActivity(), ((InstaPhotoGallery)getActivity()).getSpan());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Loading starts only after the RecyclerView and progress bar are bound, because
        // onPostExecute uses both.
        loadPhotos();

        return view;
    }

    /**
     * Binds a list of photo URLs to square grid cells; it keeps the list reference it is given,
     * and setPhotoList replaces it wholesale.
     */
    class InstaPhotosAdapter extends RecyclerView.Adapter<InstaPhotosAdapter.InstaPhotoViewHolder> {
        private ArrayList<String> mPhotosList;

        InstaPhotosAdapter(ArrayList<String> photos) {
            mPhotosList = photos;
        }

        @Override
        public int getItemCount() {
            return mPhotosList.size();
        }

        @Override
        public void onBindViewHolder(InstaPhotoViewHolder holder, int position) {
            if (position >= mPhotosList.size()) {
                holder.image.setImageDrawable(getResources().getDrawable(R.drawable.empty_photo));
            }

            holder.url = mPhotosList.get(position);


            // Glide decodes each URL as a bitmap center-cropped to an imageSize square, showing
            // empty_photo while loading and fab_item_add on failure.
            int imageSize = ((InstaPhotoGallery) getActivity()).getImageSize();

            // Glide
            Glide.with(InstaGalleryGridFragment.this.getActivity())
                    .asBitmap()
                    .load(holder.url)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.empty_photo)
                            .error(R.drawable.fab_item_add)
                            .centerCrop()
                            .override(imageSize))
                    .into(holder.image);
        }

        @Override
        public InstaPhotosAdapter.InstaPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
            InstaPhotosAdapter.InstaPhotoViewHolder holder = new InstaPhotosAdapter.InstaPhotoViewHolder(view);
            return holder;
        }

        /**
         * Holds one cell; url is reassigned on every bind, so a click downloads whichever photo
         * the cell currently shows.
         */
        class InstaPhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView image;
            String url;

            public InstaPhotoViewHolder(View itemView) {
                super(itemView);

                // Cells take the activity's computed preview size in both dimensions, matching the
                // size Glide is told to load.
                int imageSize = ((InstaPhotoGallery)getActivity()).getImageSize();
                image = (ImageView) itemView.findViewById(R.id.gallery_item_image);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
                image.setLayoutParams(params);
                image.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Downloads the clicked photo into a new cache file, reporting percent progress to
                // a dialog, then passes the file path to the activity's editor launcher.
                new AsyncTask<PhotoDescription, Integer, Boolean>() {

                    private String absFileName;
                    private ProgressDialog mProgressDialog;

                    @Override
                    protected Boolean doInBackground(PhotoDescription... photos) {
                        Boolean result = false;

                        URL url;
                        HttpURLConnection connection = null;
                        OutputStream out = null;
                        InputStream in = null;

                        try {
                            url = new URL(InstaPhotoViewHolder.this.url);
                            connection = (HttpURLConnection) url.openConnection();
                            connection.connect();

                            int lengthOfFile = connection.getContentLength();

                            // createTempFile gives each download a unique name in the cache
                            // directory, so repeated taps keep earlier files.
                            File path = File.createTempFile("insta_photo_temp", ".jpg", getActivity().getCacheDir());

                            absFileName = path.getAbsolutePath();

                            // download the file
                            in = new BufferedInputStream(connection.getInputStream());
                            out = new FileOutputStream(path);

                            byte[] data = new byte[1024];
                            long total = 0;
                            int count;
                            while ((count = in.read(data)) != -1) {
                                total += count;
                                // The percent is bytes read so far over the reported content
                                // length; for example 51200 of 204800 bytes gives 25.
                                publishProgress((int) (total * 100 / lengthOfFile));
                                out.write(data, 0, count);
                            }
                            out.flush();

                            // result becomes true only when the whole stream was copied without an
                            // exception.
                            result = true;

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            connection.disconnect();

                            // Streams are closed in the finally block, so a failed copy still
                            // releases them.
                            try {
                                if (out != null) {
                                    out.close();
                                }
                                if (in != null) {
                                    in.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        return result;
                    }

                    @Override
                    protected void onPreExecute() {
                        // Runs on the main thread before the download, so the dialog exists before
                        // the first progress update; a maximum of 100 matches the percent values
                        // published.
                        mProgressDialog = new ProgressDialog(getActivity());
                        mProgressDialog.setTitle(R.string.fb_file_downloading_dlg_title);
                        mProgressDialog.setIndeterminate(false);
                        mProgressDialog.setMax(100);
                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        mProgressDialog.show();
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        mProgressDialog.setProgress(values[0]);
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        mProgressDialog.dismiss();

                        // The editor starts only after a complete download; on failure the dialog
                        // just closes.
                        if (result) {
                            ((InstaPhotoGallery)getActivity()).startPhotoeditior(absFileName);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }

        /**
         * Only swaps the list reference; callers must then call notifyDataSetChanged, as
         * onPostExecute does.
         */
        public void setPhotoList(ArrayList<String> photos) {
            mPhotosList = photos;
        }
    }
}
