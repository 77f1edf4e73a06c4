/*
 * Commands to rotate the picture anticlockwise or clockwise and to flip it vertically or
 * horizontally.
 */
package com.caltefen.photoeditor_core.renderer;

public interface IPictureRotation
{
	public void rotatePictureAnticlockwise();
	public void rotataPictureClockwise();
	public void vFlipPicture();
	public void hFlipPicture();

}
