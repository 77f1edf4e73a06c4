/*
 * Builds a frame list from what the shared ResourcesDownloader instance reports as downloaded;
 * subclasses call initFrames to fill m_framesArray, which stays empty when the downloader returns
 * no frames.
 */
package com.caltefen.photoeditor_core.frames;

import android.content.Context;

import com.caltefen.photoeditor_core.downloader.IDownloadedFrames;
import com.caltefen.photoeditor_core.downloader.ResourcesDownloader;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePictureFramesCollection implements IPicturesFramesCollection {
	protected Context m_context;
	protected boolean m_frmsBought = false;
	protected IDownloadedFrames dnldFrm;
	protected List<IPicturesFrame> m_framesArray = new ArrayList<IPicturesFrame>();
	
	public BasePictureFramesCollection(Context context) {
		m_context = context;
	}
	
	/**
	 * Appends to the existing list without clearing it, so a second call adds every frame again.
	 */
	protected void initFrames() {
		dnldFrm = ResourcesDownloader.getInstance().getFrames();
		if (dnldFrm != null) {
			for(int i = 0; i < dnldFrm.getResourcesCount(); i++) {
				m_framesArray.add(dnldFrm.getFrameByNum(i));
			}
		}
	}
}
