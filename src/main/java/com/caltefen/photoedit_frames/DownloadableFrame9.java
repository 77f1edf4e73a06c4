/*
 * Defines frame tool 9 on top of DownloadablePicturesFrame, supplying only its tool ID and its
 * button icon from the photoeditor_frame9_btn drawable.
 */
package com.caltefen.photoedit_frames;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.caltefen.photoeditor_core.frames.DownloadablePicturesFrame;
import com.caltefen.photoeditor_filters.R;

public class DownloadableFrame9 extends DownloadablePicturesFrame 
{
	/**
	 * Returned by getToolID, which getFrameByID in the frames collection compares against.
	 */
	private static final int FRAME_ID = 9;
	
	public DownloadableFrame9(Context context) 
	{
		super(context);
	}

	@Override
	public int getToolID() 
	{
		return FRAME_ID;
	}

	@Override
	public Drawable getButtonImage() 
	{
		return m_context.getResources().
				getDrawable(R.drawable.photoeditor_frame9_btn);
	}

}
