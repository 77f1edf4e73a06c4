/*
 * Premium variant of the downloadable frame: the constructor marks it premium and records whether
 * it was bought, and the coin icon is loaded from the R.drawable.coin resource.
 */
package com.caltefen.photoeditor_core.frames;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.caltefen.photoeditor_core.R;

public abstract class DownloadablePremiumPicturesFrame extends DownloadablePicturesFrame implements IPremiumPictureFrame {
	protected boolean m_hasBeenBought = false;

	public DownloadablePremiumPicturesFrame(Context context, boolean hasBeenBought) {
		super(context);
		m_hasBeenBought = hasBeenBought;
		m_isPremium = true;
	}
	
	@Override
	public boolean hasBeenBought() {
		return m_hasBeenBought;
	}

	@Override
	public Drawable getCoinIcon() {
		return m_context.getResources().getDrawable(R.drawable.coin);
	}

	@Override
	public int getToolID() {
		// A tool ID of 0 makes the downloaded names frame0_pic.jpg and frame0_mask_pic.jpg.
		return 0;
	}

	@Override
	public Drawable getButtonImage() {
		return null;
	}
}
