/*
 * Colour-grading filter drawn entirely by LookupBaseFilter; this subclass only names the filter,
 * gives its tool ID and button image, and picks the drawable used as its lookup table.
 */
package com.caltefen.photoedit_filters;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.caltefen.photoeditor_core.filters.IGLPictureFilter;
import com.caltefen.photoeditor_core.filters.IPicturesFilter;
import com.caltefen.photoeditor_core.filters.LookupBaseFilter;
import com.caltefen.photoeditor_filters.R;

public class RetroFilter extends LookupBaseFilter
        implements IPicturesFilter, IGLPictureFilter {

    private static final String FILTER_NAME = "retro";
    private static final int FILTER_ID = 10019;

    public RetroFilter(Context context) {
        super(context);
    }

    @Override
    public int getToolID() {
        return FILTER_ID;
    }

    @Override
    public String getFilterName() {
        return FILTER_NAME;
    }

    @Override
    public Drawable getButtonImage() {
        return this.m_context.getResources().getDrawable(R.drawable.photoeditor_retro_filter);
    }

    @Override
    public void initialize() {
        // Base setup runs before loadLookupTable, the same order PurpleFilter uses with its own
        // drawable.
        super.initialize();
        loadLookupTable(R.drawable.lookup_cr);
    }
}
