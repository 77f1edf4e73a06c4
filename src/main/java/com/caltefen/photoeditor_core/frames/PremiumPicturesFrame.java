/*
 * Premium frame with no image: getBitmap, getMask and getButtonImage all return null, while the
 * constructor sets the premium flag and the bought state that hasBeenBought reports.
 */
package com.caltefen.photoeditor_core.frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.caltefen.photoeditor_core.R;

public class PremiumPicturesFrame extends PicturesFrame implements IPremiumPictureFrame {
	protected boolean m_hasBeenBought = false;

	public PremiumPicturesFrame(Context context, boolean hasBeenBought) {
		super(context);
		m_hasBeenBought = hasBeenBought;
		misPremium = true;
	}
	
	@Override
	public boolean hasBeenBought() {
		return m_hasBeenBought;
	}

	@Override
	public Drawable getCoinIcon() {
		// Loads the coin drawable from resources on each call through Resources.getDrawable(int).
		return m_context.getResources().getDrawable(R.drawable.coin);
	}

	@Override
	public int getToolID() {
		// Every instance reports tool ID 0, whatever its bought state.
		return 0;
	}

	@Override
	public Bitmap getBitmap() {
		return null;
	}

	@Override
	public Bitmap getMask() {
		return null;
	}

	@Override
	public Drawable getButtonImage() {
		return null;
	}
	
	@Override
	public void setDownloadingInformer(Handler informer) {
	}
}
