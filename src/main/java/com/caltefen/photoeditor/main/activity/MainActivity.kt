/*
 * Acts as the home screen: it sends the user to single-photo editing, collage creation or the
 * paywall, and reacts to push notifications, purchases and a rating schedule. onCreate wires the
 * tile clicks, fills the two HTML descriptions, starts the resource downloader and push-token
 * setup, and observes purchases before it may open the paywall or the rate dialog. Editing and
 * collage both pass through the storage permission with request code 3, and its result opens the
 * picker with the remembered imageCount. Purchase state shows or hides the upgrade tile and ads,
 * and is saved as "pe_lifetime", which the push dialog later reads.
 */
package com.caltefen.photoeditor.main.activity

import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import com.ads.control.AdmobHelp
import com.android.billingclient.api.Purchase
import com.caltefen.billinglib.ui.PaywallActivity
import com.caltefen.photoeditor.PhotoApp
import com.caltefen.photoeditor.R
import com.caltefen.photoeditor.downloader.FrameAdsDialog
import com.caltefen.photoeditor.downloader.ResourcesDownloader
import com.caltefen.photoeditor.editor.featuresfoto.picker.PhotoPicker
import com.caltefen.photoeditor.editor.featuresfoto.picker.utils.ImageCaptureManager
import com.caltefen.photoeditor.editor.featuresfoto.picker.utils.PermissionsConstant
import com.caltefen.photoeditor.editor.featuresfoto.picker.utils.PermissionsUtils
import com.caltefen.photoeditor.fcm.FCMHelper
import com.caltefen.photoeditor.main.BaseActivity
import com.caltefen.photoeditor.main.fragment.RateDialog
import com.google.firebase.iid.FirebaseInstanceId
import java.io.IOException
import java.util.concurrent.TimeUnit

class MainActivity : BaseActivity() {

    /**
     * Created in onCreate and re-created in onActivityResult if null; that handler reads
     * currentPhotoPath from the instance that built the camera intent.
     */
    private var captureManager: ImageCaptureManager? = null
    /**
     * Id of the last push handled; -1 matches the default for a missing "notifid" extra, so
     * intents without one are ignored.
     */
    private var mLastNotId = -1
    /**
     * Set by the last tile tap (1 for edit, 9 for collage) and kept as a field because the
     * permission callback reopens the picker with it.
     */
    private var imageCount = 1

    companion object {
        private const val PERMISSION_READ_EXTERNAL_STORAGE = 5
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so it applies before the window is built.
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        makeFullScreen()
        setContentView(R.layout.activity_main_two)

        findViewById<ConstraintLayout>(R.id.editFunction).setOnClickListener { onClickListener(it) }
        findViewById<ConstraintLayout>(R.id.collage).setOnClickListener { onClickListener(it) }
        findViewById<ConstraintLayout>(R.id.unlimited).setOnClickListener { onClickListener(it) }

        captureManager = ImageCaptureManager(this)

        // The two-argument Html.fromHtml exists only from API 24, so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<TextView>(R.id.textView4).text =
                Html.fromHtml(getString(R.string.edit_desc), Html.FROM_HTML_MODE_COMPACT)
            findViewById<TextView>(R.id.textView6).text =
                Html.fromHtml(getString(R.string.collage_desc), Html.FROM_HTML_MODE_COMPACT)
        } else {
            @Suppress("DEPRECATION")
            findViewById<TextView>(R.id.textView4).text = Html.fromHtml(getString(R.string.edit_desc))
            @Suppress("DEPRECATION")
            findViewById<TextView>(R.id.textView6).text = Html.fromHtml(getString(R.string.collage_desc))
        }

        findViewById<View>(R.id.action_item_setting).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        ResourcesDownloader.initializeInstance(this)
        setPushToken()

