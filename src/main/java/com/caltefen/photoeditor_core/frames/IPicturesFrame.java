/*
 * A pictures tool that also reports whether it scales and accepts a download informer, either as a
 * callback taking a message and an int range or as an Android Handler.
 */
package com.caltefen.photoeditor_core.frames;

import android.os.Handler;

import com.caltefen.photoeditor_core.renderer.IPicturesToolsCollection;

public interface IPicturesFrame extends IPicturesToolsCollection.IPicturesTool {
	interface IDownloadingInformer {
		void infoChange(String message, int range);
	}
	void setDownloadingInformer(IDownloadingInformer informer);
	void setDownloadingInformer(Handler informer);
	boolean isScalable();
}
