/*
 * A second placeholder server filter, like the first except for its name, its server name "2" and
 * its own tool ID, again showing the grayscale button drawable.
 */
package com.caltefen.photoedit_serverfilters;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.caltefen.photoeditor_core.filters.serversfilters.BaseServerFilter;
import com.caltefen.photoeditor_filters.R;

public class TestServerFilter2 extends BaseServerFilter
{

	public TestServerFilter2( Context context )
	{
		super(context);
	}

	@Override
	public String getFilterName()
	{
		return "TestServerFilter2";
	}

	@Override
	public String getServerName()
	{
	    // The server name is the numeric string "2".
	    return Integer.toString(2);
	}

	@Override
	public Drawable getButtonImage()
	{
		// Loaded from the stored context each time it is called.
		return m_context.getResources().getDrawable( R.drawable.photoeditor_grayscale_filter_btn );
	}

	@Override
	public int getToolID()
	{		
		return 7777778;
	}

}
