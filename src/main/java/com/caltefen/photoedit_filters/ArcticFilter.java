/*
 * Defines a lookup-table colour filter with tool id 10014 and the name "arctic". LookupBaseFilter
 * supplies the rendering, and this class only picks the icon and the table image.
 */
package com.caltefen.photoedit_filters;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.caltefen.photoeditor_core.filters.IGLPictureFilter;
import com.caltefen.photoeditor_core.filters.IPicturesFilter;
import com.caltefen.photoeditor_core.filters.LookupBaseFilter;
import com.caltefen.photoeditor_filters.R;

public class ArcticFilter extends LookupBaseFilter implements IPicturesFilter, IGLPictureFilter {
	
	private final static String FILTER_NAME = "arctic";
	private final static int FILTER_ID		= 10014;
	
	
	
	public ArcticFilter(Context context) 
	{
		super(context);
	}
	
	
	
	@Override
	public int getToolID() 
	{
		return FILTER_ID;
	}
	
	
	
	@Override
	public Drawable getButtonImage() 
	{
		return m_context.getResources().getDrawable(R.drawable.photoeditor_arctic_filter);
	}

	
	
	@Override
	public String getFilterName() 
	{
		return FILTER_NAME;
	}
	
	
	
	@Override
	public void initialize()
	{
		// The base setup runs first, then the table image is loaded from resources.
		super.initialize();
		loadLookupTable(R.drawable.lookup_amatorka);
	}
}
