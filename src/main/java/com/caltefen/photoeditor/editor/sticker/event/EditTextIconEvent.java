/*
 * Icon handler that starts text editing of the current sticker on release of the icon; the down
 * and move callbacks are left empty.
 */
package com.caltefen.photoeditor.editor.sticker.event;

import android.view.MotionEvent;

import com.caltefen.photoeditor.editor.sticker.StickerView;

public class EditTextIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.editTextSticker();

    }
}
