/*
 * Tool collection whose frames can be looked up by tool ID or by position, rebuilt through
 * updateFrames, and given a random flag.
 */
package com.caltefen.photoeditor_core.frames;

import com.caltefen.photoeditor_core.renderer.IPicturesToolsCollection;

public interface IPicturesFramesCollection extends IPicturesToolsCollection {
	IPicturesFrame getFrameByID(int id);
	void updateFrames();
	IPicturesFrame getFrameByNum(int index);
	void setRandom(boolean random);
}
