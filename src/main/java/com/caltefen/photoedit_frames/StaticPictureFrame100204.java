/*
 * Loads frame 100204's picture and mask from app resources and reports progress through the base
 * class. getBitmap sends 50 percent and getMask sends 100, each before it decodes, so a listener
 * sees the steps in order only when the picture is fetched first. Every call decodes afresh.
 */
package com.caltefen.photoedit_frames;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.caltefen.photoeditor_core.frames.IGLPicturesFrame;
import com.caltefen.photoeditor_core.frames.IPicturesFrame;
import com.caltefen.photoeditor_filters.R;

public class StaticPictureFrame100204 extends StaticPictureFrame implements IPicturesFrame, IGLPicturesFrame
{
	private static final int FRAME_ID = 100204;
	private Context m_context;
	/**
	 * Package-private, so only classes in this package can create the frame. The context is kept
	 * so its Resources can be reached on each call.
	 */
	StaticPictureFrame100204(Context context)
	{
		m_context = context;
	}
	
	@Override
	public Drawable getButtonImage()
	{
		Resources resources = m_context.getResources();
		return resources.getDrawable(R.drawable.photoeditor_frame100204_btn);
    }
	
	@Override
	public Bitmap getBitmap()
	{
		pictureLoaded();
		Resources resources = m_context.getResources();
		return BitmapFactory.decodeResource(resources, R.drawable.frame100204_pic);
	}
	
	@Override
	public Bitmap getMask()
	{
		frameLoaded();
		Resources resources =  m_context.getResources();
		return BitmapFactory.decodeResource(resources, R.drawable.frame100204_mask_pic);
	}

	@Override
	public int getToolID()
	{
		return FRAME_ID;
	}

}
