package com.caltefen.photoedit_frames;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.caltefen.photoeditor_core.frames.DownloadablePicturesFrame;
import com.caltefen.photoeditor_filters.R;

/**
 * Frame with tool ID 57. getFrameByID and the ids reordering in the collection match frames by
 * this value.
 */
public class DownloadableFrame57 extends DownloadablePicturesFrame 
{
	private static final int FRAME_ID = 57;
	
	public DownloadableFrame57(Context context) 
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
				getDrawable(R.drawable.photoeditor_frame57_btn);
	}

}
