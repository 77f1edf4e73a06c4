/*
 * Keeps stickers in a list whose order is both draw order (last on top) and hit order (searched
 * from the end), with handlingSticker as the selected one. onTouchEvent picks a mode on touch-down
 * (icon, drag or beauty) and holds it until touch-up, so moves and the release reach the same
 * target. An icon touch snapshots the sticker's matrix and the finger's distance and angle from
 * its centre, which zoomAndRotateCurrentSticker measures later moves against. dispatchDraw draws
 * children, then stickers, then the selection border, corner icons and finger circle.
 */
package com.caltefen.photoeditor.editor.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout that draws stickers over its children. A touch on a sticker selects and drags it, a
 * touch on one of the selected sticker's icons runs that icon's event, and a touch elsewhere is
 * reported as a beauty stroke (down, drag, up).
 */
public class StickerView extends FrameLayout {

    /**
     * Callbacks for sticker changes and for touches that hit no sticker; beauty coordinates pass
     * through beautyX and beautyY first.
     */
    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);

        void onTouchDownForBeauty(float x, float y);

        void onTouchDragForBeauty(float x, float y);

        void onTouchUpForBeauty(float x, float y);

        void onStickerTouchOutside();
    }

    /**
     * Gesture modes set on touch-down; NONE between gestures.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ICON = 2;
    private static final int BEAUTY = 3;

    private final List<Sticker> stickers = new ArrayList<>();
    /**
     * Handles drawn at the selected sticker's corners, tried before the stickers on touch-down.
     */
    private List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Sticker handlingSticker;
    private BitmapStickerIcon currentIcon;
    private OnStickerOperationListener onStickerOperationListener;
    private boolean locked;
    private boolean constrained;
    private boolean drawCirclePoint = true;
    private int mode = NONE;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Finger position during a beauty stroke, null otherwise; dispatchDraw circles it.
     */
    private PointF touchPoint;
    /**
     * Finger distance and angle in degrees from the sticker centre at an icon touch-down, paired
     * with startMatrix; zoomAndRotateCurrentSticker measures against these.
     */
    private float startDistance;
    private float startAngle;
    private final android.graphics.Matrix startMatrix = new android.graphics.Matrix();

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3f);
        pointPaint.setColor(Color.WHITE);
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setStrokeWidth(3f);
    }

    /**
     * Returns the live list, whereas setIcons stores a copy of what it gets.
     */
    public List<BitmapStickerIcon> getIcons() {
        return icons;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons = new ArrayList<>(icons);
        invalidate();
    }

    /**
     * While locked, touches go to FrameLayout's own handling and no sticker or beauty callback
     * fires.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    /** Whether a circle marks the finger during a beauty stroke. */
    public void setDrawCirclePoint(boolean drawCirclePoint) {
        this.drawCirclePoint = drawCirclePoint;
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.onStickerOperationListener = listener;
    }

    public Sticker getCurrentSticker() {
        return handlingSticker;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    /** Adds the sticker in the middle of the view and selects it. */
    public void addSticker(Sticker sticker) {
        // Centres by the sticker's unscaled size: a 200 px wide sticker in a 1080 px view lands at
        // x = 440. Before layout the view width is 0, giving a negative offset.
        float x = (getWidth() - sticker.getWidth()) / 2f;
        float y = (getHeight() - sticker.getHeight()) / 2f;
        placeSticker(sticker, x, y);
    }

    /** Adds the sticker with its top-left corner at (x, y) and selects it. */
    public void addSticker(Sticker sticker, int x, int y) {
        placeSticker(sticker, x, y);
    }

    private void placeSticker(Sticker sticker, float x, float y) {
        // setTranslate replaces the whole matrix, so any earlier scale, turn or flip on a re-added
        // sticker is lost. The sticker joins the end of the list, on top.
        sticker.getMatrix().setTranslate(x, y);
        stickers.add(sticker);
        handlingSticker = sticker;
        if (onStickerOperationListener != null) onStickerOperationListener.onStickerAdded(sticker);
        invalidate();
    }

    public void removeAllStickers() {
        // No listener call here, unlike removeCurrentSticker.
        stickers.clear();
        handlingSticker = null;
        invalidate();
    }

    public void removeCurrentSticker() {
        Sticker sticker = handlingSticker;
        if (sticker == null) return;
        stickers.remove(sticker);
        handlingSticker = null;
        if (onStickerOperationListener != null) onStickerOperationListener.onStickerDeleted(sticker);
        invalidate();
    }

    /** direction: 1 horizontal, 2 vertical, 3 both. */
    public void flipCurrentSticker(int direction) {
        Sticker sticker = handlingSticker;
        if (sticker == null) return;
        PointF center = sticker.getMappedCenterPoint();
        // Bit 1 mirrors x and bit 2 mirrors y; scaling by -1 about the mapped centre keeps the
        // sticker in place. A direction of 0 changes nothing yet still reports a flip.
        float sx = (direction & 1) != 0 ? -1f : 1f;
        float sy = (direction & 2) != 0 ? -1f : 1f;
        sticker.getMatrix().postScale(sx, sy, center.x, center.y);
        if (onStickerOperationListener != null) onStickerOperationListener.onStickerFlipped(sticker);
        invalidate();
    }

    /** Turns the current sticker back to level, keeping its centre. */
    public void alignHorizontally() {
        Sticker sticker = handlingSticker;
        if (sticker == null) return;
        PointF center = sticker.getMappedCenterPoint();
        // Rotating by minus the angle read off the matrix, about the centre, brings the sticker
        // level.
        sticker.getMatrix().postRotate(-sticker.getCurrentAngle(), center.x, center.y);
        invalidate();
    }

    /** Hands the current sticker to the listener for editing, as a double tap does. */
    public void editTextSticker() {
        if (handlingSticker != null && onStickerOperationListener != null) {
            onStickerOperationListener.onStickerDoubleTapped(handlingSticker);
        }
    }

    /** Scales and turns the current sticker about its centre as the finger moves from the touch-down point. */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        Sticker sticker = handlingSticker;
        // A zero start distance, from a touch-down exactly on the centre or before any icon
        // touch-down, would divide by zero, so the call does nothing.
        if (sticker == null || startDistance == 0) return;
        // Restarting from the touch-down matrix on each move makes scale and angle absolute, not
        // compounded: a finger 100 px from the centre at touch-down and 150 px now gives scale
        // 1.5, whatever moves came between.
        sticker.getMatrix().set(startMatrix);
        PointF center = sticker.getMappedCenterPoint();
        float scale = distance(center, event.getX(), event.getY()) / startDistance;
        // Degrees from atan2 with y pointing down, so a positive difference turns the sticker
        // clockwise on screen.
        float angle = angle(center, event.getX(), event.getY()) - startAngle;
        sticker.getMatrix().postScale(scale, scale, center.x, center.y);
        sticker.getMatrix().postRotate(angle, center.x, center.y);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) return super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                // Icons are tried first, so a handle overlapping another sticker wins. A hit means
                // handlingSticker is set, because findIcon returns null without one.
                currentIcon = findIcon(x, y);
                if (currentIcon != null) {
                    mode = ICON;
                    startMatrix.set(handlingSticker.getMatrix());
                    PointF center = handlingSticker.getMappedCenterPoint();
                    startDistance = distance(center, x, y);
                    startAngle = angle(center, x, y);
                    currentIcon.onActionDown(this, event);
                } else {
                    // A touch that misses every sticker clears the selection and starts a beauty
                    // stroke.
                    handlingSticker = findSticker(x, y);
                    if (handlingSticker != null) {
                        mode = DRAG;
                        if (onStickerOperationListener != null) onStickerOperationListener.onStickerTouchedDown(handlingSticker);
                    } else {
                        mode = BEAUTY;
                        touchPoint = new PointF(x, y);
                        if (onStickerOperationListener != null) {
                            onStickerOperationListener.onStickerTouchOutside();
                            onStickerOperationListener.onTouchDownForBeauty(beautyX(x), beautyY(y));
                        }
                    }
                }
                invalidate();
                // Returning true keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == ICON) {
                    currentIcon.onActionMove(this, event);
                } else if (mode == DRAG) {
                    // Drags by the step since the previous event.
                    moveSticker(handlingSticker, x - lastX, y - lastY);
                } else if (mode == BEAUTY) {
                    touchPoint = new PointF(x, y);
                    if (onStickerOperationListener != null) onStickerOperationListener.onTouchDragForBeauty(beautyX(x), beautyY(y));
                }
                // Advanced in every mode, so each drag step is measured from the last event.
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (mode == ICON) {
                    currentIcon.onActionUp(this, event);
                } else if (mode == DRAG && onStickerOperationListener != null) {
                    // Under 5 px of travel on both axes counts as a click: down at (100, 100) and
                    // up at (103, 98) is a click, while up at (106, 100) ends a drag.
                    if (Math.abs(x - downX) < 5 && Math.abs(y - downY) < 5) {
                        onStickerOperationListener.onStickerClicked(handlingSticker);
                    } else {
                        onStickerOperationListener.onStickerDragFinished(handlingSticker);
                    }
                } else if (mode == BEAUTY && onStickerOperationListener != null) {
                    onStickerOperationListener.onTouchUpForBeauty(beautyX(x), beautyY(y));
                }
                // Reset so the next gesture starts from NONE and the finger circle disappears.
                mode = NONE;
                currentIcon = null;
                touchPoint = null;
                invalidate();
                return true;
            default:
                // Other actions, cancel and extra pointers included, are consumed without changing
                // the mode.
                return true;
        }
    }

    /** Maps a beauty touch from view to image coordinates; the same here, subclasses may shift it. */
    protected float beautyX(float x) {
        return x;
    }

    protected float beautyY(float y) {
        return y;
    }

    private void moveSticker(Sticker sticker, float dx, float dy) {
        sticker.getMatrix().postTranslate(dx, dy);
        if (constrained) {
            // Keeps the sticker's centre inside the view.
            PointF center = sticker.getMappedCenterPoint();
            // In a 1000 px wide view, a centre pushed to x = 1050 is moved back by 50.
            float cx = Math.max(0, Math.min(getWidth(), center.x));
            float cy = Math.max(0, Math.min(getHeight(), center.y));
            sticker.getMatrix().postTranslate(cx - center.x, cy - center.y);
        }
    }

    private Sticker findSticker(float x, float y) {
        // Searched from the end, so the most recently added sticker under the finger wins.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) return stickers.get(i);
        }
        return null;
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (handlingSticker == null) return null;
        // Icons are placed again from the current box first, because the sticker may have moved
        // since the last draw.
        placeIcons(handlingSticker);
        for (BitmapStickerIcon icon : icons) {
            if (icon.isHit(x, y)) return icon;
        }
        return null;
    }

    private void placeIcons(Sticker sticker) {
        // The mapped bound is the axis-aligned box around the rotated sticker, so handles sit on
        // its corners, not on the sticker's own. A position outside 0 to 3 goes to the bottom
        // right.
        RectF bound = sticker.getMappedBound();
        for (BitmapStickerIcon icon : icons) {
            switch (icon.getPosition()) {
                case BitmapStickerIcon.LEFT_TOP:
                    icon.moveTo(bound.left, bound.top);
                    break;
                case BitmapStickerIcon.RIGHT_TOP:
                    icon.moveTo(bound.right, bound.top);
                    break;
                case BitmapStickerIcon.LEFT_BOTTOM:
                    icon.moveTo(bound.left, bound.bottom);
                    break;
                default:
                    icon.moveTo(bound.right, bound.bottom);
                    break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children first, so the stickers are drawn over them.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        // Border and icons only while the selected sticker is still in the list.
        if (handlingSticker != null && stickers.contains(handlingSticker)) {
            canvas.drawRect(handlingSticker.getMappedBound(), borderPaint);
            placeIcons(handlingSticker);
            for (BitmapStickerIcon icon : icons) {
                icon.draw(canvas);
            }
        }
        if (drawCirclePoint && touchPoint != null) {
            canvas.drawCircle(touchPoint.x, touchPoint.y, BitmapStickerIcon.RADIUS, pointPaint);
        }
    }

    private static float distance(PointF center, float x, float y) {
        return (float) Math.hypot(x - center.x, y - center.y);
    }

    private static float angle(PointF center, float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - center.y, x - center.x));
    }
}
