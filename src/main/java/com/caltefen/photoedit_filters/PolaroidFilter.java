/*
 * Defines the picture filter named "polaroid2" with tool ID 10009. Colour work is inherited from
 * the lookup-table base class; this class supplies only the name, ID, button drawable and lookup
 * image.
 */
package com.caltefen.photoedit_filters;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.caltefen.photoeditor_core.filters.IGLPictureFilter;
import com.caltefen.photoeditor_core.filters.IPicturesFilter;
import com.caltefen.photoeditor_core.filters.LookupBaseFilter;
import com.caltefen.photoeditor_filters.R;

public class PolaroidFilter extends LookupBaseFilter implements IPicturesFilter, IGLPictureFilter {

	private final String FILTER_NAME = "polaroid2";
	private final int FILTER_ID = 10009;
	
	public PolaroidFilter(Context _context) {
		super(_context);	
	}

	@Override
	public void initialize() {
		super.initialize();
		// Base setup runs first, then the lookup_tzexp image is handed to the base class as this
		// filter's table.
		loadLookupTable(R.drawable.lookup_tzexp);
	}

	@Override
	public String getFilterName() {
		return FILTER_NAME;
	}

	@Override
	public Drawable getButtonImage() {
		return m_context.getResources().getDrawable(R.drawable.photoeditor_polaroid_filter_btn);
	}

	@Override
	public int getToolID() {
		return FILTER_ID;
	}
}
