/*
 * Makes the inherited flip use direction code 2 on release.
 */
package com.caltefen.photoeditor.editor.sticker.event;

public class FlipVerticallyEvent extends AbstractFlipEvent {
    @Override
    protected int getFlipDirection() {
        return 2;
    }
}
