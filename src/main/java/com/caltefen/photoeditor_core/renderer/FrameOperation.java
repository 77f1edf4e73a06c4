/*
 * Holds the parameters of a frame step in the action history: frame ID, picture offset, scale,
 * previous and current picture rectangles, angle and a boolean frame type. Values are stored
 * exactly as given, with no checks, and read back through the matching getters.
 */
package com.caltefen.photoeditor_core.renderer;

import android.graphics.PointF;
import android.graphics.RectF;

class FrameOperation implements IActionQueue.IFrameOperation
{
	/**
	 * 0 until setFrameID is called. The other fields start as null, 0 or false.
	 */
	private int m_frameID = 0;
	private PointF m_pictureOffset;
	private float m_scale;
	/**
	 * The PointF and RectF objects are kept by reference, so later changes to the caller's objects
	 * show up here.
	 */
	private RectF m_prevPictureSize, m_curPictureSize;
	private float m_angle;
	private boolean m_frameType;

	@Override
	public float getAngle()
	{
		return m_angle;
	}

	@Override
	public RectF getCurPictureSize()
	{
		return m_curPictureSize;
	}

	@Override
	public int getFrameID()
	{
		return m_frameID;
	}

	@Override
	public boolean getFrameType()
	{
		return m_frameType;
	}

	@Override
	public PointF getPictureOffset()
	{
		return m_pictureOffset;
	}

	@Override
	public RectF getPrevPictureSize()
	{
		return m_prevPictureSize;
	}

	@Override
	public float getScale()
	{
		return m_scale;
	}

	@Override
	public int getType()
	{
		return IActionQueue.IOperation.TYPE_FRAME;
	}

	@Override
	public void setAngle( float angle)
	{
		m_angle = angle;
	}

	@Override
	public void setCurPictureSize( RectF size)
	{
		m_curPictureSize = size;
	}

	@Override
	public void setFrameID( int frame)
	{
		m_frameID = frame;
	}

	@Override
	public void setFrameType( boolean frameType)
	{
		m_frameType = frameType;
	}

	@Override
	public void setPictureOffset( PointF size)
	{
		m_pictureOffset = size;
	}

	@Override
	public void setPrevPictureSize( RectF size)
	{
		m_prevPictureSize = size;
	}

	@Override
	public void setScale( float scale)
	{
		m_scale = scale;
	}

	@Override
	public String toString()
	{
		return "FrameOperation [m_frameID=" + m_frameID + ", m_pictureOffset=" + m_pictureOffset + ", m_scale=" + m_scale + ", m_prevPictureSize=" + m_prevPictureSize + ", m_curPictureSize="
				+ m_curPictureSize + ", m_angle=" + m_angle + ", m_frameType=" + m_frameType + ", getType()=" + ActionQueue.getTypeName( getType()) + "]";
	}
}
