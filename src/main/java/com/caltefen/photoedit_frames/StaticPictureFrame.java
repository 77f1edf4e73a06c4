/*
 * Base for frames built from packaged bitmaps. It keeps a premium flag and an optional Handler.
 * Subclasses call pictureLoaded and then frameLoaded, so a listener receives progress messages at
 * 50 and then 100 percent. With no Handler set, loading goes ahead without any reports.
 */
package com.caltefen.photoedit_frames;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.caltefen.photoeditor_core.frames.IGLPicturesFrame;
import com.caltefen.photoeditor_core.frames.IPicturesFrame;

public abstract class StaticPictureFrame implements IPicturesFrame, IGLPicturesFrame
{
	protected boolean mIsPremium = false;
	private Handler m_handler;
	public static final int UPD_FRAME_DOWNLOADING = 44556; 
	public static final String KEY_FRAME_DOWNLOADING_PERCENT  = "percent";
	public static final String KEY_FRAME_DOWNLOADING_STEP = "step";

	@Override
	public boolean isScalable() 
	{
		return false;
	}

	/**
	 * Sends a message whose what is UPD_FRAME_DOWNLOADING and whose Bundle carries a fixed step
	 * label plus the percent. The early return lets subclasses report progress before any handler
	 * is attached.
	 */
	private void sendStepInfo(int step)
	{
		if(m_handler == null)
			return;
		
		Bundle b = new Bundle();
		b.putString(KEY_FRAME_DOWNLOADING_STEP, "Loading frame");
		b.putInt(KEY_FRAME_DOWNLOADING_PERCENT, step);
		Message m = m_handler.obtainMessage(UPD_FRAME_DOWNLOADING);
		m.setData(b);
		m_handler.sendMessage(m);
	}
	
	@Override
	public void setDownloadingInformer(IDownloadingInformer informer) 
	{
	}
	
	@Override
	public void setDownloadingInformer(Handler handler) 
	{
		// Passing null turns reporting off again, because sendStepInfo checks for null on every
		// call.
		m_handler = handler;
	}
	
	@Override
	public boolean isPremium() 
	{
		return mIsPremium;
	}

	@Override
	public void setPremium(boolean v) 
	{
		mIsPremium = v;
	}

	protected void pictureLoaded()
	{
		sendStepInfo(50);
	}
	protected void frameLoaded()
	{
		sendStepInfo(100);
	}
		
}
