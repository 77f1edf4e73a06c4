/*
 * Base for frames built from bundled resources: holds the context and the scalable and premium
 * flags, and both setDownloadingInformer overloads ignore their argument.
 */
package com.caltefen.photoeditor_core.frames;

import android.content.Context;
import android.os.Handler;

public abstract class PicturesFrame implements IPicturesFrame, IGLPicturesFrame {
	protected Context m_context;
	/**
	 * Subclasses set this to true in their constructor to make isScalable return true.
	 */
	protected boolean m_scalable = false;
	protected boolean misPremium = false;
	
	public PicturesFrame(Context context) {
		m_context = context;
	}

	@Override
	public boolean isScalable() {
		return m_scalable;
	}
	
	public boolean isPremium() {
		return misPremium;
	}
	
	public void setPremium(boolean isPremium) {
		misPremium = isPremium;
	}
	
	@Override
	public void setDownloadingInformer(IDownloadingInformer informer) {
		
	}

	@Override
	public void setDownloadingInformer(Handler informer) {
	}
}
