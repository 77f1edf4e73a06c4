/*
 * Icon handler that asks the sticker view to align the current sticker horizontally when the icon
 * is released; press and drag do nothing.
 */
package com.caltefen.photoeditor.editor.sticker.event;

import android.view.MotionEvent;

import com.caltefen.photoeditor.editor.sticker.StickerView;

public class AlignHorizontallyEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.alignHorizontally();
    }
}
