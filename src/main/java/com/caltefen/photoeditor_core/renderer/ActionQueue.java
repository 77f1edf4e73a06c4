/*
 * Keeps an undo/redo history of picture edit operations in a linked list with a cursor,
 * m_curLocation, that points at the last applied entry. createOperation builds an empty operation
 * for a type code, and addOperation drops any entries past the cursor before it appends the new
 * one. The step methods move the cursor back and forth and return null at either end instead of
 * throwing. Nothing is synchronized.
 */
package com.caltefen.photoeditor_core.renderer;

import java.util.LinkedList;

class ActionQueue implements IActionQueue
{
	private LinkedList<IOperation> m_operList = new LinkedList<IOperation>();
	/**
	 * Ranges from -1, meaning nothing is applied, to size-1. Entries above the cursor can be
	 * stepped into again with getNextOperation.
	 */
	int m_curLocation = -1;

	/**
	 * Gives a readable label for a type code and is used by the operations' toString methods.
	 * Unknown codes get a fallback label.
	 */
	public static final String getTypeName( int type)
	{
		switch( type)
		{
			case IOperation.TYPE_ROTATION:
				return "Rotation";
			case IOperation.TYPE_VERT_FLIP:
				return "Vert Flip";
			case IOperation.TYPE_HORIZ_FLIP:
				return "Hor Flip";
			case IOperation.TYPE_CROP:
				return "Crop";
			case IOperation.TYPE_FILTER:
				return "Filter";
			case IOperation.TYPE_ENHANCE:
				return "Enhance";
			case IOperation.TYPE_FRAME:
				return "Frame";
			case IOperation.TYPE_STICKER:
				return "Sticker";
			default:
				return "Inknown";
		}
	}

	@Override
	public void addOperation( IOperation oper)
	{
		if( m_curLocation != -1 || m_curLocation != (m_operList.size()-1))
		{
			// Removes the entries after the cursor, so adding after stepping back throws away the
			// redo branch. Example: with 4 entries and the cursor at 1, entries 3 and 2 are
			// removed, the new entry goes to index 2 and the cursor becomes 2. With the cursor at
			// -1 the loop empties the whole list.
			while( m_curLocation != (m_operList.size()-1))
			{
				m_operList.removeLast();
			}
		}
		m_operList.add( oper);
		m_curLocation++;
	}

	@Override
	public void clear()
	{
		m_curLocation = -1;
		m_operList.clear();

	}

	@Override
	public IActionQueue clone()
	{
		ActionQueue clone  = new ActionQueue();
		clone.m_curLocation = m_curLocation;
		// LinkedList.clone is shallow. The copy has its own list and cursor, but both queues share
		// the same operation objects, so a change made to an operation through one queue shows in
		// the other.
		clone.m_operList = (LinkedList<IOperation>) m_operList.clone();
		return clone;
	}

	@Override
	public IOperation createOperation( int type)
	{
		// The new operation starts empty and is not in the queue until addOperation is called. An
		// unknown type code gives null.
		IOperation oper = null;
		switch( type)
		{
			case IOperation.TYPE_ROTATION:
				oper = new RotationOperation();
				break;
			case IOperation.TYPE_VERT_FLIP:
				oper = new VertFlipOperation();
				break;
			case IOperation.TYPE_HORIZ_FLIP:
				oper = new HorizFlipOperation();
				break;
			case IOperation.TYPE_CROP:
				oper = new CropOperation();
				break;
			case IOperation.TYPE_FILTER:
				oper = new FilterOperation();
				break;
			case IOperation.TYPE_ENHANCE:
				oper = new EnhanceOperation();
				break;
			case IOperation.TYPE_FRAME:
				oper = new FrameOperation();
				break;
			case IOperation.TYPE_STICKER:
				oper = new StickerOperation();
				break;
		}
		return oper;
	}

	@Override
	public void delLastOperation()
	{
		// Does nothing when the cursor is at -1. Otherwise it lowers the cursor by one and removes
		// the list's tail entry.
		if( m_curLocation == -1)
			return;
		--m_curLocation;
		m_operList.removeLast();
	}

	@Override
	public int getCurrentPos()
	{
		return m_curLocation;
	}

	@Override
	public IOperation getLastOperation()
	{
		// Ignores the cursor and returns the tail entry. LinkedList.getLast throws
		// NoSuchElementException when the queue is empty.
		return m_operList.getLast();
	}

	@Override
	public IOperation getNextOperation()
	{
		// At the end of the history it returns null and leaves the cursor unchanged. Otherwise it
		// increments first, so the cursor lands on the entry it returns. Example: with the cursor
		// at 0 of 3 entries, it returns entry 1 and the cursor becomes 1.
		if( m_curLocation == (m_operList.size()-1))
			return null;
		else
		{
			return m_operList.get( ++m_curLocation);
		}
	}

	@Override
	public IOperation getOperation( int num)
	{
		// The cursor is set before the lookup and is not range-checked. An out-of-range num leaves
		// the cursor changed while get throws IndexOutOfBoundsException.
		m_curLocation = num;
		return m_operList.get( num);
	}

	@Override
	public int getOperationsCount()
	{
		return m_operList.size();
	}

	@Override
	public IOperation getPrevOperation()
	{
		if( m_curLocation == -1)
			return null;
		else
		{
			// Returns the entry being undone and then steps back. From cursor 0 it returns entry 0
			// and leaves the cursor at -1, after which it returns null.
			IOperation oper = m_operList.get( m_curLocation);
			m_curLocation--;
			return oper;
		}
	}

	@Override
	public void setCurrentPos( int num)
	{
		// Values outside -1..size-1 are ignored without any error.
		if( num < -1 || num > ( m_operList.size() -1) )
			return;
		m_curLocation = num;
	}

	@Override
	public String toString()
	{
		String log = "[m_operList=";
		for( IActionQueue.IOperation oper : m_operList)
		{
			log += oper.toString() + "; ";
		}
		log += ", m_curLocation=" + m_curLocation + "]";
		return  "ActionQueue " + log;
	}
}
