/*
 * Tool collection whose lookups by name, position or ID return adjustable picture filters rather
 * than generic tools.
 */
package com.caltefen.photoeditor_core.filters.customizable;

import com.caltefen.photoeditor_core.renderer.IPicturesToolsCollection;

public interface IPictureEnhancesCollections extends IPicturesToolsCollection {

	public IPictureEnhance getFilterByName(String filterName);
	public IPictureEnhance getFilterByNum(int num);
	public IPictureEnhance getFilterByID(int ID);
}
