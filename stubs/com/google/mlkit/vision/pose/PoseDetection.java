package com.google.mlkit.vision.pose;

import com.google.mlkit.vision.pose.accurate.AccuratePoseDetectorOptions;

/** Stand-in for ML Kit's PoseDetection (not served): makes the pose detector stand-in. */
public class PoseDetection {
    private PoseDetection() {
    }

    public static PoseDetector getClient(AccuratePoseDetectorOptions options) {
        return new PoseDetector();
    }
}
