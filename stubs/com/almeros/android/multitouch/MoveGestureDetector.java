package com.almeros.android.multitouch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Stand-in for the almeros android-gesture-detectors MoveGestureDetector (not served): follows the
 * focus point, the mean of the fingers down, from the first finger down to the last one up.
 * getFocusDelta() is how far the focus moved since the last move the listener accepted; a finger
 * going down or up restarts the measure from the new focus, so the focus does not jump.
 */
public class MoveGestureDetector {
    public interface OnMoveGestureListener {
        boolean onMove(MoveGestureDetector detector);

        boolean onMoveBegin(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector) {
        }
    }

    private final OnMoveGestureListener mListener;
    private final PointF mPrevFocus = new PointF();
    private final PointF mFocusDelta = new PointF();
    private boolean mInProgress;

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                focus(event, -1, mPrevFocus);
                mFocusDelta.set(0, 0);
                mInProgress = mListener.onMoveBegin(this);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                focus(event, -1, mPrevFocus);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                focus(event, event.getActionIndex(), mPrevFocus);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInProgress) {
                    PointF focus = focus(event, -1, new PointF());
                    mFocusDelta.set(focus.x - mPrevFocus.x, focus.y - mPrevFocus.y);
                    if (mListener.onMove(this)) {
                        mPrevFocus.set(focus);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mInProgress) {
                    mInProgress = false;
                    mListener.onMoveEnd(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    public PointF getFocusDelta() {
        return mFocusDelta;
    }

    /** The mean of the pointers, leaving out the one at index skip (one going up), into out. */
    private static PointF focus(MotionEvent event, int skip, PointF out) {
        float x = 0;
        float y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        if (count > 0) {
            out.set(x / count, y / count);
        }
        return out;
    }
}
