/*
 * An enhance step in the action history. It reuses FilterOperation's ID, name and option storage
 * and differs only in reporting TYPE_ENHANCE, which createOperation maps to this class.
 */
package com.caltefen.photoeditor_core.renderer;

public class EnhanceOperation extends FilterOperation implements IActionQueue.IEnhanceOperation
{

	@Override
	public int getType()
	{
		return TYPE_ENHANCE;
	}

	@Override
	public String toString()
	{
		return "EnhanceOperation [getType()=" + ActionQueue.getTypeName( getType()) + ", getFilterOptionStr()=" + FilterOperation.pairsToString( getFilterOptionStr()) + ", getFilterID()="
				+ getFilterID() + ", getFilterName()=" + getFilterName() + "]";
	}
}
