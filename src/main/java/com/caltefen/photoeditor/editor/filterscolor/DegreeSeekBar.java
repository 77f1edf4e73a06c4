package com.caltefen.photoeditor.editor.filterscolor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A seek bar type the selfie tool declares a field of; no layout places one. */
public class DegreeSeekBar extends View {

    public DegreeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
