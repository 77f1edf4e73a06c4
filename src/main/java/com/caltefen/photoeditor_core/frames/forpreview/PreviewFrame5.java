/*
 * Supplies frame 5 for previews as a decoded frame bitmap and a matching mask, both read from app
 * drawables on each call. It has no button image, and getToolID reports 5.
 */
package com.caltefen.photoeditor_core.frames.forpreview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.caltefen.photoeditor_core.R;
import com.caltefen.photoeditor_core.frames.PicturesFrame;

public class PreviewFrame5 extends PicturesFrame
{
	private static final int FRAME_ID			= 5;
	public PreviewFrame5( Context context)
	{
		super( context);
	}

	@Override
	public Bitmap getBitmap()
	{
		return BitmapFactory.decodeResource( m_context.getResources(), R.drawable.frame5_200);
	}

	@Override
	public Drawable getButtonImage()
	{
		// Returns null, so this preview frame gives no button image even though the other getters
		// return images.
		return null;
	}

	@Override
	public Bitmap getMask()
	{
		return BitmapFactory.decodeResource( m_context.getResources(), R.drawable.frame5_mask_200);
	}

	@Override
	public int getToolID()
	{
		return FRAME_ID;
	}

}
