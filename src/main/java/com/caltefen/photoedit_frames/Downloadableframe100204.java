/*
 * Gives frame 100204 its button image and its tool ID, inheriting everything else from
 * DownloadablePicturesFrame. The image is resolved through the superclass's context field, which
 * the constructor sets by passing its argument up.
 */
package com.caltefen.photoedit_frames;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.caltefen.photoeditor_core.frames.DownloadablePicturesFrame;
import com.caltefen.photoeditor_filters.R;

public class Downloadableframe100204 extends DownloadablePicturesFrame 
{
	private static final int FRAME_ID = 100204;
	
	public Downloadableframe100204(Context context) 
	{
		super(context);
	}

	
	@Override
	public Drawable getButtonImage() 
	{
		Resources resources = m_context.getResources();
		return resources.getDrawable(R.drawable.photoeditor_frame100204_btn);
	}

	
	@Override
	public int getToolID() 
	{
		return FRAME_ID;
	}
}
