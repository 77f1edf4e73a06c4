/*
 * Describes a collage as a selectable tool that has a name, a mask id, a JSON resource id and a
 * JSON layout string, and lets callers attach a loading-progress listener as a callback or as a
 * Handler.
 */
package com.caltefen.photoeditor_core.collage;

import android.os.Handler;

import com.caltefen.photoeditor_core.renderer.IPicturesToolsCollection;

/**
 * Описание коллажа: имя, маска и Json-строка с разметкой.
 */
public interface ICollageDescription extends IPicturesToolsCollection.IPicturesTool
{
	String getCollageName();
	
	int getMaskId();
	
	int getJSONResId();
	
	String getJsonString();

	public interface IDownloadingInformer//информер загрузки для коллажей
	{
		/**
		 * Receives the current loading indicator whenever it changes.
		 */
		public abstract void infoChange(final int _loadingIndicator);
	}

	public void setDownloadingInformer(IDownloadingInformer downloadingInformer);

	public void setDownloadingInformer(Handler downloadingHandler);
}
