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
 * Server filter with server name "10" and tool ID 70000010.
 */
public class filter70000010 extends BaseServerFilter
{

	public filter70000010( Context context )
	{
		super(context);
	}

	@Override
	public String getFilterName()
	{
		return "filter70000010";
	}

	@Override
	public String getServerName()
	{
		return Integer.toString(10);
	}

	@Override
	public Drawable getButtonImage()
	{
		return m_context.getResources().getDrawable( R.drawable.photoeditor_filter70000010_btn );
	}

	@Override
	public int getToolID()
	{
		return 70000010;
	}

}
