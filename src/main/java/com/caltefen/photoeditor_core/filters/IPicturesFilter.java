package com.caltefen.photoeditor_core.filters;

import android.util.Pair;

import com.caltefen.photoeditor_core.renderer.IPicturesToolsCollection;

/**
 * A picture tool that is known by name and carries its settings as name/value pairs, the form the
 * edit queue stores and replays.
 */
public interface IPicturesFilter extends IPicturesToolsCollection.IPicturesTool {
    String getFilterName();
    Pair<String, Object>[] getFilterOptions();
    void setFilterOptions(Pair<String, Object>[] options);
}
