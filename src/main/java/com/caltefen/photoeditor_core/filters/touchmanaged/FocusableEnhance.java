/*
 * Adds three things to the touch-managed enhance: a switch for whether a focus marker is drawn, a
 * holder for per-picture quad geometry and transform, and a helper that derives a z value from a
 * window point. AnAppliedPictire keeps twelve corner coordinates plus an id, texture id, offset,
 * angle and scale. getWinZ unprojects through the viewport stored by
 * TouchManagedEnhance.setImageParams, so that must have run first.
 */
package com.caltefen.photoeditor_core.filters.touchmanaged;

import android.content.Context;
import android.opengl.GLU;
import android.view.View;

public abstract class FocusableEnhance extends TouchManagedEnhance implements IFocusableEnhance
{
    /**
     * Four vertices times (x, y, z), the layout that setCoordinates writes.
     */
    public static final int PICTURE_COORDS_SIZE = 12;
    
    /**
     * Plain holder for one placed picture: its quad corners and the values other code reads back.
     * It does no GL work itself. Defaults are id and texture id -1, zero offset and angle, and
     * scale 1.
     */
    public static class AnAppliedPictire
    {
        /**
         * getMainCoords returns this array itself, so callers that write into it change this
         * picture's quad.
         */
        private final float[] mainCoords = new float[PICTURE_COORDS_SIZE];

        private int mId = -1;
        private int mTextureID = -1;
        
        private float mOffsetX = 0.0f;
        private float mOffsetY = 0.0f;
        private float mAngle   = 0.0f;
        private float mScale   = 1.0f;

        private float mWidth;
        private float mHeight;
        
        /**
         * Divisor for every corner in setCoordinates; 0 would make the corners infinite or NaN.
         */
        private final float mCoordsScale;

        public AnAppliedPictire(final float i_coordsScale)
        {
            super();
            mCoordsScale = i_coordsScale;
        }

        public final float getAngle()
        {
            return mAngle;
        }

        public final int getId()
        {
            return mId;
        }

        public final float[] getMainCoords()
        {
            return mainCoords;
        }

        public final float getOffsetX()
        {
            return mOffsetX;
        }

        public final float getOffsetY()
        {
            return mOffsetY;
        }

        public final float getScale()
        {
            return mScale;
        }

        public final int getTextureID()
        {
            return mTextureID;
        }

        public final void setAngle(float mAngle)
        {
            this.mAngle = mAngle;
        }

        /**
         * Writes the corners in the order (-w,-h), (-w,+h), (+w,-h), (+w,+h), which suits a
         * four-vertex triangle strip. Each value is divided by the coordinate scale, and all four
         * sit at depth i_z. Example: width 200, height 100 and scale 100 give x ±2 and y ±1.
         * mWidth and mHeight keep the raw arguments.
         */
        public void setCoordinates(final float i_width
                                  , final float i_height
                                  , final float i_z)
        {
            mWidth = i_width;
            mHeight = i_height;

            mainCoords[11] = i_z;
            mainCoords[8] = i_z;
            mainCoords[5] = i_z;
            mainCoords[2] = i_z;

            mainCoords[0] = -i_width/mCoordsScale;
            mainCoords[1] = -i_height/mCoordsScale;

            mainCoords[3] = -i_width/mCoordsScale;
            mainCoords[4] = i_height/mCoordsScale;

            mainCoords[6] = i_width/mCoordsScale;
            mainCoords[7] = -i_height/mCoordsScale;

            mainCoords[9] = i_width/mCoordsScale;
            mainCoords[10] = i_height/mCoordsScale;
        }

        public final void setId(int mId)
        {
            this.mId = mId;
        }

        public final void setOffset(float i_offsetX, float i_offsetY)
        {
            this.mOffsetX = i_offsetX;
            this.mOffsetY = i_offsetY;
        }

        public final void setScale(float mScale)
        {
            this.mScale = mScale;
        }

        public final void setTextureID(int mTextureID)
        {
            this.mTextureID = mTextureID;
        }
    }
    
    
    /**
     * Starts true and changes only through permitDrawingFocus and forbidDrawingFocus.
     */
    protected boolean m_isFocusDrawing;

    public FocusableEnhance(Context i_context)
    {
        super(i_context);
        m_isFocusDrawing = true;
    }

    @Override
    public void forbidDrawingFocus()
    {
        m_isFocusDrawing = false;
    }
    
    /**
     * Unprojects the window point at two depths, giving PA and PB, and evaluates PA + s·(PB - PA)
     * using N = (0,0,1). It returns that point's z.
     */
    protected float getWinZ(float i_winX
                            , float i_winY
                            , float[] i_projectionMatrixBuf
                            , float[] i_modelViewMatrixBuf)
    {
        final float[] PA = new float[4];
        final float[] PB = new float[4];

        float winX = i_winX;
        float winY = i_winY;

        int[] viewPos = new int[]{imgX0, imgY0, viewPortW, viewPortH};
        // Window depths -10 and 10 are used with the viewport origin and size from setImageParams.
        GLU.gluUnProject(winX, winY, -10, i_modelViewMatrixBuf, 0,i_projectionMatrixBuf, 0, viewPos, 0, PA, 0);
        GLU.gluUnProject(winX, winY, 10, i_modelViewMatrixBuf, 0,i_projectionMatrixBuf, 0, viewPos, 0, PB, 0);

        float[] V = new float[4];

        for (int i = 0; i < 4; i++)
        {
            V[i] = PB[i] - PA[i];
        }

        float d = 0;

        float[] N = {0.0f, 0.0f, 1.0f};

        float sq = 0, s = 0;
        for(int i=0;i<3;i++)
            d += (N[i] * -V[i]);
        for(int i=0;i<3;i++)
            sq += (N[i] * V[i]);
        // Since N is the z axis, d = -V.z and sq = V.z. So s is -1 whenever V.z is nonzero, and
        // NaN when it is zero.
        s = d / sq;
        //Vt = S(PB-PA) + PA - уравнение прямой

        float[] V0 = new float[3];

        for (int i = 0; i < 3; i++)
        {
            // With s = -1 this is 2·PA - PB; for example, PA.z = 1 and PB.z = 3 give a result of
            // -1.
            V0[i] = PA[i] + (PB[i] - PA[i]) * s;
        }

        return V0[2];
    }

    @Override
    public boolean isFocusDrawing()
    {
        return m_isFocusDrawing;
    }

    @Override
    public void permitDrawingFocus()
    {
        m_isFocusDrawing = true;
    }

    /**
     * Only delegates, so it sets m_isInit and m_needInit exactly as TouchManagedEnhance does.
     */
    @Override
    public void initialize()
    {
        super.initialize();
    }
    
    /**
     * Returns null, so this enhance offers no standalone toolbar view.
     */
    @Override	
	public View createToolBar()
	{
		return null;
	}
	
	/**
	 * Hands the base toolbar to the parent unchanged.
	 */
	@Override
	public View createToolBar(View i_baseToolbar)
	{
		return super.createToolBar(i_baseToolbar);
	}
}
