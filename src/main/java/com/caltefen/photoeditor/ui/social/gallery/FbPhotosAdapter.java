/*
 * Fills grid tiles with PhotoDescription thumbnails and turns a tap into a download that opens the
 * photo in the editor. Each tile's ImageView is forced to a mPreviewSize square, and Glide loads
 * the center-cropped thumbnail into it. A click starts a background task that streams the photo's
 * full url into a temp JPEG in the cache directory while a horizontal progress dialog shows the
 * percentage. On success the task passes the file path to FacebookPhotoGallery.startPhotoeditior,
 * so the constructor's context must be that activity.
 */
package com.caltefen.photoeditor.ui.social.gallery;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caltefen.photoeditor.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class FbPhotosAdapter extends RecyclerView.Adapter<FbPhotosAdapter.ViewHolder> {

    /**
     * Square tile edge in pixels, used both for the view's layout params and as Glide's decode
     * size.
     */
    private int mPreviewSize;
    // Photos shown in the grid.
    private ArrayList<PhotoDescription> mPhotoList;
    private Context mContext;

    /**
     * Keeps the given list by reference. FacebookPhotoGallery.this is passed as the context.
     */
    FbPhotosAdapter(ArrayList<PhotoDescription> photoList, int previewSize, Context context) {
        mPhotoList = photoList;
        mPreviewSize = previewSize;
        mContext = context;
    }

    @Override
    public int getItemCount() {

        return mPhotoList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        //Download image using Glide library

        if (position >= mPhotoList.size()) {
            holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.empty_photo));
        }

        // Stored on the holder so its click handler knows which photo to download.
        holder.photoDescr = mPhotoList.get(position);

        // Shows empty_photo while loading and fab_item_add if the load fails.
        // override(mPreviewSize) decodes at tile size instead of full resolution.
        Glide.with(mContext)
                .asBitmap()
                .load(holder.photoDescr.thumbUrl)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.empty_photo)
                        .error(R.drawable.fab_item_add)
                        .centerCrop()
                        .override(mPreviewSize))
                .into(holder.image);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //Inflate the layout

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Only swaps the reference. The caller must call notifyDataSetChanged, as FacebookPhotoGallery
     * does.
     */
    public void setPhotoList(ArrayList<PhotoDescription> photoList) {
        mPhotoList = photoList;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image;
        PhotoDescription photoDescr;

        public ViewHolder(View view) {

            super(view);
            image = (ImageView) view.findViewById(R.id.gallery_item_image);
            // Fixes each tile to a mPreviewSize × mPreviewSize square when the holder is created,
            // so every reused holder keeps that size.
            LinearLayout.LayoutParams layoutParams = new LinearLayout
                    .LayoutParams(mPreviewSize, mPreviewSize);

            image.setLayoutParams(layoutParams);

            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

                // Each click starts its own task on the thread pool, so several downloads can run
                // at once, each with its own dialog.
                new AsyncTask<PhotoDescription, Integer, Boolean>() {

                    private ProgressDialog mProgressDialog;

                    private String absFileName;

                    @Override
                    protected void onPreExecute() {

                        super.onPreExecute();

                        // Create progress dialog
                        mProgressDialog = new ProgressDialog(mContext);
                        // Set up as a 0–100 determinate bar, fed by publishProgress from
                        // doInBackground.
                        mProgressDialog.setTitle(R.string.fb_file_downloading_dlg_title);
                        mProgressDialog.setIndeterminate(false);
                        mProgressDialog.setMax(100);
                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        mProgressDialog.show();
                    }

                    @Override
                    protected void onProgressUpdate(Integer... progress) {
                        // Set progress percentage
                        mProgressDialog.setProgress(progress[0]);
                    }

                    @Override
                    protected Boolean doInBackground(PhotoDescription... photoDescrs) {

                        Boolean result = false;

                        int count;

                        InputStream input = null;
                        OutputStream output = null;
                        try {
                            URL url = new URL(photoDescrs[0].url);
                            URLConnection connection = url.openConnection();
                            // The Content-Length header below becomes the denominator for the
                            // percentage.
                            connection.connect();
                            // this will be useful so that you can show a typical 0-100%
                            // progress bar
                            int fileLength = connection.getContentLength();

                            // download the file

                            File tmpFile = File.createTempFile("fb_photo_temp", ".jpg", mContext.getCacheDir());

                            // Kept in a field so onPostExecute, on the UI thread, can pass the
                            // path to the editor.
                            absFileName = tmpFile.getAbsolutePath();

                            input = new BufferedInputStream(connection.getInputStream());
                            output = new FileOutputStream(tmpFile);

                            byte data[] = new byte[1024];
                            long total = 0;

                            // The body is copied in 1024-byte chunks. Progress is cumulative bytes
                            // × 100 / length, held in a long so the product does not overflow. For
                            // example, 512000 of 1024000 bytes gives 50.
                            while ((count = input.read(data)) != -1) {
                                total += count;
                                // publishing the progress....
                                publishProgress((int) (total * 100 / fileLength));
                                output.write(data, 0, count);
                            }

                            output.flush();

                            // Set only after the whole stream is written and flushed. Any
                            // exception leaves it false, so the editor is not opened.
                            result = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Both streams are closed on success and on failure. A close error is
                            // only printed.
                            try {
                                if (output != null)
                                    output.close();
                                if (input != null)
                                    input.close();
                            } catch (IOException ignored) {
                                ignored.printStackTrace();
                            }
                        }
                        return result;
                    }

                    // The dialog is dismissed either way. Only a successful download opens the
                    // editor, via a cast that requires mContext to be a FacebookPhotoGallery.
                    @Override
                    protected void onPostExecute(Boolean result) {
                        // Dismiss the progress dialog
                        mProgressDialog.dismiss();
                        // Open the downloaded photo in the editor
                        if (result) {
                            ((FacebookPhotoGallery) mContext).startPhotoeditior(absFileName);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, photoDescr);
        }
    }
}
