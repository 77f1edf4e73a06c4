/*
 * Single callback that opens an image gallery to pick a picture.
 */
package com.caltefen.photoeditor_core;

public interface IImageGalleryExecutor {
    void openImageGallery();
}
