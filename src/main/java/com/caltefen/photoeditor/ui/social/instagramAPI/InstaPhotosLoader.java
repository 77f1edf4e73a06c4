package com.caltefen.photoeditor.ui.social.instagramAPI;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.caltefen.photoeditor.ui.social.gallery.PhotoDescription;

import java.util.List;

public class InstaPhotosLoader extends AsyncTaskLoader<List<PhotoDescription>> {
    private List<PhotoDescription> mPhotos;

    public InstaPhotosLoader(Context context) {
        super(context);
    }

    @Nullable
    @Override
    public List<PhotoDescription> loadInBackground() {

        // This always returns null, so mPhotos stays null and every onStartLoading forces a new
        // load.
        return null;
    }

    @Override
    public void deliverResult(List<PhotoDescription> photosData) {
        if (isReset()) {
            // An async query came in while the loader is reset.  We
            // don't need the result.
            if (photosData != null) {
                onReleaseResources(photosData);
            }
            return;
        }
        // The previous result is kept so it is released only after the new one has been delivered.
        List<PhotoDescription> oldApps = mPhotos;
        mPhotos = photosData;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(photosData);
        }

        // At this point we can release the resources associated with
        // 'oldApps' if needed; now that the new result is delivered we
        // know that it is no longer in use.
        if (oldApps != null && oldApps != photosData) {
            onReleaseResources(oldApps);
        }
    }

    @Override
    protected void onStartLoading() {
        // A cached result is delivered again without reloading. Only a missing result triggers a
        // background load.
        if (mPhotos != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mPhotos);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void onCanceled(List<PhotoDescription> photosData) {
        super.onCanceled(photosData);
        // A result dropped by cancellation is never delivered, so it is released here.
        onReleaseResources(photosData);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // After a reset the cache is emptied, so the next start loads again.
        if (mPhotos != null) {
            onReleaseResources(mPhotos);
            mPhotos = null;
        }
    }


    protected void onReleaseResources(List<PhotoDescription> photosData) {
        //nothing to do.
    }
}
