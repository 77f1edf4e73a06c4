/*
 * Preview frame placed at the last position, 15, by PicPreviewFramesCollection, with its image and
 * mask decoded from the bundled frame26_200 and frame26_mask_200 drawables.
 */
package com.caltefen.photoeditor_core.frames.forpreview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.caltefen.photoeditor_core.R;
import com.caltefen.photoeditor_core.frames.PicturesFrame;

public class PreviewFrame26 extends PicturesFrame {
	/**
	 * Matched by getFrameByID(26), while getFrameByNum(15) reaches the same frame by position.
	 */
	private static final int FRAME_ID = 26;
	
	public PreviewFrame26(Context context) {
		super(context);
		// Makes isScalable return true for this frame.
		m_scalable = true;
	}
	
	@Override
	public int getToolID() {
		return FRAME_ID;
	}

	@Override
	public Bitmap getBitmap() {
		Bitmap circleBitmap = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.frame26_200);
		return circleBitmap;
	}

	@Override
	public Drawable getButtonImage() {
		return null;
	}

	@Override
	public Bitmap getMask() {
        // Decodes again on every call, so each call returns a new Bitmap.
        Bitmap circleBitmap = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.frame26_mask_200);
        return circleBitmap;
	}
}
