/*
 * Saving operation for the picture, taking a single boolean flag.
 */
package com.caltefen.photoeditor_core;

public interface IPictureManager {

    void savePicture(boolean isSendDateOnServer);
}
