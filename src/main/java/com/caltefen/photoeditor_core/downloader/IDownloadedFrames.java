/*
 * Read-only view of downloaded frames, looked up by zero-based index.
 */
package com.caltefen.photoeditor_core.downloader;

import com.caltefen.photoeditor_core.frames.IPicturesFrame;

public interface IDownloadedFrames extends IDownloadedResources
{
	IPicturesFrame getFrameByNum(int num);
}
