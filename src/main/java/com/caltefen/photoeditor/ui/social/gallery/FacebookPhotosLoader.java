package com.caltefen.photoeditor.ui.social.gallery;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.List;

/**
 * Loader that caches the last delivered list in mPhotos and hands it out again when restarted.
 */
public class FacebookPhotosLoader extends AsyncTaskLoader<List<PhotoDescription>> {

    private List<PhotoDescription> mPhotos;

    public FacebookPhotosLoader(Context context) {
        super(context);
    }

    /* Runs on a worker thread */
    @Override
    public List<PhotoDescription> loadInBackground() {
        return null;
    }


    /* Runs on the UI thread */
    @Override
    public void deliverResult(List<PhotoDescription> photos) {
        if (isReset() && photos != null) {
            // The Loader has been reset; ignore the result and invalidate the data
            onReleaseResources(photos);
            return;
        }

        // mPhotos is replaced before the old list is released, and delivery happens only while
        // started.
        List<PhotoDescription> oldPhotos = mPhotos;
        mPhotos = photos;

        if (isStarted()) {
            super.deliverResult(photos);
        }

        // Invalidate the old data
        if (oldPhotos != null && oldPhotos != photos) {
            onReleaseResources(oldPhotos);
        }
    }

    /**
     * A cached list is redelivered immediately. Otherwise a fresh load is forced.
     */
    @Override
    protected void onStartLoading() {
        // If we currently have a result available, deliver it immediately
        if (mPhotos != null) {
            deliverResult(mPhotos);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Any running load is cancelled before the cached list is released and dropped.
        onStopLoading();

        if (mPhotos != null) {
            onReleaseResources(mPhotos);
            mPhotos = null;
        }
    }

    @Override
    public void onCanceled(List<PhotoDescription> photos) {
        super.onCanceled(photos);
        onReleaseResources(photos);
    }

    protected void onReleaseResources(List<PhotoDescription> photos) {
        // For a simple List<> there is nothing to do.  For something
        // like a Cursor, you would close it here.
    }


}