        checkIsPremium()
        // A launch extra "showPaywall" opens the paywall after the purchase observer is
        // registered.
        if (intent != null) {
            if (intent.getBooleanExtra("showPaywall", false)) {
                openPaywall()
            }
        }

        // haveToShowRatingDialog also advances the stored counter, so each call counts as one
        // visit.
        if (haveToShowRatingDialog()) {
            showRatingDialog()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-reading the activity intent on every resume is harmless for pushes, because a handled
        // id is removed from the extras and recorded in mLastNotId.
        val intent = getIntent()
        handleNewIntent(intent)

        sendEvent("main_screen_view")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleNewIntent(intent!!)
    }

    private fun handleNewIntent(intent: Intent) {
        val extra = intent.getIntExtra("notifid", -1)
        // A push is handled only if an id is present, differs from the last one handled and the
        // launch did not come from recents, where old extras would replay. Example: extra 42 with
        // mLastNotId -1 is handled, and a second intent carrying 42 is then skipped.
        if (extra != -1 && extra != mLastNotId && (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            // Clear the notification id so the same push is not handled twice
            sendEvent("opened_with_a_push")

            intent.removeExtra("notifid")
            val mNotifManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotifManager.cancel(mLastNotId)
            mLastNotId = extra
            // The dialog receives all remaining intent extras plus the lifetime flag last stored
            // by checkIsPremium.
            FrameAdsDialog.newInstance(
                intent.extras,
                getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)
                    .getBoolean("pe_lifetime", false)
            ).show(supportFragmentManager, "NoticeDialogFragment")
        }
    }

