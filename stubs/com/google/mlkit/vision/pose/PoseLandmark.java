package com.google.mlkit.vision.pose;

import android.graphics.PointF;

/** Stand-in for ML Kit's PoseLandmark: a point of a Pose; the types are ML Kit's public constants. */
public abstract class PoseLandmark {
    public static final int LEFT_SHOULDER = 11;
    public static final int RIGHT_SHOULDER = 12;
    public static final int LEFT_ELBOW = 13;
    public static final int RIGHT_ELBOW = 14;
    public static final int LEFT_WRIST = 15;
    public static final int RIGHT_WRIST = 16;
    public static final int LEFT_HIP = 23;
    public static final int RIGHT_HIP = 24;

    public abstract PointF getPosition();
}
