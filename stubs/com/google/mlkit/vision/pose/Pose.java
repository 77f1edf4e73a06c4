package com.google.mlkit.vision.pose;

/**
 * Stand-in for ML Kit's Pose. The detector stand-in finds no person, so its Pose holds no landmark,
 * as ML Kit's does for a picture without a person.
 */
public class Pose {
    Pose() {
    }

    public PoseLandmark getPoseLandmark(int landmarkType) {
        return null;
    }
}
