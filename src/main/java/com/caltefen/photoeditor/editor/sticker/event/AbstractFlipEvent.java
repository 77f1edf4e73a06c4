/*
 * Base for icon handlers that flip the current sticker once the touch lifts; down and move are
 * ignored.
 */
package com.caltefen.photoeditor.editor.sticker.event;

import android.view.MotionEvent;

import com.caltefen.photoeditor.editor.sticker.StickerView;

abstract public class AbstractFlipEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.flipCurrentSticker(getFlipDirection());
    }

    /**
     * Code passed to flipCurrentSticker; the subclasses return 1, 2 or 3.
     */
    protected abstract int getFlipDirection();
}
