/*
 * Factory for the editor's resource collections: frames, enhances, filters, server filters,
 * collages, grids and stickers, plus the main toolbar factory. Frames, collages and stickers
 * builders take string arrays of resources or constraints. Enhances and stickers take the
 * IPictureUpdater they work with. setContext supplies the Android context, and
 * createPreviewGallery returns a flag.
 */
package com.caltefen.photoeditor_core;

import android.content.Context;

import com.caltefen.photoeditor_core.collage.ICollageDescrCollection;
import com.caltefen.photoeditor_core.filters.IPicturesFiltersCollection;
import com.caltefen.photoeditor_core.filters.customizable.IPictureEnhancesCollections;
import com.caltefen.photoeditor_core.filters.serversfilters.IServerFilter;
import com.caltefen.photoeditor_core.frames.IPicturesFramesCollection;
import com.caltefen.photoeditor_core.multistickers.IStickersCollection;
import com.caltefen.photoeditor_core.renderer.IPictureUpdater;

public interface IResourcesCollectionsFactory {

    IPicturesFramesCollection getFramesCollection(String[] framesResources);

    IPictureEnhancesCollections getEnhancesCollections(IPictureUpdater renderer);

    IPicturesFiltersCollection getFilterCollection();

    ResourcesBaseCollection<IServerFilter> getServerFiltersCollection();

    ICollageDescrCollection getCollagesDescriptionCollection(String[] collagesToolBarResources);

    ICollageDescrCollection getGridsDescriptionCollection();

    IStickersCollection getStickersCollection(IPictureUpdater renderer, String[] stickerItemConstraints);

    IMainToolbarFactory getMainToolbarFactory();

    void setContext(Context context);

    boolean createPreviewGallery();
}
