/*
 * Filter whose image is processed by a named server: status changes reach the registered listener,
 * and the returned bitmap is passed back through setProcessedImage.
 */
package com.caltefen.photoeditor_core.filters.serversfilters;

import android.graphics.Bitmap;

import com.caltefen.photoeditor_core.filters.IGLPictureFilter;
import com.caltefen.photoeditor_core.filters.IPicturesFilter;

public interface IServerFilter extends IPicturesFilter, IGLPictureFilter {
    public interface OnProcessingListener{
        void onProcessingChanged(int status);
    }

    public String getServerName();
    public void setOnProcessingListener(OnProcessingListener listener);
    public void setProcessedImage(Bitmap iImage);

}
