/*
 * Gives frame 100203 its button image and its tool ID, with the rest inherited from
 * DownloadablePicturesFrame. The drawable comes from the Resources of the context that the
 * constructor hands to the superclass.
 */
package com.caltefen.photoedit_frames;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.caltefen.photoeditor_core.frames.DownloadablePicturesFrame;
import com.caltefen.photoeditor_filters.R;

public class Downloadableframe100203 extends DownloadablePicturesFrame 
{
	private static final int FRAME_ID = 100203;
	
	public Downloadableframe100203(Context context) 
	{
		super(context);
	}

	
	@Override
	public Drawable getButtonImage() 
	{
		Resources resources = m_context.getResources();
		return resources.getDrawable(R.drawable.photoeditor_frame100203_btn);
	}

	
	@Override
	public int getToolID() 
	{
		return FRAME_ID;
	}
}
