/*
 * A single-method interface with repaint() for asking that the picture be redrawn.
 */
package com.caltefen.photoeditor_core.renderer;

public interface IPictureUpdater
{

	public void repaint();
	
}
