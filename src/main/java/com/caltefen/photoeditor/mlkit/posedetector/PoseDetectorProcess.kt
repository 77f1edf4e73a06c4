/*
 * Runs ML Kit accurate pose detection on images passed in through the VisionProcessorBase hooks,
 * and keeps the latest successful Pose so its coordinates can be read later. The base class calls
 * detectInImage, and the returned Task ends in onSuccess or onFailure. onSuccess stores the
 * result, logs eight landmarks and then calls the listener; onFailure only logs and calls the
 * listener. The listener callbacks carry no data, so a caller reads positions through getPosition
 * or getPositions after success(). The stored pose is null until the first success and is not
 * cleared by a failure, so queries made after a failure return the previous result.
 */
package com.caltefen.photoeditor.mlkit.posedetector

import android.content.Context
import android.util.Log
import com.caltefen.photoeditor.mlkit.TypePosition
import com.caltefen.photoeditor.mlkit.VisionProcessorBase
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.pose.Pose
import com.google.mlkit.vision.pose.PoseDetection
import com.google.mlkit.vision.pose.PoseDetector
import com.google.mlkit.vision.pose.PoseLandmark
import com.google.mlkit.vision.pose.accurate.AccuratePoseDetectorOptions
import java.util.Locale

class PoseDetectorProcess constructor(context: Context, val listener: PoseListener) :
    VisionProcessorBase<Pose>(context) {
    /**
     * Created once in init and closed in stop. Nothing creates it again, so stop ends detection
     * for this instance.
     */
    private var detector: PoseDetector
    private var pose:Pose?=null
    interface PoseListener {

        /** The callback will be triggered after the pose detection task completes successfully. */
        fun success()

        /** The callback will be triggered when the pose detection task fails.  */
        fun failure()
    }
    init {
        val options = AccuratePoseDetectorOptions.Builder()
            .setDetectorMode(2)
            .build()

        detector = PoseDetection.getClient(options)
    }

    override fun stop() {
        super.stop()
        detector.close()
    }

    override fun detectInImage(image: InputImage): Task<Pose> {
        return detector.process(image)
    }

    override fun onSuccess(results: Pose) {

        // Stored before listener.success() so the listener can read coordinates from inside the
        // callback. Swapping the order would give it the previous pose.
        this@PoseDetectorProcess.pose = results
        logExtrasForTesting(results)
        listener.success()
    }

    override fun onFailure(e: Exception) {
        Log.e(TAG, "Face detection failed $e")
        listener.failure()
    }

    companion object {
        private const val TAG = "PoseDetectorProcessor"

        /**
         * Logs each of the eight listed landmarks at verbose level, or a not-detected line for
         * each one that is missing; a null pose logs nothing. The name array and the type array
         * are paired by index, so any entry added to one must go into the other at the same
         * position.
         */
        private fun logExtrasForTesting(pose: Pose?) {
            if (pose != null) {
                val landmarkName = arrayOf<String>("LEFT_SHOULDER", "RIGHT_SHOULDER", "LEFT_ELBOW", "RIGHT_ELBOW", "LEFT_WRIST",
                    "RIGHT_WRIST", "LEFT_HIP", "RIGHT_HIP")
                val landmarkType = intArrayOf(PoseLandmark.LEFT_SHOULDER, PoseLandmark.RIGHT_SHOULDER,
                    PoseLandmark.LEFT_ELBOW, PoseLandmark.RIGHT_ELBOW,
                    PoseLandmark.LEFT_WRIST, PoseLandmark.RIGHT_WRIST,
                    PoseLandmark.LEFT_HIP, PoseLandmark.RIGHT_HIP)
                for ((index, landmarkType1) in landmarkType.withIndex()) {
                    val landmark = pose.getPoseLandmark(landmarkType1)
                    if (null == landmark) {
                        Log.v("LogTagForTest", "No landmark of type: ${landmarkName[index]} has been detected")
                    }else {
                        val position = landmark.position
                        // Locale.US keeps a dot as the decimal separator whatever the device
                        // locale is.
                        val posStr = String.format(Locale.US, "x: %f , y: %f", position.x, position.y)
                        Log.v("LogTagForTest",
                            "Position for pose landmark: ${landmarkName[index]} is :$posStr")
                    }
                }
            }
        }

    }

    /**
     * Maps six TypePosition values to landmarks and truncates each float coordinate with toInt, so
     * (123.7, 45.2) becomes (123, 45). It returns (-1,-1) when no pose is stored yet, when the
     * pose lacks that landmark, or for any TypePosition without its own branch.
     */
    override fun getPosition(pos: TypePosition): Pair<Int, Int> {
        return when(pos){
            TypePosition.LEFT_SHOULDER ->{
                val poseLandmark =pose?.getPoseLandmark(PoseLandmark.LEFT_SHOULDER)
                when{
                    poseLandmark!=null -> Pair(poseLandmark.position.x.toInt(), poseLandmark.position.y.toInt())
                    else -> Pair(-1,-1)
                }
            }
            TypePosition.RIGHT_SHOULDER ->{
                val poseLandmark =pose?.getPoseLandmark(PoseLandmark.RIGHT_SHOULDER)
                when{
                    poseLandmark!=null -> Pair(poseLandmark.position.x.toInt(), poseLandmark.position.y.toInt())
                    else -> Pair(-1,-1)
                }
            }
            TypePosition.LEFT_WRIST ->{
                val poseLandmark =pose?.getPoseLandmark(PoseLandmark.LEFT_WRIST)
                when{
                    poseLandmark!=null -> Pair(poseLandmark.position.x.toInt(), poseLandmark.position.y.toInt())
                    else -> Pair(-1,-1)
                }
            }
            TypePosition.RIGHT_WRIST ->{
                val poseLandmark =pose?.getPoseLandmark(PoseLandmark.RIGHT_WRIST)
                when{
                    poseLandmark!=null -> Pair(poseLandmark.position.x.toInt(), poseLandmark.position.y.toInt())
                    else -> Pair(-1,-1)
                }
            }
            TypePosition.LEFT_HIP ->{
                val poseLandmark =pose?.getPoseLandmark(PoseLandmark.LEFT_HIP)
                when{
                    poseLandmark!=null -> Pair(poseLandmark.position.x.toInt(), poseLandmark.position.y.toInt())
                    else -> Pair(-1,-1)
                }
            }
            TypePosition.RIGHT_HIP ->{
                val poseLandmark =pose?.getPoseLandmark(PoseLandmark.RIGHT_HIP)
                when{
                    poseLandmark!=null -> Pair(poseLandmark.position.x.toInt(), poseLandmark.position.y.toInt())
                    else -> Pair(-1,-1)
                }
            }

            else -> Pair(-1,-1)
        }
    }
    /**
     * Returns exactly what getPosition returns for every input.
     */
    override fun getPositions(pos: TypePosition): Pair<Int, Int> {
        return getPosition(pos)
    }
}
