/*
 * A stateless vertical flip operation with type code 1; toString shows the name ActionQueue gives
 * for that code.
 */
package com.caltefen.photoeditor_core.renderer;

class VertFlipOperation implements IActionQueue.IVertFlipOperation {

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String toString() {
        return "VertFlipOperation [getType()=" + ActionQueue.getTypeName(getType()) + "]";
    }
}
