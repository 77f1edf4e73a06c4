/*
 * Lets callers switch drawing of the focus marker on and off, and query it.
 */
package com.caltefen.photoeditor_core.filters.touchmanaged;

public interface IFocusableEnhance extends ITouchManagedEnhance
{
    void permitDrawingFocus();
    boolean isFocusDrawing();
    void forbidDrawingFocus();
}
