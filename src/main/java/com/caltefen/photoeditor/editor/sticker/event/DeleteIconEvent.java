/*
 * Icon handler that removes the current sticker from the view once the finger lifts off the icon;
 * down and move events are ignored.
 */
package com.caltefen.photoeditor.editor.sticker.event;

import android.view.MotionEvent;

import com.caltefen.photoeditor.editor.sticker.StickerView;

public class DeleteIconEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }
}
