package com.caltefen.photoeditor.view

/** The kind of view a PhotoEditor change concerns. */
enum class ViewType {
    BRUSH_DRAWING
}
