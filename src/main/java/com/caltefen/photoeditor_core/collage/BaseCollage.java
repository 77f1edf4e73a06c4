/*
 * Holds the fixed description of one collage (ID, name, JSON resource ID, button image resource
 * and an optional mask ID) and serves it through ICollageDescription. The premium flag is the only
 * field with a setter. The JSON string getter returns null, and both downloading-informer setters
 * ignore their argument.
 */
package com.caltefen.photoeditor_core.collage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

public abstract class BaseCollage implements ICollageDescription
{
	protected Context m_context;

	private String m_collageName;

	private int m_collageID;

	private int m_jsonResId;

	protected boolean mIsPremium = false;

	private IDownloadingInformer m_downloadingInformer;

	private String m_jsonData;

	private int m_btnImgID;

	private int mMaskId;

	/**
	 * Leaves the mask ID at 0; only the six-argument constructor sets it.
	 */
	public BaseCollage(Context context, int collID, String collName, int jsonResId, int btnImgID) {
		m_context = context;
		m_collageID = collID;
		m_collageName = collName;
		m_jsonResId = jsonResId;
		m_btnImgID = btnImgID;
	}

	public BaseCollage(Context context, int collID, String collName, int jsonResId, int btnImgID, int maskId)
	{
		this(context, collID, collName, jsonResId, btnImgID);
		mMaskId = maskId;
	}

	@Override
	public Drawable getButtonImage() {
		// Resolves the drawable from resources on each call instead of caching it.
		return m_context.getResources().getDrawable(m_btnImgID);
	}

	@Override
	public String getCollageName()
	{
		return m_collageName;
	}

	@Override
	public int getJSONResId() {
		return m_jsonResId;
	}

	@Override
	public int getToolID() {
		return m_collageID;
	}

	@Override
	public boolean isPremium() {
		return mIsPremium;
	}

	@Override
	public void setPremium(boolean isPremium) {
		mIsPremium = isPremium;
	}

	@Override
	public String getJsonString() {
		return null;
	}

	@Override
	public void setDownloadingInformer(Handler handler) {
	}

	@Override
	public void setDownloadingInformer(IDownloadingInformer informer) {
	}

	@Override
	public final int getMaskId() {
		return mMaskId;
	}
}
