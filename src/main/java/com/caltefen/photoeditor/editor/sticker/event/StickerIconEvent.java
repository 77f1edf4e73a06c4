/*
 * Callback contract for a sticker icon: each of the down, move and up phases receives the sticker
 * view and the touch event.
 */
package com.caltefen.photoeditor.editor.sticker.event;

import android.view.MotionEvent;

import com.caltefen.photoeditor.editor.sticker.StickerView;

public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
