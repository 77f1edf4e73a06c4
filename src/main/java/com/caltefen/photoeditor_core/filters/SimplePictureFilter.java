package com.caltefen.photoeditor_core.filters;

import android.content.Context;

/**
 * A filter that draws one pass with its own program into the destination texture.
 */
public abstract class SimplePictureFilter extends PictureFilter {

    public SimplePictureFilter(Context context) {
        super(context);
    }
}
