package com.google.mlkit.vision.face;

/** Stand-in for ML Kit's FaceDetection (not served): makes the face detector stand-in. */
public class FaceDetection {
    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector();
    }
}
