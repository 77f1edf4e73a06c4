/*
 * Adds typed lookup to the tools collection, by position, by resource name or by tool ID.
 */
package com.caltefen.photoeditor_core;

import com.caltefen.photoeditor_core.renderer.IPicturesToolsCollection;

public interface IResourcesBaseCollection<T> extends IPicturesToolsCollection {

    T getResourceByNum(int num);
    T getResourceByName(String resName);
    T getResourceByID(int toolID);
}
