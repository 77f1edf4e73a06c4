/*
 * Keeps the state shared by downloaded resources (context, id, path to a button picture and a
 * premium flag), and decodes the button picture into a drawable on request.
 */
package com.caltefen.photoeditor_core.downloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Базовый класс для ресурсов, которые скачиваются в нашем приложении.
 */
abstract class BaseDownloadedResource
{
	protected Context m_context;
	protected int m_id;
	protected String m_buttonPic;
	/**
	 * Stays false until setPremium is called.
	 */
	protected boolean mIsPremium = false;

	public BaseDownloadedResource(Context _context, int _id, String pButtonPic)
	{
		super();
		m_context = _context;
		m_id = _id;
		m_buttonPic = pButtonPic;
	}

	/** картинка для кнопки */
	public Drawable getButtonImage()
	{
		Drawable result = null;
		// The file is decoded again on every call, and decodeFile returns null for a missing or
		// unreadable file, so the method then returns null.
		Bitmap bitmap = BitmapFactory.decodeFile(m_buttonPic);
		if(bitmap != null)
		{
			result = new BitmapDrawable(m_context.getResources(), bitmap);
		}
		return result;
	}

	/** идентификатор ресурса */
	public int getToolID()
	{
		return m_id;
	}

	/** премиум */
	public boolean isPremium()
	{
		return mIsPremium;
	}
	
	public void setPremium(boolean pIsPremium)
	{
		mIsPremium = pIsPremium;
	}
}
