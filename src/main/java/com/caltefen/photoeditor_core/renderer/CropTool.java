/*
 * Holds the crop rectangle that GLRenderer draws over the picture and cuts to in crop().
 * GLRenderer calls setPicture on each drawn frame with the picture's GL extent and viewport, and
 * reset centres a frame for the current mode. Touches then go beginDrag, setBorders any number of
 * times, and stopDrag. Each change rebuilds m_lines, which the renderer draws as the outline, and
 * m_iconChanged tells it to upload the corner icon again.
 */
package com.caltefen.photoeditor_core.renderer;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The crop frame of GLRenderer: borders in GL units of the current picture, dragged by its
 * corners or moved as a whole. Touch points come in window pixels with y growing upwards.
 * Framing modes: 0 free, 1 1:1, 2 3:4, 3 9:16, 4 4:3, 5 16:9 (width:height).
 */
public class CropTool {
    /**
     * Indexed by the framing mode and holding width / height, so 3:4 gives 0.75; 0 means no fixed
     * aspect.
     */
    private static final float[] MODE_ASPECTS = {0f, 1f, 3f / 4f, 9f / 16f, 4f / 3f, 16f / 9f};
    /**
     * Smallest width or height, in GL units, that a corner drag can leave.
     */
    private static final float MIN_SIZE = 0.1f;

    public float m_topBorder, m_bottomBorder, m_leftBorder, m_rightBorder;

    private int m_mode = 0;
    private float m_halfW = 1f, m_halfH = 1f;
    /**
     * The width and height start at 1 and setPicture keeps them at least 1, so toGlX and toGlY
     * never divide by zero.
     */
    private int m_vpX, m_vpY, m_vpW = 1, m_vpH = 1;
    /** Corner being dragged: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, 4 the whole frame. */
    private int m_drag = -1;
    private float m_lastX, m_lastY;
    Bitmap m_icon;
    boolean m_iconChanged;
    FloatBuffer m_lines;

    public void setTopBorder(float v) { m_topBorder = v; }
    public void setBottomBorder(float v) { m_bottomBorder = v; }
    public void setLeftBorder(float v) { m_leftBorder = v; }
    public void setRightBorder(float v) { m_rightBorder = v; }

    public void setIcon(Bitmap icon) {
        m_icon = icon;
        m_iconChanged = true;
    }

    public void setFramingMode(int mode) {
        m_mode = mode;
    }

    /** The picture the frame lies on: GL x in -halfW..halfW, y in -halfH..halfH, and its place on screen. */
    void setPicture(float halfW, float halfH, int vpX, int vpY, int vpW, int vpH) {
        m_halfW = halfW;
        m_halfH = halfH;
        m_vpX = vpX;
        m_vpY = vpY;
        m_vpW = Math.max(vpW, 1);
        m_vpH = Math.max(vpH, 1);
    }

    /** The largest centred frame of the current mode's aspect. */
    void reset() {
        float w = 2 * m_halfW, h = 2 * m_halfH;
        float aspect = MODE_ASPECTS[m_mode];
        if (aspect > 0) {
            // Example: picture 2 x 1 (halfW 1, halfH 0.5) in 1:1 mode gives w/h = 2 > 1, so w = 1
            // and all borders are ±0.5.
            if (w / h > aspect) w = h * aspect;
            else h = w / aspect;
        }
        m_leftBorder = -w / 2;
        m_rightBorder = w / 2;
        m_topBorder = h / 2;
        m_bottomBorder = -h / 2;
        setLinesCoords();
    }

