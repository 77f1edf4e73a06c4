/*
 * Runs face detection on an image and answers position queries about the first face found.
 * detectInImage returns the detector's task. onSuccess stores the resulting face list, logs
 * details of each face and then notifies the listener, so getPosition and getPositions can be
 * called from the listener's success callback. onFailure only notifies the listener and logs.
 * Queries return image pixel coordinates as an integer pair, with (0, 0) when nothing has been
 * detected, and some positions are derived from two landmarks rather than read directly.
 */
package com.caltefen.photoeditor.mlkit.facedetector

import android.content.Context
import android.util.Log

import com.caltefen.photoeditor.mlkit.TypePosition
import com.caltefen.photoeditor.mlkit.VisionProcessorBase
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.google.mlkit.vision.face.FaceLandmark

import java.util.Locale

/** Detects faces and reports positions on the first detected face.  */
class FaceDetectorProcess(
    context: Context,
    detectorOptions: FaceDetectorOptions?,
    val listener: FaceListener,
) : VisionProcessorBase<List<Face>>(context) {
    /**
     * Callbacks for the outcome of a detection; success fires only after the face list has been
     * stored.
     */
    interface FaceListener {
        fun success()
        fun failure()
    }

    /**
     * Built once in init from the supplied or default options; both stop and onSuccess close it.
     */
    private val detector: FaceDetector

    /**
     * Result of the last successful detection; null until onSuccess runs, and a failure leaves any
     * earlier value in place.
     */
    private var faces: List<Face>? = null

    init {
        // Null options fall back to accurate mode with every landmark enabled and a minimum face
        // size of 0.01, so the landmark-based queries below have data to read.
        val options =
            detectorOptions
                ?: FaceDetectorOptions.Builder()
                    .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                    .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                    .setMinFaceSize(0.01f)
                    .build()
        detector = FaceDetection.getClient(options)

        Log.v("LogTagForTest", "Face detector options: $options")
    }

    /**
     * Shuts down the base class first, then releases the detector.
     */
    override fun stop() {
        super.stop()
        detector.close()
    }

    /**
     * Hands the image to the detector and returns its task without waiting for the result.
     */
    override fun detectInImage(image: InputImage): Task<List<Face>> {
        Log.v("LogTagForTest", "Detection started")
        return detector.process(image)
    }

    override fun onSuccess(
        faces: List<Face>,
    ) {
        // Stored before listener.success so the listener can query positions straight away.
        this.faces = faces

        Log.v("LogTagForTest", "Detection success ${faces.size}")

        for (face in faces) {
            Log.v("LogTagForTest", "log face")
            logExtrasForTesting(face)
        }

        listener.success()


        detector.close()
    }

    override fun onFailure(e: Exception) {
        // The listener is told before the error is logged; faces keeps whatever an earlier success
        // stored.
        listener.failure()
        Log.e("LogTagForTest", "Face detection failed $e")
    }

    override fun getPositions(pos: TypePosition): Pair<Int?, Int?> = getPosition(pos)

    /**
     * Reads only the first face in the stored list. A null or empty list gives (0, 0), but a
     * direct landmark query whose landmark was not detected gives (null, null) instead, since the
     * safe calls carry null into both halves.
     */
    override fun getPosition(pos: TypePosition): Pair<Int?, Int?> {

        if(faces.isNullOrEmpty())
            return Pair(0, 0)

        val a = faces?.first()

        return when(pos){
            TypePosition.LEFT_EYE -> Pair(a?.getLandmark(FaceLandmark.LEFT_EYE)?.position?.x?.toInt(), a?.getLandmark(FaceLandmark.LEFT_EYE)?.position?.y?.toInt())
            TypePosition.RIGHT_EYE -> Pair(a?.getLandmark(FaceLandmark.RIGHT_EYE)?.position?.x?.toInt(), a?.getLandmark(FaceLandmark.RIGHT_EYE)?.position?.y?.toInt())
            TypePosition.MOUTH_BOTTOM -> Pair(a?.getLandmark(FaceLandmark.MOUTH_BOTTOM)?.position?.x?.toInt(), a?.getLandmark(FaceLandmark.MOUTH_BOTTOM)?.position?.y?.toInt())
            TypePosition.MOUTH_LEFT -> Pair(a?.getLandmark(FaceLandmark.MOUTH_LEFT)?.position?.x?.toInt(), a?.getLandmark(FaceLandmark.MOUTH_LEFT)?.position?.y?.toInt())
            TypePosition.MOUTH_RIGHT -> Pair(a?.getLandmark(FaceLandmark.MOUTH_RIGHT)?.position?.x?.toInt(), a?.getLandmark(FaceLandmark.MOUTH_RIGHT)?.position?.y?.toInt())
            TypePosition.LEFT_EAR -> Pair(a?.getLandmark(FaceLandmark.LEFT_EAR)?.position?.x?.toInt(), a?.getLandmark(FaceLandmark.LEFT_EAR)?.position?.y?.toInt())
            TypePosition.RIGHT_EAR -> Pair(a?.getLandmark(FaceLandmark.RIGHT_EAR)?.position?.x?.toInt(), a?.getLandmark(FaceLandmark.RIGHT_EAR)?.position?.y?.toInt())
            // Example: nose base y 200 and mouth bottom y 260 give diff 60, so y is 260 + 60 / 1.2
            // = 310; a nose base at y 0 or less gives 0. Both halves of the returned pair hold
            // this same y.
            TypePosition.FACE_BOTTOM -> {
                val l = a?.getLandmark(FaceLandmark.NOSE_BASE)
                val r = a?.getLandmark(FaceLandmark.MOUTH_BOTTOM)
                if (l == null || r == null) return Pair(0, 0)

                // Needs both NOSE_BASE and MOUTH_BOTTOM landmarks; a missing one gives (0, 0),
                // which the caller reads as not found, for example when the supplied options turn
                // landmarks off.
                val diff = r!!.position.y - l!!.position.y

                // Extends below the mouth by a share of the nose-to-mouth distance
                val y = if(!(l.position.y <= 0)) (r.position.y + diff / 1.2).toInt() else 0

                Pair(y, y)
            }
            // The box queries read the face's rectangle in image pixels.
            TypePosition.BOUND_BOX_WIDTH_HEIGHT -> Pair(a?.boundingBox?.width(), a?.boundingBox?.height())
            TypePosition.BOUND_BOX_CENTER -> Pair(a?.boundingBox?.centerX(), a?.boundingBox?.centerY())
            // TOP returns the top-left corner (left, top) and BOTTOM returns the bottom-right
            // corner (right, bottom).
            TypePosition.BOUND_BOX_TOP -> Pair(a?.boundingBox?.left, a?.boundingBox?.top)
            TypePosition.BOUND_BOX_BOTTOM -> Pair(a?.boundingBox?.right, a?.boundingBox?.bottom)
            // Example: cheek x 240 and nose base x 300 give 240 - 60 / 2.2 = 212.7, truncated to
            // 212, while y stays the cheek's own. A nose base at x 0 or less leaves the cheek x
            // unchanged.
            TypePosition.LEFT_CHEEK -> {
                val l = a?.getLandmark(FaceLandmark.LEFT_CHEEK)
                val r = a?.getLandmark(FaceLandmark.NOSE_BASE)
                if (l == null || r == null) return Pair(0, 0)
                // Moves the cheek point outward, away from the nose base
                val i = if(r?.position!!.x <= 0) l?.position?.x?.toInt() else (l?.position!!.x - ((r.position!!.x - l.position.x)/2.2)).toInt()
                Pair(i, l?.position?.y?.toInt())
            }
            // Mirrors the left cheek: cheek x 360 and nose base x 300 give 360 + 60 / 2.2 = 387.3,
            // truncated to 387.
            TypePosition.RIGHT_CHEEK -> {
                val l = a?.getLandmark(FaceLandmark.RIGHT_CHEEK)
                val r = a?.getLandmark(FaceLandmark.NOSE_BASE)
                if (l == null || r == null) return Pair(0, 0)
                // Moves the cheek point outward, away from the nose base
                val i = if(r?.position!!.x <= 0) l?.position?.x?.toInt() else (l?.position!!.x + ((l.position!!.x - r.position!!.x)/2.2)).toInt()
                Pair(i, l?.position?.y?.toInt())
            }
            else -> Pair(0,0)
        }
    }

    companion object {
        private const val TAG = "FaceDetectorProcessor"

        /**
         * Writes every contour point, the bounding box, the three head angles, each landmark
         * position, the eye-open and smiling probabilities and the tracking id to the verbose log;
         * a null face logs nothing.
         */
        private fun logExtrasForTesting(face: Face?) {
            if (face != null) {
                for (contour in face.allContours) {
                    for (point in contour.points) {
                        Log.v(
                            "LogTagForTest",
                            "face contour: name:" + contour.faceContourType + " " + point,
                        )
                    }
                }
                Log.v("LogTagForTest", "face bounding box: " + face.boundingBox.flattenToString())
                Log.v("LogTagForTest", "face Euler Angle X: " + face.headEulerAngleX)
                Log.v("LogTagForTest", "face Euler Angle Y: " + face.headEulerAngleY)
                Log.v("LogTagForTest", "face Euler Angle Z: " + face.headEulerAngleZ)

                // This array and the name array below are parallel: index i of the names labels
                // landmark type i, so any edit must keep both the same order and length.
                val landmarkTypes =
                    intArrayOf(
                        FaceLandmark.MOUTH_BOTTOM,
                        FaceLandmark.MOUTH_RIGHT,
                        FaceLandmark.MOUTH_LEFT,
                        FaceLandmark.RIGHT_EYE,
                        FaceLandmark.LEFT_EYE,
                        FaceLandmark.RIGHT_EAR,
                        FaceLandmark.LEFT_EAR,
                        FaceLandmark.RIGHT_CHEEK,
                        FaceLandmark.LEFT_CHEEK,
                        FaceLandmark.NOSE_BASE,
                    )
                val landmarkTypesStrings =
                    arrayOf(
                        "MOUTH_BOTTOM",
                        "MOUTH_RIGHT",
                        "MOUTH_LEFT",
                        "RIGHT_EYE",
                        "LEFT_EYE",
                        "RIGHT_EAR",
                        "LEFT_EAR",
                        "RIGHT_CHEEK",
                        "LEFT_CHEEK",
                        "NOSE_BASE",
                    )
                for (i in landmarkTypes.indices) {
                    val landmark = face.getLandmark(landmarkTypes[i])
                    // An undetected landmark is logged by name instead of by position.
                    if (landmark == null) {
                        Log.v(
                            "LogTagForTest",
                            "No landmark of type: " + landmarkTypesStrings[i] + " has been detected",
                        )
                    } else {
                        val landmarkPosition = landmark.position
                        // Locale.US keeps the decimal separator a dot whatever the device locale
                        // is.
                        val landmarkPositionStr =
                            String.format(Locale.US, "x: %f , y: %f", landmarkPosition.x, landmarkPosition.y)
                        Log.v(
                            "LogTagForTest",
                            "Position for face landmark: " +
                                landmarkTypesStrings[i] +
                                " is :" +
                                landmarkPositionStr,
                        )
                    }
                }
                // The probabilities are only filled when the detector options request
                // classification, so they may print as null.
                Log.v(
                    "LogTagForTest",
                    "face left eye open probability: " + face.leftEyeOpenProbability,
                )
                Log.v(
                    "LogTagForTest",
                    "face right eye open probability: " + face.rightEyeOpenProbability,
                )
                Log.v("LogTagForTest", "face smiling probability: " + face.smilingProbability)
                Log.v("LogTagForTest", "face tracking id: " + face.trackingId)
            }
        }
    }

}
