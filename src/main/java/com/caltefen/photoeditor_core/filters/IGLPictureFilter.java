package com.caltefen.photoeditor_core.filters;

/**
 * A GL filter that is also a picture tool of a toolbar.
 */
public interface IGLPictureFilter extends IGLBasePictureFilter, IPicturesFilter {
}
