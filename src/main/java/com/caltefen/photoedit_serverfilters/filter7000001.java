/*
 * Names one server filter for BaseServerFilter: a filter name equal to the class name, the server
 * number as a decimal string, a tool ID and a button image loaded from resources.
 */
package com.caltefen.photoedit_serverfilters;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.caltefen.photoeditor_core.filters.serversfilters.BaseServerFilter;
import com.caltefen.photoeditor_filters.R;

/**
 * Server filter with server name "1" and tool ID 7000001.
 */
public class filter7000001 extends BaseServerFilter
{

	public filter7000001( Context context )
	{
		super(context);
	}

	@Override
	public String getFilterName()
	{
		return "filter7000001";
	}

	@Override
	public String getServerName()
	{
		return Integer.toString(1);
	}

	@Override
	public Drawable getButtonImage()
	{
		return m_context.getResources().getDrawable( R.drawable.photoeditor_filter7000001_btn );
	}

	@Override
	public int getToolID()
	{
		return 7000001;
	}

}
