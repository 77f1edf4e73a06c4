/*
 * Callback that receives the path of an image picked from a gallery.
 */
package com.caltefen.photoeditor_core;

public interface IGalleryResultResiver {
    void getGalleryResult(String galleryImgPath);
}
