/*
 * Gives the main toolbar view and declares an int ID for each toolbar, from 1000 for the main one
 * to 1011 for grids. getMainToolBarLayout takes the click handler for the toolbar buttons and
 * resource names; showPreviewGallery returns a flag.
 */
package com.caltefen.photoeditor_core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface IMainToolbarFactory {
    int TOOLBAR_MAIN = 1000;
    int TOOLBAR_ROTATION = 1001;
    int TOOLBAR_CROP = 1002;
    int TOOLBAR_FILTERS = 1003;
    int TOOLBAR_FRAMES = 1004;
    int TOOLBAR_PROPERTIES = 1005;
    int TOOLBAR_ENHANCES = 1006;
    int TOOLBAR_NOTES = 1007;
    int TOOLBAR_STICKERS = 1008;
    int TOOLBAR_MULTI_STICKERS = 1009;
    int TOOLBAR_COLLAGES = 1010;
    int TOOLBAR_GRIDS = 1011;

    View getMainToolBarLayout(LayoutInflater inflater, final ViewGroup container,
                              View.OnClickListener toolBarButtonHandler, String[] resourceNames);

    boolean showPreviewGallery();
}
