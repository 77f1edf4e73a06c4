package com.google.mlkit.vision.pose.accurate;

/** Stand-in for ML Kit's AccuratePoseDetectorOptions (not served): single pictures (2) or a stream (1). */
public class AccuratePoseDetectorOptions {
    public static final int STREAM_MODE = 1;
    public static final int SINGLE_IMAGE_MODE = 2;

    private AccuratePoseDetectorOptions() {
    }

    public static class Builder {
        public Builder setDetectorMode(int detectorMode) {
            return this;
        }

        public AccuratePoseDetectorOptions build() {
            return new AccuratePoseDetectorOptions();
        }
    }
}
