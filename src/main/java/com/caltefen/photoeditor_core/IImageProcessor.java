/*
 * Processes the image at a path and hands the built bitmap to a listener; it also takes a rule
 * string and shows or hides a gallery.
 */
package com.caltefen.photoeditor_core;

import android.graphics.Bitmap;

public interface IImageProcessor {

    interface OnFinishBuildingImageListener {
        void onFinishBuilding(Bitmap bitmap);
    }

    void processImage(String imgPath, OnFinishBuildingImageListener listener);
    void applyRule(String rule);
    void showGallery();
    void hideGallery();
}
