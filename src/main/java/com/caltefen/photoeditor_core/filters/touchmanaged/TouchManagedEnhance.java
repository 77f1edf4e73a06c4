/*
 * Turns touch gestures into a rectangle transform made of offset, rotation angle and scale.
 * setMouseParams feeds each MotionEvent to a move, a scale and a rotate detector in that order,
 * then asks the updater to repaint. The detectors call the private listener classes, which read
 * the current value, store the new one through the synchronized setters, and notify the subclass
 * through onRectangleMove, onRectAngleChanged or onScaleChanged. setImageParams records the
 * viewport used to map touches into image space.
 */
package com.caltefen.photoeditor_core.filters.touchmanaged;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.almeros.android.multitouch.MoveGestureDetector;
import com.almeros.android.multitouch.RotateGestureDetector;
import com.caltefen.photoeditor_core.filters.customizable.PictureEnhance;
import com.caltefen.photoeditor_core.renderer.IPictureUpdater;

public abstract class TouchManagedEnhance extends PictureEnhance implements ITouchManagedEnhance
{
    /**
     * Converts a drag into an offset change. The screen delta is multiplied by the GL-per-pixel
     * factor and divided by the current scale. y is subtracted because screen y grows downward
     * while GL y grows upward. Example: d.x = 10 px, factor 0.002 and scale 2 give +0.01 in x.
     * Selection mode stays on for the length of the drag.
     */
    private static final class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener
    {
        private final TouchManagedEnhance mTouchManagedEnhance;

        MoveListener(TouchManagedEnhance i_touchManagedEnhance)
        {
            super();
            mTouchManagedEnhance = i_touchManagedEnhance;
        }

        @Override
        public boolean onMove(MoveGestureDetector detector)
        {
            PointF d = detector.getFocusDelta();

            float scaleX          = mTouchManagedEnhance.getScale();
            final float gl2ScrWidthFactor = mTouchManagedEnhance.getGl2ScrWidthFactor();
            final float gl2ScrHeightFactor = mTouchManagedEnhance.getGl2ScrHeightFactor();

            float baseOffsetX = mTouchManagedEnhance.getOffsetX();
            float baseOffsetY = mTouchManagedEnhance.getOffsetY();
            
            baseOffsetX += d.x * gl2ScrWidthFactor / scaleX;
            baseOffsetY -= d.y * gl2ScrHeightFactor / scaleX;

            mTouchManagedEnhance.setOffset(baseOffsetX, baseOffsetY);
            // The subclass hook receives the raw screen delta in pixels, not the converted offset.
            mTouchManagedEnhance.onRectangleMove(d.x, d.y);
            
            return true;
        }

        @Override
        public boolean onMoveBegin(MoveGestureDetector detector)
        {
            mTouchManagedEnhance.setSelectionMode(true);
            return super.onMoveBegin(detector);
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector)
        {
            mTouchManagedEnhance.setSelectionMode(false);
            super.onMoveEnd(detector);
        }
    }
    
    /**
     * Adds each rotation delta, in degrees, to the stored angle and reports the new absolute
     * angle, not the delta. The angle is not wrapped, so it can grow past 360.
     */
    private static final class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener
    {
        private final TouchManagedEnhance mTouchManagedEnhance;

        RotateListener(TouchManagedEnhance i_touchManagedEnhance)
        {
            super();
            mTouchManagedEnhance = i_touchManagedEnhance;
        }

        @Override
        public boolean onRotate(RotateGestureDetector detector)
        {
            final float deltaAngle = detector.getRotationDegreesDelta();

            float baseAngle = mTouchManagedEnhance.getAngle();
            baseAngle += deltaAngle;
            mTouchManagedEnhance.setAngle(baseAngle);
            mTouchManagedEnhance.onRectAngleChanged(baseAngle);
            
            return true;
        }
    }

    /**
     * Multiplies the stored scale by the detector's per-event factor, so successive events
     * compound: 1.0 × 1.1 × 1.1 = 1.21. The result is stored unclamped and passed to
     * onScaleChanged as an absolute value.
     */
    private static final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        private final TouchManagedEnhance mTouchManagedEnhance;

        ScaleListener(TouchManagedEnhance i_touchManagedEnhance)
        {
            super();
            mTouchManagedEnhance = i_touchManagedEnhance;
        }

