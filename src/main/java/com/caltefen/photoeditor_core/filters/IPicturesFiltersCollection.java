/*
 * Looks up the filters of a tool collection three ways: by id, by name or by position number.
 */
package com.caltefen.photoeditor_core.filters;

import com.caltefen.photoeditor_core.renderer.IPicturesToolsCollection;

public interface IPicturesFiltersCollection extends IPicturesToolsCollection {
    IPicturesFilter getFilterByID(int id);
    IPicturesFilter getFilterByName(String name);
    IPicturesFilter getFilterByNum(int num);
}
