/*
 * Preview frame placed at position 9 by PicPreviewFramesCollection, with its image and mask
 * decoded from the bundled frame16_200 and frame16_mask_200 drawables.
 */
package com.caltefen.photoeditor_core.frames.forpreview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.caltefen.photoeditor_core.R;
import com.caltefen.photoeditor_core.frames.PicturesFrame;

public class PreviewFrame16 extends PicturesFrame {
	/**
	 * Matched by getFrameByID(16), while getFrameByNum(9) reaches the same frame by position.
	 */
	private static final int FRAME_ID = 16;
	
	public PreviewFrame16(Context context) {
		super(context);
	}
	
	@Override
	public int getToolID() {
		return FRAME_ID;
	}

	@Override
	public Bitmap getBitmap() {
		// Each call decodes the resource anew and returns a separate Bitmap.
		Bitmap circleBitmap = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.frame16_200);
		return circleBitmap;
	}

	@Override
	public Drawable getButtonImage() {
		return null;
	}

	@Override
	public Bitmap getMask() {
        Bitmap circleBitmap = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.frame16_mask_200);
        return circleBitmap;
	}
}