    private fun setPushToken() {
        if (FCMHelper.checkPlayServices(this)) {
            val token = FCMHelper.loadGCMToken(this)
            // An empty cached token means none is stored, so one is fetched asynchronously from
            // Firebase and passed on to FCMHelper.getToken.
            if (token.isEmpty()) {
                FirebaseInstanceId.getInstance().instanceId
                    .addOnSuccessListener { instanceIdResult ->
                        val deviceToken = instanceIdResult.token
                        sendEvent("pushToken = " + instanceIdResult.token)
                        FCMHelper.getToken(this, deviceToken, null)
                    }
            }
        } else {
            Log.e("GCM", "init failed")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only successful results are handled here; cancelled or failed ones go to the superclass.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                1 -> {
                    if (captureManager == null) {
                        captureManager = ImageCaptureManager(this)
                    }

                    // galleryAddPic is posted to run after this callback returns, while the editor
                    // is started at once with the captured path.
                    Handler().post {
                        captureManager!!.galleryAddPic()
                    }
                    val intent = Intent(applicationContext, EditImageActivity::class.java)
                    intent.putExtra("SELECTED_PHOTOS", captureManager!!.currentPhotoPath)
                    startActivity(intent)
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Code 3 opens the picker only if the first permission was granted; code 1 opens the
        // camera without checking the grant.
        when (requestCode) {
            3 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImagePicker(imageCount)
                }
            }
            1 -> openCamera()
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun onClickListener(v: View) {
        when (v.id) {
            R.id.editFunction -> {
                sendEvent("main_editor_selected")
                imageCount = 1
                if (!PermissionsUtils.checkWriteStoragePermission(this)) {
                    ActivityCompat.requestPermissions(this, PermissionsConstant.PERMISSIONS_EXTERNAL_WRITE, 3)
                } else {
                    openImagePicker(imageCount)
                }
                return
            }
            R.id.collage -> {
                sendEvent("main_collage_selected")
                // Collage mode lets the picker return up to nine photos.
                imageCount = 9
                if (!PermissionsUtils.checkWriteStoragePermission(this)) {
                    ActivityCompat.requestPermissions(this, PermissionsConstant.PERMISSIONS_EXTERNAL_WRITE, 3)
                } else {
                    openImagePicker(imageCount)
                }
                return
            }
            R.id.unlimited -> {
                sendEvent("paywall_show_main_screen")
                openPaywall()
                return
            }
        }
    }

    private fun openImagePicker(imageCount: Int) {
        PhotoPicker.builder()
            .setPhotoCount(imageCount)
            .setPreviewEnabled(false)
            .setShowCamera(false)
            .start(this)
    }

    private fun openCamera() {
        try {
            // The capture result comes back to onActivityResult under code 1. An IOException is
            // printed and a missing camera app is ignored, so either failure leaves the screen
            // unchanged.
            val intent = captureManager!!.dispatchTakePictureIntent()
            startActivityForResult(intent, 1)
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (exp: ActivityNotFoundException) {

        }
    }

    // Check if user bought premium
    private fun checkIsPremium() {
        (application as PhotoApp)
            .billingClientLifecycle
            .purchases
            .observe(this, Observer<List<Purchase>> { purchases ->
                val isLifetime = purchases?.isNotEmpty() == true
                if (isLifetime) {
                    findViewById<ConstraintLayout>(R.id.unlimited).visibility = View.GONE
                    findViewById<View>(R.id.adsContainer).visibility = View.GONE
                } else {
                    // For non-premium users a native ad is loaded on every emission of the
                    // purchase list.
                    AdmobHelp.getInstance()?.loadNative(this);

                    findViewById<ConstraintLayout>(R.id.unlimited).visibility = View.VISIBLE
                    findViewById<View>(R.id.adsContainer).visibility = View.VISIBLE
                }

                // The flag is written on every emission so other screens can read the premium
                // state without observing billing.
                getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("pe_lifetime", isLifetime)
                    .apply()
            })
    }

    // Subscribe Screen
    fun openPaywall() {
        val intent = Intent(this, PaywallActivity::class.java)
        // "FROM" tells the paywall which screen opened it.
        intent.putExtra("FROM", "main_screen")
        startActivity(intent)
    }

    // Decide whether the rate dialog should be shown
    fun haveToShowRatingDialog(): Boolean {
        val sharedPreferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)
        // rate_count_main counts calls to this method; once it equals RateDialog.IS_RATED_VALUE,
        // no prompt is shown again.
        var rateCount = sharedPreferences.getInt("rate_count_main", 0)
        if (rateCount == RateDialog.IS_RATED_VALUE) return false
        var endTime = sharedPreferences.getLong("show_time", 0)

        // The first call stores the current time in seconds as the reference for the one-hour
        // wait.
        if (endTime == 0L) {
            endTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
            sharedPreferences.edit().putLong("show_time", endTime).apply()
        }

        Log.d("dddd", "rate time: " + sharedPreferences.getLong("show_time", 0))

        var isTrue = false
        // Counts 1, 7 and 15 are checkpoints where a prompt is due if more than 3600 seconds have
        // passed since show_time. Too early returns false without incrementing, so the same
        // checkpoint is tried again. Example: the first visit moves 0 to 1; a visit 30 minutes
        // later keeps 1; a visit two hours later returns true and stores 2.
        if (rateCount == 1 || rateCount == 7 || rateCount == 15) {
            if ((System.currentTimeMillis() / 1000).toInt() - endTime > 60 * 60) {
                Log.d("dddd", "rate time true: " + (System.currentTimeMillis() / 1000 - endTime))

                isTrue = true
            } else {
                Log.d("dddd", "rate time false: " + (System.currentTimeMillis() / 1000 - endTime))
                return false
            }
        }
        rateCount++
        sharedPreferences.edit().putInt("rate_count_main", rateCount).apply()

        return isTrue
    }

    fun showRatingDialog() {
        val dialog = RateDialog()
        dialog.show(supportFragmentManager, "RatingDialogFragment")
        // The listener is attached right after show; goHome only dismisses the dialog.
        dialog.setListener(object : RateDialog.RatingListener {
            override fun goHome() {
                dialog.dismiss()
            }
        })

        sendEvent("rating_dialog_view", null)
    }
}
