/*
 * Read-only view of downloaded collages, looked up by zero-based index.
 */
package com.caltefen.photoeditor_core.downloader;

import com.caltefen.photoeditor_core.collage.ICollageDescription;

public interface IDownloadedCollages extends IDownloadedResources
{
	ICollageDescription getCollageDescrByNum(int num);
}
