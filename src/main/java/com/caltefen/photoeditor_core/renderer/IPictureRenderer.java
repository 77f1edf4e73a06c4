/*
 * The contract for the component that renders the edited picture. It applies or discards filters,
 * enhances and rotation, shows, hides or applies frames, and reports whether filter or frame work
 * is still running. It also exposes the tool collections for filters, enhances, frames, stickers
 * and server filters. The result is read with getResultImage, and listeners report redraw requests
 * and whether a frame was shown.
 */
package com.caltefen.photoeditor_core.renderer;

import android.graphics.Bitmap;

import com.caltefen.photoeditor_core.filters.IPicturesFilter;
import com.caltefen.photoeditor_core.filters.customizable.IPictureEnhance;
import com.caltefen.photoeditor_core.frames.IPicturesFrame;

public interface IPictureRenderer
{
	/**
	 * The redraw callback, registered through setOnPictureInvalidateListener.
	 */
	public interface OnPictureInvalidate
	{
		public void onInvalidate();
	}

	/**
	 * Reports the result of showFrame: successful() or errorOccurred().
	 */
	public interface OnFrameShownResult
	{
		public void successful();

		public void errorOccurred();
	}

	public void applyFilter( IPicturesFilter filter);

	public void applyEnhance( IPictureEnhance filter);

	public void discardFilter();

	public void applyRotation();

	public void discardRotation();

	public void applyFilterWithDelay(  IPicturesFilter filter);

	public boolean isFilterProcessing();

	public Bitmap getResultImage();

	public boolean isFrameProessing();

	public void addAppliedFilterToChain();

	/**
	 * Returns nothing; success or failure is reported only through onFrameShownResult.
	 */
	public void showFrame( IPicturesFrame frame, OnFrameShownResult onFrameShownResult);

	public void showServerFilter();

	public boolean isAppliedFilter();

	public void hideFrame();
	
	public void applyCurrentFrame();

	public void setOnPictureInvalidateListener( OnPictureInvalidate pictureInvalidate);

	public IPicturesToolsCollection getFiltersCollection();

	public IPicturesToolsCollection getEnhancesCollections();

	public IPicturesToolsCollection getFramesCollections();

	public IPicturesToolsCollection getStickersCollections();

	public IPicturesToolsCollection getServerFilterCollection();

	public void showSourcePicture();

	public IPicturesFrame getCurrentFrame();

	public boolean isRitationChanged();

	public boolean isInitialized();
	
}
