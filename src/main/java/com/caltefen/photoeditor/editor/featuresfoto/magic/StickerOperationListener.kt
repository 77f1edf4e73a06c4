package com.caltefen.photoeditor.editor.featuresfoto.magic

import com.caltefen.photoeditor.editor.sticker.BitmapStickerIcon
import com.caltefen.photoeditor.editor.sticker.Sticker
import com.caltefen.photoeditor.editor.sticker.StickerView
import com.caltefen.photoeditor.view.PhotoEditorView

/**
 * Sticker events of the Magic dialog's photo view. The Magic tools place no stickers, so a sticker
 * event only closes a loading indicator that may be open.
 */
class StickerOperationListener(
    photoEditorView: PhotoEditorView,
    private val magicDialog: MagicDialog,
    removeIcon: BitmapStickerIcon,
    zoomIcon: BitmapStickerIcon
) : StickerView.OnStickerOperationListener {

    override fun onStickerAdded(sticker: Sticker) {}

    override fun onStickerClicked(sticker: Sticker) {}

    override fun onStickerDeleted(sticker: Sticker) {
        magicDialog.showLoading(false)
    }

    override fun onStickerDragFinished(sticker: Sticker) {}

    override fun onStickerTouchedDown(sticker: Sticker) {}

    override fun onStickerZoomFinished(sticker: Sticker) {}

    override fun onStickerFlipped(sticker: Sticker) {}

    override fun onStickerDoubleTapped(sticker: Sticker) {}

    override fun onTouchDownForBeauty(x: Float, y: Float) {}

    override fun onTouchDragForBeauty(x: Float, y: Float) {}

    override fun onTouchUpForBeauty(x: Float, y: Float) {}

    override fun onStickerTouchOutside() {}
}
