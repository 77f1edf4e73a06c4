package com.google.mlkit.vision.pose;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

/**
 * Stand-in for ML Kit's pose detector. ML Kit's models and native code are not served and run on
 * Android devices only, so this detector finds no person: each run answers a Pose without
 * landmarks. A closed detector fails the run, as ML Kit's does.
 */
public class PoseDetector {
    private boolean closed;

    PoseDetector() {
    }

    public Task<Pose> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("This detector is already closed!"));
        }
        return Tasks.forResult(new Pose());
    }

    public void close() {
        closed = true;
    }
}
