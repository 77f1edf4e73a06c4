/*
 * Acts as the single resource factory for this editor, handing out the enhance, filter, collage,
 * grid, sticker, frame and server-filter collections along with a toolbar factory. setContext
 * stores the Context that every collection getter passes on, so it has to run before those
 * getters; until then they receive null. Grids, frames and the toolbar factory are newly
 * constructed on each call, while the other getters delegate to each collection's getInstance.
 */
package com.caltefen.photoedit_resfactory;

import android.content.Context;

import com.caltefen.photoedit_collages.CollagesCollections;
import com.caltefen.photoedit_enhance.PictureEnhancesCollections;
import com.caltefen.photoedit_filters.PictureFiltersCollection;
import com.caltefen.photoedit_frames.DownloadablePicturesFramesCollection;
import com.caltefen.photoedit_grides.GridsCollections;
import com.caltefen.photoedit_maintoolbar.MainToolbarFactory;
import com.caltefen.photoedit_multistickers.MultiStickersCollection;
import com.caltefen.photoedit_serverfilters.ServerFiltersCollection;
import com.caltefen.photoeditor_core.IMainToolbarFactory;
import com.caltefen.photoeditor_core.IResourcesCollectionsFactory;
import com.caltefen.photoeditor_core.ResourcesBaseCollection;
import com.caltefen.photoeditor_core.collage.ICollageDescrCollection;
import com.caltefen.photoeditor_core.filters.IPicturesFiltersCollection;
import com.caltefen.photoeditor_core.filters.customizable.IPictureEnhancesCollections;
import com.caltefen.photoeditor_core.filters.serversfilters.IServerFilter;
import com.caltefen.photoeditor_core.frames.IPicturesFramesCollection;
import com.caltefen.photoeditor_core.multistickers.IStickersCollection;
import com.caltefen.photoeditor_core.renderer.IPictureUpdater;

/**
 * This class have methods which returns collection specific resources for LovePhotoditor 
 */
public final class LovePhotoeditorResourcesFactory implements  IResourcesCollectionsFactory 
{

	
	/**
	 * Variable is used to store instance of LovePhotoeditorResourcesFactory class
	 */
	protected static LovePhotoeditorResourcesFactory m_instance = null;
	
	/**
	 *  Variable is used to store references to Context assigned for class
	 */
	private Context m_context;
	
	/**
	 * Returns the static instance of LovePhotoeditorResourcesFactory reference
	 * @return the instance 
	 */
	public static IResourcesCollectionsFactory getInstance()
	{
		// The first call creates the instance and later calls return it; nothing here synchronises
		// concurrent first calls.
		if( m_instance == null )
			m_instance = new  LovePhotoeditorResourcesFactory();
		return m_instance;
	}
	  
	@Override   
	public IPictureEnhancesCollections getEnhancesCollections(IPictureUpdater picUpdater) 
	{
		// The true flag is passed unchanged to the collection's getInstance, together with the
		// updater the caller supplies.
		return PictureEnhancesCollections.getInstance( m_context,true, picUpdater  );		
	}

	@Override  
	public IPicturesFiltersCollection getFilterCollection() 
	{
		return PictureFiltersCollection.getInstance( m_context, true );
	}

	@Override
	public boolean createPreviewGallery() 
	{
		// Always false: this factory asks for no preview gallery.
		return false;  
	}


	@Override
	public IMainToolbarFactory getMainToolbarFactory() 
	{

		return new MainToolbarFactory();
	}


	@Override
	public void setContext(Context context)
	{
		// The reference is only stored, and it is replaced if this is called again.
		m_context = context;

	}


	@Override
	public ICollageDescrCollection getCollagesDescriptionCollection(
			String[] needTools)
	{
		// needTools goes through unchanged, so the tool filtering is decided by
		// CollagesCollections.
		return CollagesCollections.getInstance(m_context, needTools);
	}

	 
	@Override
	public IStickersCollection getStickersCollection(IPictureUpdater updater,
			String[] filter)
	{
		return MultiStickersCollection.getInstance(m_context, updater, filter);

	}

	@Override
	public ICollageDescrCollection getGridsDescriptionCollection() {
		// Builds a new GridsCollections on each call instead of reusing one.
		return new GridsCollections(m_context);
	}

	@Override
	public IPicturesFramesCollection getFramesCollection(String []filer) {
		// A new frames collection is built for each call from the given filter array.
		IPicturesFramesCollection fc_ = new 
				DownloadablePicturesFramesCollection(m_context, filer); 
		
		return fc_;
	}

	@Override
	public ResourcesBaseCollection<IServerFilter> getServerFiltersCollection()
	{
		// No picture updater is supplied for the server-filter collection, so it is created with
		// null.
		return ServerFiltersCollection.getInstance(m_context, null);
	}
}
