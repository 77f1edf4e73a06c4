package com.caltefen.photoeditor.editor.featuresfoto.picker

/**
 * A photo of the device's MediaStore, as the picker's grid shows it.
 */
class Image(val id: Long, val path: String)
