/*
 * Defines the "lomo" picture filter under tool ID 10017. All pixel work is inherited from the
 * lookup-table base class; this class supplies only the name, ID, button drawable and lookup
 * image.
 */
package com.caltefen.photoedit_filters;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.caltefen.photoeditor_core.filters.IGLPictureFilter;
import com.caltefen.photoeditor_core.filters.IPicturesFilter;
import com.caltefen.photoeditor_core.filters.LookupBaseFilter;
import com.caltefen.photoeditor_filters.R;

public class LomoFilter extends LookupBaseFilter implements IPicturesFilter, IGLPictureFilter {
	
	private static final String FILTER_NAME = "lomo";
	private static final int FILTER_ID = 10017;

	public LomoFilter(Context _context) {
		super(_context);
	}

	@Override
	public void initialize() {
		super.initialize();
		// Base setup runs first, then the lomo lookup image is handed to the base class.
		loadLookupTable(R.drawable.lookup_lomo);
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
	public Drawable getButtonImage() {
		return m_context.getResources().getDrawable(R.drawable.photoeditor_lomo_filter);
	}
}
