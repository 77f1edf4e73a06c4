/*
 * Recomputes the three part rectangles from the current size before each draw and on each
 * touch-down, picks the part under the touch-down point and keeps it until the gesture ends, and
 * on each move rebuilds the colour from the held hue, saturation, value and alpha.
 */
package colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the colour picker view the notes' colour dialog uses (a source copy in the original
 * app, not a served package): a saturation/value square, a hue bar at its right and, when shown, an
 * alpha bar below. Dragging in a part changes that part of the colour; getColor() gives the colour
 * held, exactly as set until the user moves a control.
 */
public class ColorPickerView extends View {
    private final float mDensity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] mHsv = new float[3];
    private final RectF mSatValRect = new RectF();
    private final RectF mHueRect = new RectF();
    private final RectF mAlphaRect = new RectF();
    private int mColor = Color.BLACK;
    private int mAlpha = 0xFF;
    private boolean mAlphaSliderVisible;
    private RectF mDragged;

    public ColorPickerView(Context context) {
        super(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        setColor(mColor);
    }

    public void setAlphaSliderVisible(boolean visible) {
        mAlphaSliderVisible = visible;
        requestLayout();
        invalidate();
    }

    public void setColor(int color) {
        mColor = color;
        mAlpha = Color.alpha(color);
        Color.colorToHSV(color, mHsv);
        invalidate();
    }

    public int getColor() {
        return mColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(Math.round(280 * mDensity), widthMeasureSpec);
        int wanted = width - Math.round(40 * mDensity) + (mAlphaSliderVisible ? Math.round(40 * mDensity) : 0);
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float pad = 8 * mDensity;
        float bar = 30 * mDensity;
        float gap = 10 * mDensity;
        float bottom = h - pad - (mAlphaSliderVisible ? bar + gap : 0);
        mSatValRect.set(pad, pad, w - pad - bar - gap, bottom);
        mHueRect.set(w - pad - bar, pad, w - pad, bottom);
        mAlphaRect.set(pad, h - pad - bar, w - pad, h - pad);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        RectF sv = mSatValRect;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setShader(null);
        mPaint.setColor(Color.HSVToColor(new float[]{mHsv[0], 1f, 1f}));
        canvas.drawRect(sv, mPaint);
        mPaint.setShader(new LinearGradient(sv.left, 0, sv.right, 0, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
        canvas.drawRect(sv, mPaint);
        mPaint.setShader(new LinearGradient(0, sv.top, 0, sv.bottom, 0x00000000, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(sv, mPaint);

        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{360f - 60f * i, 1f, 1f});
        }
        mPaint.setShader(new LinearGradient(0, mHueRect.top, 0, mHueRect.bottom, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(mHueRect, mPaint);

        if (mAlphaSliderVisible) {
            mPaint.setShader(null);
            mPaint.setColor(Color.LTGRAY);
            canvas.drawRect(mAlphaRect, mPaint);
            int opaque = mColor | 0xFF000000;
            mPaint.setShader(new LinearGradient(mAlphaRect.left, 0, mAlphaRect.right, 0, opaque & 0x00FFFFFF, opaque,
                    Shader.TileMode.CLAMP));
            canvas.drawRect(mAlphaRect, mPaint);
        }

        mPaint.setShader(null);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * mDensity);
        mPaint.setColor(mHsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(sv.left + mHsv[1] * sv.width(), sv.top + (1 - mHsv[2]) * sv.height(), 6 * mDensity, mPaint);
        mPaint.setColor(Color.BLACK);
        float hueY = mHueRect.top + (1 - mHsv[0] / 360f) * mHueRect.height();
        canvas.drawLine(mHueRect.left, hueY, mHueRect.right, hueY, mPaint);
        if (mAlphaSliderVisible) {
            float alphaX = mAlphaRect.left + mAlpha / 255f * mAlphaRect.width();
            canvas.drawLine(alphaX, mAlphaRect.top, alphaX, mAlphaRect.bottom, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                mDragged = mSatValRect.contains(x, y) ? mSatValRect : mHueRect.contains(x, y) ? mHueRect
                        : mAlphaSliderVisible && mAlphaRect.contains(x, y) ? mAlphaRect : null;
                if (mDragged != null && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through: the touch itself picks
            case MotionEvent.ACTION_MOVE:
                if (mDragged == null) {
                    return false;
                }
                float fx = clamp((x - mDragged.left) / mDragged.width());
                float fy = clamp((y - mDragged.top) / mDragged.height());
                if (mDragged == mSatValRect) {
                    mHsv[1] = fx;
                    mHsv[2] = 1 - fy;
                } else if (mDragged == mHueRect) {
                    mHsv[0] = (1 - fy) * 360f;
                } else {
                    mAlpha = Math.round(fx * 255);
                }
                mColor = Color.HSVToColor(mAlpha, mHsv);
                invalidate();
                return true;
            default:
                mDragged = null;
                return true;
        }
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
