package com.caltefen.photoeditor.editor.featuresfoto.magic

/**
 * Runs once the Magic dialog's photo view holds the picture: it brings the dialog to its start
 * state, the tool menu over a working copy of the picture at the surface's size.
 */
class LoadBitmapRunnable(private val magicDialog: MagicDialog) : Runnable {
    override fun run() {
        magicDialog.closeFeature()
    }
}
