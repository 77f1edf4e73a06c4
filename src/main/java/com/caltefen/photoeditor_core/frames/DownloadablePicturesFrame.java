/*
 * Frame whose image and mask bitmaps come from DownloadFrameTask, requested by a file name built
 * from getToolID. getBitmap and getMask start a new fetch on each call and return its result. The
 * Handler given to setDownloadingInformer is passed to every task.
 */
package com.caltefen.photoeditor_core.frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.caltefen.photoeditor_core.renderer.DownloadFrameTask;

public abstract class DownloadablePicturesFrame implements IPicturesFrame, IGLPicturesFrame {
	protected boolean m_scalable = false;
	protected Context m_context;
	protected boolean m_isPremium = false;
	protected Bitmap m_frame;
	protected Bitmap m_mask;
	protected boolean is_downloaded = false;
	/**
	 * Null until setDownloadingInformer(Handler) is called; each task receives whatever value it
	 * holds when the fetch starts.
	 */
	Handler m_handler;
	
	public DownloadablePicturesFrame(Context context) {
		m_context = context;
	}
	
	// resource type 0: frame image
	protected void downloadFrame() {
		 // With a tool ID of 7 the requested name is frame7_pic.jpg, and the mask name is
		 // frame7_mask_pic.jpg.
		 m_frame =  new DownloadFrameTask(m_context, m_handler, 0).get("frame" + getToolID() + "_pic.jpg");
	}
	
	// resource type 1: mask image
	protected void downloadMask() {
		m_mask = new DownloadFrameTask(m_context, m_handler, 1).get("frame" + getToolID() + "_mask_pic.jpg");
	}
	
	@Override
	public Bitmap getBitmap() {
		downloadFrame();
		return m_frame;
	}
	
	@Override
	public Bitmap getMask() {
		downloadMask();
		return m_mask;
	}
	
	@Override
	public boolean isScalable() {
		return m_scalable;
	}

	@Override
	public boolean isPremium() {
		return m_isPremium;
	}

	@Override
	public void setPremium(boolean isPremium) {
		m_isPremium = isPremium;
	}
	
	@Override
	public void setDownloadingInformer(IDownloadingInformer informer) {
	}

	@Override
	public void setDownloadingInformer(Handler informer) {
		m_handler = informer;
	}
}