        @Override
        public final boolean onScale(ScaleGestureDetector detector)
        {
            final float scaleFactor = detector.getScaleFactor();
            float baseScale = mTouchManagedEnhance.getScale();
            baseScale *= scaleFactor;
            
            mTouchManagedEnhance.setScale(baseScale);
            mTouchManagedEnhance.onScaleChanged(baseScale);
            
            return true;
        }
    }
    
    
    /**
     * Each detector keeps its own gesture state; all three receive every event.
     */
    private final ScaleGestureDetector mScaleDetector;
    private final RotateGestureDetector mRotateDetector;
    private final MoveGestureDetector mMoveDetector;
    
    /**
     * Viewport origin in window pixels, used by touchToViewport and by FocusableEnhance.getWinZ
     * for unprojection.
     */
    protected int imgX0;
    protected int imgY0;
    
    protected int viewPortW;
    protected int viewPortH;
    
    protected int imgW;
    protected int imgH;
    
    /**
     * Rectangle size, set through setBaseRectParams; volatile, so a read on another thread sees
     * the latest write.
     */
    protected volatile float m_width;
    protected volatile float m_height;
    /**
     * Viewport centre in window pixels, computed in setImageParams.
     */
    protected float m_glX0;
    protected float m_glY0;

    private float mScale;

    private float mOffsetX;
    private float mOffsetY;
    private float mAngle;

    /**
     * GL units per screen pixel, used by MoveListener. They stay 0 until set, and at 0 a drag
     * leaves the offset unchanged.
     */
    private volatile float mGl2ScrWidthFactor;
    private volatile float mGl2ScrHeightFactor;
    
    protected final float MIN_HEIGTH = 0.03f;
    protected final float MIN_WIDTH = 0.03f;
    
    protected float MAX_SCALE = 3.0f;
    protected float MIN_SCALE = 0.3f;
    
    protected boolean m_resizingMode = false;

    /**
     * The detectors are built here because they need m_context from PictureEnhance. mScale starts
     * at 1, so the first pinch multiplies from identity.
     */
    public TouchManagedEnhance(Context context)
    {
        super(context);
        
        mScale = 1.0f;
        mSelectionMode = false;
        
        mScaleDetector  = new ScaleGestureDetector(m_context, new ScaleListener(this));
        mRotateDetector = new RotateGestureDetector(m_context, new RotateListener(this));
        mMoveDetector   = new MoveGestureDetector(m_context, new MoveListener(this));
    }

    protected final float getAngle()
    {
        return mAngle;
    }

    protected final float getGl2ScrHeightFactor()
    {
        return mGl2ScrHeightFactor;
    }

    protected final float getGl2ScrWidthFactor()
    {
        return mGl2ScrWidthFactor;
    }

    protected final float getOffsetX()
    {
        return mOffsetX;
    }

    protected final float getOffsetY()
    {
        return mOffsetY;
    }

    protected final float getScale()
    {
        return mScale;
    }
    
    /**
     * Sets both flags without creating any GL objects. BaseTiltShiftEnhance overrides this, and
     * its version sets only m_isInit.
     */
    @Override
	public void initialize()
    {
        m_isInit = true;
        m_needInit = true;
    }

    protected final boolean isSelectionMode()
    {
        return mSelectionMode;
    }

    /**
     * Called by the listeners after each update. Angle and scale arrive as new absolute values;
     * the move hook gets a raw pixel delta.
     */
    protected abstract void onRectAngleChanged(float i_angle);
    protected abstract void onRectangleMove(float i_deltaX, float i_deltaY);
    protected abstract void onScaleChanged(float i_scale);

    /**
     * An unchanged value skips the write. The lock is this object, shared with setOffset and
     * setScale.
     */
    protected final synchronized void setAngle(final float i_angle)
    {
        if(mAngle == i_angle)
        {
            return;
        }
        
        mAngle = i_angle;
    }

    /**
     * Sets offset, angle and size in one step, without locking and without calling the change
     * hooks; scale is left unchanged.
     */
    protected void setBaseRectParams(final float i_offsetX, final float i_offsetY, final float i_angle
	                              , final float i_width, final float i_height)
    {
        mOffsetX = i_offsetX;
        mOffsetY = i_offsetY;
        mAngle   = i_angle;
        m_width  = i_width;
        m_height = i_height;
    }

    protected final void setGl2ScrHeightFactor(final float i_factor)
    {
        mGl2ScrHeightFactor = i_factor;
    }

    protected final void setGl2ScrWidthFactor(final float i_factor)
    {
        mGl2ScrWidthFactor = i_factor;
    }

    /**
     * Stores the viewport and image sizes and derives the viewport centre. The division is
     * integer, so width 101 at x0 = 0 gives a centre of 50.
     */
    protected void setImageParams(final int i_x0, final int i_y0
                                , final int i_vpWidth, final int i_vpHeight
                                , final int i_imgWidth, final int i_imgHeight)
    {
        imgX0 = i_x0;
        imgY0 = i_y0;
        viewPortW = i_vpWidth;
        viewPortH = i_vpHeight;
        imgW = i_imgWidth;
        imgH = i_imgHeight;
        
        m_glX0 = imgX0 + viewPortW/2;
        m_glY0 = imgY0 + viewPortH/2;
    }

    /**
     * True while MoveListener is handling a drag; exposed through isSelectionMode.
     */
    private boolean mSelectionMode;

    /**
     * Every event reaches all three detectors, so one two-finger gesture can move, scale and
     * rotate together. An exception from one detector is printed and swallowed, and the detectors
     * after it miss that event. Copying m_updater to a local first makes the null check and the
     * repaint call use the same reference.
     */
    @Override
    public void setMouseParams(final MotionEvent i_event, int i_pointerIndex)
    {
        try
        {
            mMoveDetector.onTouchEvent(i_event);
            mScaleDetector.onTouchEvent(i_event);
            mRotateDetector.onTouchEvent(i_event);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        IPictureUpdater updater = m_updater;
        if(null == updater)
        {
            return;
        }
    
        updater.repaint();
    }

    /**
     * Both coordinates are replaced together under this object's lock; an identical pair is
     * ignored.
     */
    protected final synchronized void setOffset(final float i_x, final float i_y)
    {
        if(mOffsetX == i_x && mOffsetY == i_y)
        {
            return;
        }
        
        mOffsetX = i_x;
        mOffsetY = i_y;
    }

    protected final synchronized void setScale(final float i_scale)
    {
        if(mScale == i_scale)
        {
            return;
        }
        
        mScale = i_scale;
    }

    /**
     * Package-private, so only this package, which includes the listeners, can toggle it.
     */
    final void setSelectionMode(boolean i_selectionMode)
    {
        mSelectionMode = i_selectionMode;
    }

    /**
     * Shifts a window point, in place, into viewport-relative coordinates. For example, (120, 80)
     * with origin (20, 30) becomes (100, 50).
     */
    protected final void touchToViewport(PointF i_viewPointToInverse)
    {
        i_viewPointToInverse.offset(-imgX0, -imgY0);
    }
}
