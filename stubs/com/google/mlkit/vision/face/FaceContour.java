package com.google.mlkit.vision.face;

import android.graphics.PointF;

import java.util.List;

/** Stand-in for ML Kit's FaceContour: the outline of a part of a Face. */
public abstract class FaceContour {
    public abstract int getFaceContourType();

    public abstract List<PointF> getPoints();
}
