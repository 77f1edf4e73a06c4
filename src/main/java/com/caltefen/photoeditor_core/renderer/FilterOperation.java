/*
 * Records a filter step for the action history: its numeric ID, name and option pairs, and whether
 * it is a server filter. The setters fill these plain fields before the operation is queued, and
 * the static helpers format the option pairs for toString here and in EnhanceOperation.
 */
package com.caltefen.photoeditor_core.renderer;

import android.util.Pair;

class FilterOperation implements IActionQueue.IFilterOperation
{
	/**
	 * Kept by reference, so later changes to the caller's array show here. It is null until
	 * setFilterOptionStr is called.
	 */
	private Pair<String, Object>[] m_filterOpt;
	private int m_filterID;
	private String m_filterName;
	private boolean mIsServerFilter = false;

	public static String pairsToString( Pair<String, Object>[] pairs)
	{
		// Returns "null" for a null array and "[]" for an empty one. Otherwise the pairs are
		// joined with ", " inside brackets, for example [radius: 5, mode: soft].
		if (pairs == null)
		{
			return "null";
		}
		else if (pairs.length == 0)
		{
			return "[]";
		}
		else
		{
			// Only a starting capacity; the builder grows as needed.
			StringBuilder b = new StringBuilder(pairs.length * 7);
			b.append('[');
			b.append(pairToString( pairs[0]));
			for (int i = 1; i < pairs.length; i++)
			{
				b.append(", ");
				b.append(pairToString(pairs[i]));
			}
			return b.append(']').toString();
		}
	}
	
	
	/**
	 * Throws NullPointerException for a null pair. A null first or second value prints as "null".
	 */
	public static String pairToString( Pair< String, Object> pair)
	{
		return pair.first + ": " + pair.second;
	}

	@Override
	public int getFilterID()
	{
		return m_filterID;
	}

	@Override
	public String getFilterName()
	{
		return m_filterName;
	}

	@Override
	public Pair<String, Object>[] getFilterOptionStr()
	{
		return m_filterOpt;
	}

	@Override
	public int getType()
	{
		return TYPE_FILTER;
	}

	@Override
	public boolean isServerFilter()
	{
		return mIsServerFilter;
	}

	@Override
	public void setFilterID( int filterID)
	{
		m_filterID = filterID;
	}

	@Override
	public void setFilterName( String filterName)
	{
		m_filterName = filterName;
	}

	@Override
	public void setFilterOptionStr( Pair<String, Object>[] filterOtpion)
	{
		m_filterOpt = filterOtpion;
	}
	/**
	 * A one-way flag: this type has no way to clear it once it is set.
	 */
	@Override
	public void setServerFilter()
	{
		mIsServerFilter = true;
	}
	
	@Override
	public String toString()
	{
		return 	"FilterOperation [m_filterOpt=" + pairsToString( m_filterOpt) + ", m_filterID=" + m_filterID + ", m_filterName=" + m_filterName + ", getType()=" + ActionQueue.getTypeName(getType()) + "]";
	}

}
