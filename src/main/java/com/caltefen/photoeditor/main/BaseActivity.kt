/*
 * Shared base for the app's activities, covering runtime permissions, a blocking spinner,
 * analytics events, paywall launch and watermarking of bitmaps. A permission check starts in
 * requestPermission, goes to the system under one fixed request code, and comes back through
 * onRequestPermissionsResult to the overridable isPermissionGranted hook. showLoading and
 * hideLoading share the one stored progress dialog. openPaywall logs through sendEvent before it
 * starts the paywall screen.
 */
package com.caltefen.photoeditor.main

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.caltefen.billinglib.ui.PaywallActivity
import com.caltefen.photoeditor.R
import com.google.firebase.analytics.FirebaseAnalytics

open class BaseActivity : AppCompatActivity() {

    /**
     * Created on the first sendEvent call rather than at construction.
     */
    private val mFirebaseAnalytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(this) }

    private var mProgressDialog: ProgressDialog? = null

    /**
     * Returns the grant state at the time of the call. When that is false it also starts an
     * asynchronous system request, whose answer arrives later in isPermissionGranted, so false
     * does not mean the user refused.
     */
    fun requestPermission(permission: String): Boolean {
        val isGranted = ContextCompat.checkSelfPermission(
            this,
            permission
        ) == PackageManager.PERMISSION_GRANTED
        if (!isGranted) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(permission),
                READ_WRITE_STORAGE
            )
        }
        return isGranted
    }

    /**
     * Empty by default, for subclasses to override. It receives only the first permission and its
     * result from a READ_WRITE_STORAGE request.
     */
    open fun isPermissionGranted(isGranted: Boolean, permission: String) {

    }

    fun makeFullScreen() {
        // Android requires window features to be requested before content is set, so this must run
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    companion object {
        /**
         * Every permission asked through requestPermission uses this code, whatever the
         * permission, and onRequestPermissionsResult routes on it.
         */
        const val READ_WRITE_STORAGE = 52
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            READ_WRITE_STORAGE -> {
                // Results are empty when the request was interrupted
                if (grantResults.isNotEmpty() && permissions.isNotEmpty()) {
                    // Only the first entry is reported, which matches requestPermission asking for
                    // one permission at a time.
                    isPermissionGranted(grantResults[0] == PackageManager.PERMISSION_GRANTED, permissions[0])
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Each call builds a new dialog and overwrites the stored reference, so hideLoading dismisses
     * only the most recent one. The dialog is not cancelable, so the back button cannot close it.
     */
    protected fun showLoading(message: String) {
        mProgressDialog = ProgressDialog(this)
        mProgressDialog!!.setMessage(message)
        mProgressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        mProgressDialog!!.setCancelable(false)
        mProgressDialog!!.show()
    }

    protected fun hideLoading() {
        mProgressDialog?.dismiss()
    }

    /**
     * The event name is the prefix plus from. For example, from "save" logs "paywall_show_save",
     * and the same value goes into the "FROM" extra.
     */
    fun openPaywall(context: Context, from: String) {
        Log.d("analytics", "paywall_show_$from")
        sendEvent("paywall_show_$from")
        val intent = Intent(context, PaywallActivity::class.java)
        intent.putExtra("FROM", from)
        startActivity(intent)
    }

    fun sendEvent(evenName: String, bundle: Bundle? = null) {
        Log.d("analytics", evenName)
        mFirebaseAnalytics.logEvent(evenName, bundle)
    }

    /**
     * Returns null for a null source. Otherwise it returns a new ARGB_8888 copy with the watermark
     * drawn on it and leaves the source unchanged.
     */
    open fun addWatermark(source: Bitmap?): Bitmap? {
        var result: Bitmap? = null
        if (source == null) return result
        val w = source.width
        val h = source.height
        result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val paint = Paint(
            Paint.ANTI_ALIAS_FLAG
                    or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG
        )
        val canvas = Canvas(result)
        canvas.drawBitmap(source, 0f, 0f, paint)
        val watermark: Bitmap = BitmapFactory.decodeResource(
            this.resources,
            R.drawable.watermark
        )
        val width = source.width
        val height = source.height
        // Landscape: watermark height is 10% of image height; otherwise its width is 25% of image width
        val minSize = if (width/height.toFloat() > 1 ) height * .10 else width * .25
        val minSize2 = if (width/height.toFloat() > 1 ) watermark.height else watermark.width
        // Continuing that example, 250/400 gives a scale of 0.625, so the watermark becomes
        // 250x62.5.
        val scale: Float = (minSize / minSize2.toFloat()).toFloat()
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        val r = RectF(
            0f, 0f,
            watermark.width.toFloat(), watermark.height.toFloat()
        )
        matrix.mapRect(r)
        // Places the scaled watermark 15px from the left edge with its bottom 10px above the image
        // bottom. For the 2000-high example, y is 2000-10-62.5=1927.5.
        matrix.postTranslate(15f, height - 10 - r.height())
        canvas.drawBitmap(watermark, matrix, paint)
        // The decoded watermark is only drawn into result, so it is freed right away.
        watermark.recycle()
        return result
    }
}
