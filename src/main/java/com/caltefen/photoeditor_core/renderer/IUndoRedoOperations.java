/*
 * Declares undo and redo, plus checks for a previous or next operation.
 */
package com.caltefen.photoeditor_core.renderer;

public interface IUndoRedoOperations {
    boolean isPrevOperation();
    boolean isNexOperation();

    void undoOperation();
    void redoOperation();
}
