/*
 * A sticker operation that reuses EnhanceOperation's behaviour under type code 7; toString shows
 * the name ActionQueue.getTypeName gives for that code.
 */
package com.caltefen.photoeditor_core.renderer;

public class StickerOperation  extends EnhanceOperation implements IActionQueue.IStickerOperation {
    @Override
    public int getType() {
        return 7;
    }

    @Override
    public String toString() {
        return "StickerOperation [getType()=" + ActionQueue.getTypeName(getType()) + "]";
    }
}
