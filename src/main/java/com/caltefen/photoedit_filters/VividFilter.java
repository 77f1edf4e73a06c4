/*
 * Boosts colors by mapping them through a lookup table image. The base lookup filter does the
 * drawing; this class only sets the name, ID, table image and button image. initialize must run
 * before the filter is used so the table is loaded.
 */
package com.caltefen.photoedit_filters;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.caltefen.photoeditor_core.filters.IGLPictureFilter;
import com.caltefen.photoeditor_core.filters.IPicturesFilter;
import com.caltefen.photoeditor_core.filters.LookupBaseFilter;
import com.caltefen.photoeditor_filters.R;

/**
 * Apply vivid lookup table filter to the picture
 */
public class VividFilter extends LookupBaseFilter implements IPicturesFilter, IGLPictureFilter
{
	/**
	 * Unlike the other filters, these are instance fields, not static, but they are still returned
	 * as-is by the getters.
	 */
	private final String FILTER_NAME = "vivid2";
	private final int FILTER_ID = 10010;

	public VividFilter(Context context) {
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
		// Base setup first, then the vivid lookup image for this filter.
		super.initialize();
		
		loadLookupTable(R.drawable.lookup_vivid);
	}

	@Override
	public Drawable getButtonImage() {
		// Button image shown for this filter.
		return m_context.getResources().getDrawable(R.drawable.photoeditor_vivid_filter_btn);
	}
}
