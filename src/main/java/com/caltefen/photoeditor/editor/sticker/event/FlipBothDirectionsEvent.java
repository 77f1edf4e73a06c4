/*
 * Makes the inherited flip use direction code 3 on release.
 */
package com.caltefen.photoeditor.editor.sticker.event;

public class FlipBothDirectionsEvent extends AbstractFlipEvent {
    @Override
    protected int getFlipDirection() {
        return 3;
    }
}
