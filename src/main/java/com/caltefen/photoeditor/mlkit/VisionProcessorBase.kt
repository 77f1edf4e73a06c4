package com.caltefen.photoeditor.mlkit

import android.content.Context
import android.graphics.Bitmap

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors
import com.google.mlkit.vision.common.InputImage

/**
 * Runs a detector on a bitmap and hands the result to onSuccess or onFailure on the main thread;
 * after stop() no further result is delivered.
 */
abstract class VisionProcessorBase<T>(context: Context) : VisionImageProcessor {

    private val executor = ScopedExecutor(TaskExecutors.MAIN_THREAD)

    override fun processBitmap(bitmap: Bitmap?) {
        if (bitmap == null) return
        detectInImage(InputImage.fromBitmap(bitmap, 0))
            .addOnSuccessListener(executor) { results -> onSuccess(results) }
            .addOnFailureListener(executor) { e -> onFailure(e) }
    }

    override fun stop() {
        executor.shutdown()
    }

    protected abstract fun detectInImage(image: InputImage): Task<T>

    protected abstract fun onSuccess(results: T)

    protected abstract fun onFailure(e: Exception)

    abstract fun getPosition(pos: TypePosition): Pair<Int?, Int?>
}