    /** Rebuilds the outline (four lines) from the borders. */
    public void setLinesCoords() {
        // Eight xyz vertices, taken in pairs as the four sides for GL_LINES.
        float[] c = {
                m_leftBorder, m_topBorder, 0, m_rightBorder, m_topBorder, 0,
                m_rightBorder, m_topBorder, 0, m_rightBorder, m_bottomBorder, 0,
                m_rightBorder, m_bottomBorder, 0, m_leftBorder, m_bottomBorder, 0,
                m_leftBorder, m_bottomBorder, 0, m_leftBorder, m_topBorder, 0};
        m_lines = ByteBuffer.allocateDirect(c.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        m_lines.put(c).position(0);
    }

    private float toGlX(float x) {
        // Example: vpX 0, vpW 1000, halfW 1 and x 750 give (0.75 * 2 - 1) * 1 = 0.5.
        return ((x - m_vpX) / m_vpW * 2f - 1f) * m_halfW;
    }

    private float toGlY(float y) {
        return ((y - m_vpY) / m_vpH * 2f - 1f) * m_halfH;
    }

    /** Half the size of a corner icon, in GL units. */
    float iconHalfSize() {
        // 48 pixels is used while no icon is set.
        int px = m_icon != null ? m_icon.getWidth() : 48;
        return px / (float) m_vpW * m_halfW;
    }

    public void beginDrag(float x, float y) {
        float gx = toGlX(x), gy = toGlY(y);
        // The hit radius is the full icon width, twice its half size.
        float r = 2 * iconHalfSize();
        float[][] corners = {{m_leftBorder, m_topBorder}, {m_rightBorder, m_topBorder},
                {m_leftBorder, m_bottomBorder}, {m_rightBorder, m_bottomBorder}};
        m_drag = -1;
        // Corners are tested in order, so the first one within the radius wins.
        for (int i = 0; i < 4; i++) {
            if (Math.abs(gx - corners[i][0]) < r && Math.abs(gy - corners[i][1]) < r) {
                m_drag = i;
                break;
            }
        }
        // A touch inside the frame but away from every corner moves the whole frame; a touch
        // outside leaves m_drag at -1 and setBorders ignores it.
        if (m_drag == -1 && gx > m_leftBorder && gx < m_rightBorder && gy > m_bottomBorder && gy < m_topBorder)
            m_drag = 4;
        m_lastX = gx;
        m_lastY = gy;
    }

    public void setBorders(float x, float y) {
        if (m_drag == -1)
            return;
        // The touch is clamped to the picture, so a corner never leaves it.
        float gx = Math.max(-m_halfW, Math.min(m_halfW, toGlX(x)));
        float gy = Math.max(-m_halfH, Math.min(m_halfH, toGlY(y)));
        if (m_drag == 4) {
            // The shift is limited to the room left to each picture edge. Example: left -0.8,
            // halfW 1 and a move of -0.5 give dx = -0.2.
            float dx = Math.max(-m_halfW - m_leftBorder, Math.min(m_halfW - m_rightBorder, gx - m_lastX));
            float dy = Math.max(-m_halfH - m_bottomBorder, Math.min(m_halfH - m_topBorder, gy - m_lastY));
            m_leftBorder += dx;
            m_rightBorder += dx;
            m_topBorder += dy;
            m_bottomBorder += dy;
        } else {
            boolean left = m_drag == 0 || m_drag == 2, top = m_drag == 0 || m_drag == 1;
            // The opposite corner stays fixed, and maxW and maxH are the room from it to the
            // picture edges.
            float fixedX = left ? m_rightBorder : m_leftBorder;
            float fixedY = top ? m_bottomBorder : m_topBorder;
            float maxW = left ? fixedX + m_halfW : m_halfW - fixedX;
            float maxH = top ? m_halfH - fixedY : fixedY + m_halfH;
            // The distance is taken as a size, so dragging past the fixed corner keeps the frame
            // on its side, at least MIN_SIZE wide.
            float w = Math.min(maxW, Math.max(MIN_SIZE, Math.abs(gx - fixedX)));
            float h = Math.min(maxH, Math.max(MIN_SIZE, Math.abs(gy - fixedY)));
            float aspect = MODE_ASPECTS[m_mode];
            // Example: aspect 1, w 0.6, h 0.3 gives h = 0.6; with maxH 0.4 it becomes h = 0.4 and
            // w = 0.4.
            if (aspect > 0) {
                h = w / aspect;
                if (h > maxH) {
                    h = maxH;
                    w = h * aspect;
                }
                if (w > maxW) {
                    w = maxW;
                    h = w / aspect;
                }
            }
            if (left) m_leftBorder = fixedX - w; else m_rightBorder = fixedX + w;
            if (top) m_topBorder = fixedY + h; else m_bottomBorder = fixedY - h;
        }
        // The clamped point is stored, so a whole-frame move measures from where the frame could
        // follow.
        m_lastX = gx;
        m_lastY = gy;
        setLinesCoords();
    }

    public void stopDrag() {
        m_drag = -1;
    }
}
