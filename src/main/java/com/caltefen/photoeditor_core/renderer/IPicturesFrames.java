/*
 * Declares frame operations: counting frames, showing one by ID, and deleting.
 */
package com.caltefen.photoeditor_core.renderer;

public interface IPicturesFrames {
    int getFramesCount();
    void showFrame(int frameID);
    void deleteFrame();
}
