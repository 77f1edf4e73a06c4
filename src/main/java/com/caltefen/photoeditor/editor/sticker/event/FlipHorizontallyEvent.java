/*
 * Makes the inherited flip use direction code 1 on release.
 */
package com.caltefen.photoeditor.editor.sticker.event;

public class FlipHorizontallyEvent extends AbstractFlipEvent {
    @Override
    protected int getFlipDirection() {
        return 1;
    }
}
