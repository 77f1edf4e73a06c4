/*
 * A stateless history entry for a horizontal flip. It only reports TYPE_HORIZ_FLIP and prints that
 * type's label.
 */
package com.caltefen.photoeditor_core.renderer;

class HorizFlipOperation implements IActionQueue.IHorizFlipOperation
{
	@Override
	public int getType()

	{
		return IActionQueue.IOperation.TYPE_HORIZ_FLIP;
	}
	
	@Override
	public String toString()
	{ 
		return "HorizFlipOperation [getType()=" + ActionQueue.getTypeName( getType()) + "]";
	}

	
}
