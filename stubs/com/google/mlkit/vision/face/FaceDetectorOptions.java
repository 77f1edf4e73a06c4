package com.google.mlkit.vision.face;

/** Stand-in for ML Kit's FaceDetectorOptions (not served): the settings a face detector is made with. */
public class FaceDetectorOptions {
    public static final int PERFORMANCE_MODE_FAST = 1;
    public static final int PERFORMANCE_MODE_ACCURATE = 2;
    public static final int LANDMARK_MODE_NONE = 1;
    public static final int LANDMARK_MODE_ALL = 2;

    private final int performanceMode;
    private final int landmarkMode;
    private final float minFaceSize;

    private FaceDetectorOptions(int performanceMode, int landmarkMode, float minFaceSize) {
        this.performanceMode = performanceMode;
        this.landmarkMode = landmarkMode;
        this.minFaceSize = minFaceSize;
    }

    @Override
    public String toString() {
        return "FaceDetectorOptions{performanceMode=" + performanceMode + ", landmarkMode=" + landmarkMode
                + ", minFaceSize=" + minFaceSize + "}";
    }

    /**
     * Unlike ML Kit's builder, this one has no contour or classification mode and no
     * enableTracking; it keeps only speed, landmarks and minimum face size.
     */
    public static class Builder {
        private int performanceMode = PERFORMANCE_MODE_FAST;
        private int landmarkMode = LANDMARK_MODE_NONE;
        private float minFaceSize = 0.1f;

        public Builder setPerformanceMode(int performanceMode) {
            this.performanceMode = performanceMode;
            return this;
        }

        public Builder setLandmarkMode(int landmarkMode) {
            this.landmarkMode = landmarkMode;
            return this;
        }

        public Builder setMinFaceSize(float minFaceSize) {
            this.minFaceSize = minFaceSize;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(performanceMode, landmarkMode, minFaceSize);
        }
    }
}
