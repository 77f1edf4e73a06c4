/*
 * Single callback carrying an event, icon, title and optional tool mode to unlockFeature.
 */
package com.caltefen.photoeditor.editor.featuresfoto

import com.caltefen.photoeditor.main.adapter.ToolType

interface EditorListener {

    fun unlockFeature (event : String, icon : Int, title : String, currentMode : ToolType?)
}
