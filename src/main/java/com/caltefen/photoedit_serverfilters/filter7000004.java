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
 * Server filter with server name "4" and tool ID 7000004.
 */
public class filter7000004 extends BaseServerFilter
{

	public filter7000004( Context context )
	{
		super(context);
	}

	@Override
	public String getFilterName()
	{
		return "filter7000004";
	}

	@Override
	public String getServerName()
	{
		return Integer.toString(4);
	}

	@Override
	public Drawable getButtonImage()
	{
		return m_context.getResources().getDrawable( R.drawable.photoeditor_filter7000004_btn );
	}

	@Override
	public int getToolID()
	{
		return 7000004;
	}

}
