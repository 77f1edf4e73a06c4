package com.almeros.android.multitouch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Stand-in for the almeros android-gesture-detectors RotateGestureDetector (not served): follows the
 * angle of the line through the first two fingers down. getRotationDegreesDelta() is its turn since
 * the last rotation the listener accepted, in degrees within (-180, 180], positive when the fingers
 * turn counter-clockwise on the screen.
 */
public class RotateGestureDetector {
    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);

        boolean onRotateBegin(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onRotateBegin(RotateGestureDetector detector) {
            return true;
        }

        @Override
        public void onRotateEnd(RotateGestureDetector detector) {
        }
    }

    private final OnRotateGestureListener mListener;
    private float mPrevAngle;
    private float mDelta;
    private boolean mInProgress;

    /**
     * The context is ignored here, unlike the library, whose two-finger detectors read the display
     * size from it to spot sloppy gestures that begin near a screen edge.
     */
    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                mPrevAngle = angle(event, -1);
                if (!mInProgress && event.getPointerCount() >= 2) {
                    mDelta = 0;
                    mInProgress = mListener.onRotateBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInProgress) {
                    float angle = angle(event, -1);
                    // The turn is wrapped into (-180, 180] here, unlike the library, which returns
                    // the raw difference of the two atan2 angles, so its delta can come close to
                    // ±360 when the finger line crosses the ±180° direction.
                    mDelta = mPrevAngle - angle;
                    while (mDelta > 180) {
                        mDelta -= 360;
                    }
                    while (mDelta <= -180) {
                        mDelta += 360;
                    }
                    if (mListener.onRotate(this)) {
                        mPrevAngle = angle;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mInProgress && event.getPointerCount() <= 2) {
                    end();
                } else {
                    mPrevAngle = angle(event, event.getActionIndex());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mInProgress) {
                    end();
                }
                break;
            default:
                break;
        }
        return true;
    }

    public float getRotationDegreesDelta() {
        return mDelta;
    }

    private void end() {
        mInProgress = false;
        mListener.onRotateEnd(this);
    }

    /** Screen angle in degrees (y grows downward) from the first to the second pointer, leaving out index skip. */
    private static float angle(MotionEvent event, int skip) {
        int first = -1;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) {
                continue;
            }
            if (first < 0) {
                first = i;
            } else {
                return (float) Math.toDegrees(Math.atan2(event.getY(i) - event.getY(first), event.getX(i) - event.getX(first)));
            }
        }
        return 0;
    }
}
