/*
 * Adds touch input to a picture enhance: each MotionEvent is passed in with a pointer index.
 */
package com.caltefen.photoeditor_core.filters.touchmanaged;

import android.view.MotionEvent;

import com.caltefen.photoeditor_core.filters.customizable.IPictureEnhance;

public interface ITouchManagedEnhance extends IPictureEnhance
{
    void setMouseParams(final MotionEvent i_event, int i_pointerIndex);
}
