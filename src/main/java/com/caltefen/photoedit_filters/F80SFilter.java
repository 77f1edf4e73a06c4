/*
 * Defines an "80s" lookup-table colour filter that keeps the inherited drawing and supplies only
 * its button image, tool id and lookup table.
 */
package com.caltefen.photoedit_filters;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.caltefen.photoeditor_core.filters.IGLPictureFilter;
import com.caltefen.photoeditor_core.filters.IPicturesFilter;
import com.caltefen.photoeditor_core.filters.LookupBaseFilter;
import com.caltefen.photoeditor_filters.R;

public class F80SFilter extends LookupBaseFilter implements IPicturesFilter,
		IGLPictureFilter
{

	public F80SFilter(Context context)
	{
		super(context);
	}

	private static final String FILTER_NAME = "80s";
	private static final int    FILTER_ID   = 10013;

	@Override
	public Drawable getButtonImage()
	{
		int toolBtnImageID = R.drawable.photoeditor_80s_filter;
		return m_context.getResources().getDrawable(toolBtnImageID);
	}

	@Override
	public int getToolID()
	{
		return FILTER_ID;
	}

	@Override
	public void initialize()
	{
		// The inherited setup runs first, then the filter's own table is loaded.
		super.initialize();
		loadLookupTable(R.drawable.lookup_nashville);
	}

	@Override
	public String getFilterName()
	{
		return FILTER_NAME;
	}
}
