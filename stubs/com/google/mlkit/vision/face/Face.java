package com.google.mlkit.vision.face;

import android.graphics.Rect;

import java.util.List;

/** Stand-in for ML Kit's Face: the members its callers read. The detector stand-in finds none. */
public abstract class Face {
    public abstract Rect getBoundingBox();

    public abstract FaceLandmark getLandmark(int landmarkType);

    public abstract List<FaceContour> getAllContours();

    public abstract float getHeadEulerAngleX();

    public abstract float getHeadEulerAngleY();

    public abstract float getHeadEulerAngleZ();

    public abstract Float getLeftEyeOpenProbability();

    public abstract Float getRightEyeOpenProbability();

    public abstract Float getSmilingProbability();

    public abstract Integer getTrackingId();
}
