/*
 * Callback pair reporting whether an app-open ad load succeeded or failed.
 */
package com.caltefen.photoeditor;

public interface AdLoaderListener {
    void onAdFaild();
    void onAdLoaded();
}
