/*
 * Tints the picture with a sunset look by mapping colors through a lookup table image. Drawing is
 * done by the base lookup filter; this class names the filter, gives its ID and picks its table
 * and button image. initialize must be called before drawing so the table is loaded.
 */
package com.caltefen.photoedit_filters;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.caltefen.photoeditor_core.filters.IGLPictureFilter;
import com.caltefen.photoeditor_core.filters.IPicturesFilter;
import com.caltefen.photoeditor_core.filters.LookupBaseFilter;
import com.caltefen.photoeditor_filters.R;

/**
 * Apply sunset lookup table filter to the picture
 */
public class SunsetFilter extends LookupBaseFilter implements IPicturesFilter, IGLPictureFilter
{
	/**
	 * Values handed out by getFilterName and getToolID.
	 */
	private static final String FILTER_NAME = "sunset";
	private static final int FILTER_ID = 10022;
	
	public SunsetFilter(Context context) {
		super(context);
	}
	
	@Override
	public String getFilterName() {
		return FILTER_NAME;
	}

	@Override
	public int getToolID() {
		return FILTER_ID;
	}

	@Override
	public void initialize() {
		// Base initialization first, then this filter's lookup image.
		super.initialize();
		
		loadLookupTable(R.drawable.lookup_red);
	}

	@Override
	public Drawable getButtonImage() {
		// Button image for this filter.
		return m_context.getResources().getDrawable(R.drawable.photoeditor_sunset_filter);
	}
}
