/*
 * Abstract base for adjustable filters that stores the premium flag, the state-change listener and
 * the updater, and by default builds no toolbar, returning null from both toolbar factories.
 */
package com.caltefen.photoeditor_core.filters.customizable;

import android.content.Context;
import android.view.View;

import com.caltefen.photoeditor_core.filters.IGLPictureFilter;
import com.caltefen.photoeditor_core.filters.SimplePictureFilter;
import com.caltefen.photoeditor_core.renderer.IPictureUpdater;

public  abstract class PictureEnhance extends SimplePictureFilter implements IGLPictureFilter, IPictureEnhance{

	protected IPictureUpdater m_updater;
	protected View m_toolbar = null;
	/**
	 * Starts true, so a new instance is marked as needing initialization; reInitialize raises it
	 * again together with m_clearBaseParams.
	 */
	protected boolean m_needInit = true;
	protected boolean m_clearBaseParams=false;
	/**
	 * Read by isPremium and written by setPremium; the listener in mChngStateListener is stored
	 * here but not called from this class.
	 */
	protected boolean misPremium;
	protected PictureEnhance.OnEnchanceChangedState mChngStateListener;

	public PictureEnhance(Context context) {
		super(context);
	}
	
	@Override
	public boolean isPremium() {
		return misPremium;
	}
	@Override
	public View createToolBar() {
		return null;
	}
	@Override
	public View createToolBar(View anchor) {
		return null;
	}
	@Override
	public void reInitialize() {
		m_needInit = true;
		m_clearBaseParams = true;
	}

	public void setOnEnchanceChangedStateListener(OnEnchanceChangedState aListener){
		mChngStateListener = aListener;
	}

	@Override
	public void setPremium(boolean premium) {
		misPremium = premium;
	}
	
	public void setUpdeter(IPictureUpdater updater){
		m_updater = updater;
	}
}
