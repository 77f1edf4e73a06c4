/*
 * Base for stickers built from two drawable resource IDs: the full image is decoded to a Bitmap on
 * each getSticker call, and the button Drawable is loaded on each getButtonImage call. It also
 * carries the sticker's ID and name and a premium flag that stays false until setPremium is
 * called.
 */
package com.caltefen.photoeditor_core.multistickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

public abstract class BaseSticker implements ISticker
{
	protected Context m_context;
	protected boolean mIsPremium = false;
	private int m_stickerID;
	private String m_stickerName;

	private int m_fullImgID;
	private int m_btnImgID;

	public BaseSticker( Context context, int stickerID, String stickerName, int fullImgID, int btnImgID)
	{
		m_context = context;
		m_stickerID = stickerID;
		m_stickerName = stickerName;

		m_fullImgID = fullImgID;
		m_btnImgID = btnImgID;
	}

	@Override
	public Drawable getButtonImage()
	{

		// Resources.getDrawable throws Resources.NotFoundException when the ID is unknown.
		return m_context.getResources().getDrawable( m_btnImgID);
	}

	@Override
	public Bitmap getSticker()
	{
		// Each call decodes a new Bitmap, so callers that need it repeatedly should keep the
		// result. decodeResource returns null when the image can't be decoded.
		return BitmapFactory.decodeResource( m_context.getResources(),m_fullImgID);
	}

	@Override
	public String getStickerName()
	{
		return m_stickerName;
	}

	@Override
	public int getToolID()
	{
		return m_stickerID;
	}

	@Override
	public boolean isPremium()
	{
		return mIsPremium;
	}

	@Override
	public void setPremium( boolean isPremium)
	{
		mIsPremium  = isPremium;
	}

}
