/*
 * Base dialog fragment offering a loading overlay and a rewarded-ad preload. showLoading(true)
 * builds and shows a small progress dialog and keeps it in one field. showLoading(false) and
 * hideLoading both dismiss that stored dialog.
 */
package com.caltefen.photoeditor.main

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.ads.control.AdmobHelp
import com.caltefen.photoeditor.R

open class BaseDialog : DialogFragment() {

    private var dialog: AlertDialog? = null

    /**
     * When isShow is true and contex is null, nothing is shown. Each show replaces the stored
     * dialog. The size and transparent background are applied after show().
     */
    fun showLoading(contex: Context?, isShow: Boolean) {
        Log.d("Loading", "showLoading: $isShow")
        if (isShow) {
            if (contex != null) {
                val builder = AlertDialog.Builder(contex)
                val convert = layoutInflater.inflate(R.layout.progress_layout, null)
                builder.setView(convert)
                dialog = builder.create()
                dialog?.setCancelable(false)
                dialog?.show()
                dialog?.window?.setLayout(400, 400)
                dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        } else {
            dialog?.dismiss()
        }
    }


    fun loadRewarded(context: Context?) {
        // A load is requested only when the helper holds no rewarded ad and a context is given.
        if (AdmobHelp.getInstance()?.rewardedAd == null) {
            context?.let {
                Log.d("dddd", "load rewarded")
                AdmobHelp.getInstance()?.loadRewardedAd(it)
            }
        }
    }

    fun hideLoading() {
        dialog?.dismiss()
    }
}
