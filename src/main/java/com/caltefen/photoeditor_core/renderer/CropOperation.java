/*
 * A history entry for a crop. It holds the crop rectangle, which stays null until setCurCropRect
 * is called, and keeps the caller's object by reference.
 */
package com.caltefen.photoeditor_core.renderer;

class CropOperation implements IActionQueue.ICropOperation
{
	private ICropPicture.CropRect m_curCropRecr;

	@Override
	public ICropPicture.CropRect getCurCropRect()
	{
		return m_curCropRecr;
	}

	@Override
	public int getType()
	{
		return IActionQueue.IOperation.TYPE_CROP;
	}

	@Override
	public void setCurCropRect( ICropPicture.CropRect rect)
	{
		// Stores the caller's rectangle itself, not a copy.
		m_curCropRecr = rect;
	}

	@Override
	public String toString()
	{
		return "CropOperation [m_curCropRecr=" + m_curCropRecr + ", getType()=" + ActionQueue.getTypeName( getType()) + "]";
	}

}
