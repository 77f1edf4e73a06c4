/*
 * Declares a tool collection that reports its count; each tool has a button image, an ID and a
 * premium flag.
 */
package com.caltefen.photoeditor_core.renderer;

import android.graphics.drawable.Drawable;

public interface IPicturesToolsCollection {
    public interface IPicturesTool {
        Drawable getButtonImage();
        int getToolID();
        void setPremium(boolean premium);
        boolean isPremium();
    }

    int getToolCount();
}
