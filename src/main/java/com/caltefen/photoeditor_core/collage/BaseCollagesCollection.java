package com.caltefen.photoeditor_core.collage;

import android.content.Context;

import com.caltefen.photoeditor_core.downloader.IDownloadedCollages;
import com.caltefen.photoeditor_core.downloader.ResourcesDownloader;

import java.util.ArrayList;
import java.util.List;

public class BaseCollagesCollection
{
	// Description of the available collages
	protected List<ICollageDescription> m_collagesArray = new ArrayList<ICollageDescription>();
	protected Context m_context;
	protected IDownloadedCollages dnldColl;
	
	public BaseCollagesCollection(Context context)
	{
		m_context = context;
	}
	
	/**
	 * Fills the collage list with the collages provided by the resources downloader.
	 * 
	 */
	protected void initCollages() {
		// Obtain the collages from the resources downloader
		dnldColl = ResourcesDownloader.getInstance().getCollages();

		// If the downloader has no collages, the list is left unchanged.
		if (dnldColl != null) {
			// Iterate through the provided collages and put them into collage array of this class
			for (int i = 0; i < dnldColl.getResourcesCount(); ++i) {
				// Entries are appended and the list is not cleared first. Each call adds the
				// downloader's collages again.
				m_collagesArray.add(dnldColl.getCollageDescrByNum(i));
			}
		}
	}
}
