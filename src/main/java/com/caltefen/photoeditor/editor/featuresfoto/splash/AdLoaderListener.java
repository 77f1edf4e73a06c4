/*
 * Interface with two callbacks that report whether an ad load succeeded or failed.
 */
package com.caltefen.photoeditor.editor.featuresfoto.splash;

public interface AdLoaderListener {
    void onAdLoaded();
    void onAdFailed();
}
