/*
 * Shows a dialog that offers to unlock a feature, either through the listener or a paywall screen.
 * The companion show puts the icon, name and watermark flag into the arguments, attaches the
 * UnlockListener and shows the fragment. onViewCreated reads those arguments back through the lazy
 * fields to fill the views and wire the buttons. Cancel and unlock each call one listener method
 * and then dismiss. onResume keeps a shared-preferences flag so that the paywall button appears
 * only from the second showing on.
 */
package com.caltefen.photoeditor.main.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.caltefen.billinglib.ui.PaywallActivity
import com.caltefen.photoeditor.R

class UnlockDialogFragment : DialogFragment() {
    companion object {

        /**
         * Preference key written in onResume; unlockShowed reads the same key as a literal.
         */
        const val UNLOCK_SHOWED = "unlockShowed"

        fun show(
            manager: FragmentManager, @DrawableRes icon: Int?,
            featureName: String?, listener: UnlockListener, isWatermark: Boolean = false
        ): UnlockDialogFragment {
            val bundle = Bundle()
            // The icon key is stored only when an icon is given, while the name and watermark keys
            // are always written.
            icon?.let { bundle.putInt("icon", it) }
            bundle.putString("name", featureName)
            bundle.putBoolean("watermark", isWatermark)
            val dialogFragment = UnlockDialogFragment()
            dialogFragment.arguments = bundle
            // Back presses and outside touches don't close the dialog, so only the cancel and
            // unlock buttons dismiss it.
            dialogFragment.isCancelable = false
            dialogFragment.setUnlockListener(listener)
            dialogFragment.show(manager, "UnlockDialog")
            return dialogFragment
        }
    }

    private var listener: UnlockListener? = null

    private val iconFeature: Int? by lazy {
        arguments?.getInt("icon")
    }
    private val titleFeature: String? by lazy {
        arguments?.getString("name")
    }
    private val isWatermark: Boolean by lazy {
        arguments?.getBoolean("watermark", false) ?: false
    }
    private val unlockShowed: Boolean by lazy {
        // Read once per instance, so on the first showing it stays false even after onResume
        // writes true, and the paywall button appears only in later dialogs.
        context?.getSharedPreferences("PixOver", Context.MODE_PRIVATE)?.getBoolean("unlockShowed", false) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.unlock_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        iconFeature?.let { requireView().findViewById<ImageView?>(R.id.icon)?.setImageResource(it) }
        titleFeature?.let { requireView().findViewById<TextView?>(R.id.title)?.text = it }
        if (isWatermark) {
            // In the watermark case only the labels change; both buttons keep the same listener
            // calls.
            requireView().findViewById<Button?>(R.id.cancel)?.text = getString(R.string.cancel_keep_watermark)
            requireView().findViewById<Button?>(R.id.unlock)?.text = getString(R.string.remove_watermark_apply)
        }
        requireView().findViewById<Button?>(R.id.cancel)?.setOnClickListener {
            listener?.dismissRewarded()
            dismiss()
        }
        requireView().findViewById<Button?>(R.id.unlock)?.setOnClickListener {
            listener?.showAds()
            dismiss()
        }
        // Unlike the other two buttons, this one leaves the dialog open beneath the paywall
        // screen.
        requireView().findViewById<Button?>(R.id.openPaywall)?.setOnClickListener {
            val intent = Intent(activity as Context, PaywallActivity::class.java)
            intent.putExtra("FROM", "unlock_dialog")
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears the window background so that only the inflated layout is drawn, without the
        // default dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!unlockShowed) {
            context?.getSharedPreferences("PixOver", Context.MODE_PRIVATE)?.edit()?.putBoolean(UNLOCK_SHOWED, true)?.apply()
        } else {
            requireView().findViewById<Button>(R.id.openPaywall).visibility = View.VISIBLE
        }
    }

    fun setUnlockListener(listener: UnlockListener) {
        this.listener = listener
    }

}
