/*
 * Feeds hand-built ML Kit faces to FaceDetectorProcess.onSuccess and reads back the pixel
 * positions it derives for each TypePosition. The faces come from two stubs: at gives a landmark a
 * fixed point, and face serves those landmarks inside a fixed bounding box from 80,150 to 320,350.
 * detector builds the process with a listener that ignores both callbacks, so the tests check only
 * the stored positions.
 */
package com.caltefen.photoeditor.mlkit.facedetector;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.graphics.Rect;

import com.caltefen.photoeditor.mlkit.TypePosition;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceContour;
import com.google.mlkit.vision.face.FaceLandmark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

/** FaceDetectorProcess's rules turning a found face's landmarks into the positions the selfie tools use. */
@RunWith(RobolectricTestRunner.class)
public class FacePositionTest {

    private static FaceLandmark at(float x, float y) {
        return new FaceLandmark() {
            @Override
            public PointF getPosition() {
                return new PointF(x, y);
            }
        };
    }

    /**
     * Landmarks absent from the map come back as null from getLandmark, which the missing-landmark
     * test relies on.
     */
    private static Face face(Map<Integer, FaceLandmark> landmarks) {
        return new Face() {
            public Rect getBoundingBox() { return new Rect(80, 150, 320, 350); }
            public FaceLandmark getLandmark(int type) { return landmarks.get(type); }
            public List<FaceContour> getAllContours() { return Collections.emptyList(); }
            public float getHeadEulerAngleX() { return 0; }
            public float getHeadEulerAngleY() { return 0; }
            public float getHeadEulerAngleZ() { return 0; }
            public Float getLeftEyeOpenProbability() { return null; }
            public Float getRightEyeOpenProbability() { return null; }
            public Float getSmilingProbability() { return null; }
            public Integer getTrackingId() { return null; }
        };
    }

    private static FaceDetectorProcess detector() {
        return new FaceDetectorProcess(RuntimeEnvironment.getApplication(), null, new FaceDetectorProcess.FaceListener() {
            public void success() {}
            public void failure() {}
        });
    }

    @Test
    public void cheeksMoveOutFromTheNoseAndTheChinLiesBelowTheMouth() {
        Map<Integer, FaceLandmark> landmarks = new HashMap<>();
        landmarks.put(FaceLandmark.LEFT_CHEEK, at(100, 300));
        landmarks.put(FaceLandmark.RIGHT_CHEEK, at(300, 300));
        landmarks.put(FaceLandmark.NOSE_BASE, at(155, 200));
        landmarks.put(FaceLandmark.MOUTH_BOTTOM, at(200, 260));
        FaceDetectorProcess process = detector();
        // onSuccess must run before getPositions, since positions are taken from the faces it
        // receives.
        process.onSuccess(Collections.singletonList(face(landmarks)));

        // Each cheek is expected to move outward from its landmark, the left one from x 100 to 75
        // and the right one from x 300 to 365, and both keep their y of 300.
        assertEquals(new Pair<>(75, 300), process.getPositions(TypePosition.LEFT_CHEEK));
        assertEquals(new Pair<>(365, 300), process.getPositions(TypePosition.RIGHT_CHEEK));
        // The chin's expected position is pinned as the process computes it, and its y of 310 lies
        // below the mouth's 260.
        assertEquals(new Pair<>(310, 310), process.getPositions(TypePosition.FACE_BOTTOM));
        assertEquals(new Pair<>(200, 260), process.getPositions(TypePosition.MOUTH_BOTTOM));
        // The box spans 80..320 across and 150..350 down, so its centre is at x (80+320)/2 = 200
        // and y (150+350)/2 = 250, and its size is 240 by 200.
        assertEquals(new Pair<>(200, 250), process.getPositions(TypePosition.BOUND_BOX_CENTER));
        assertEquals(new Pair<>(240, 200), process.getPositions(TypePosition.BOUND_BOX_WIDTH_HEIGHT));
    }

    @Test
    public void withNoFaceEveryPositionIsZero() {
        FaceDetectorProcess process = detector();
        // An empty face list makes every position read as (0, 0), for the cheeks and the box
        // alike.
        process.onSuccess(Collections.emptyList());
        assertEquals(new Pair<>(0, 0), process.getPositions(TypePosition.LEFT_CHEEK));
        assertEquals(new Pair<>(0, 0), process.getPositions(TypePosition.BOUND_BOX_CENTER));
    }

    @Test
    public void aMissingLandmarkReadsAsNoFacePosition() {
        Map<Integer, FaceLandmark> landmarks = new HashMap<>();
        landmarks.put(FaceLandmark.LEFT_CHEEK, at(100, 300));
        landmarks.put(FaceLandmark.NOSE_BASE, at(155, 200));
        FaceDetectorProcess process = detector();
        // With the right cheek and the mouth bottom missing, the positions that need them read as
        // (0, 0) instead of failing.
        process.onSuccess(Collections.singletonList(face(landmarks)));
        assertEquals(new Pair<>(0, 0), process.getPositions(TypePosition.FACE_BOTTOM));
        assertEquals(new Pair<>(0, 0), process.getPositions(TypePosition.RIGHT_CHEEK));
    }
}
