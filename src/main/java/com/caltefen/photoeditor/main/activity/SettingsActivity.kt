package com.caltefen.photoeditor.main.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.caltefen.photoeditor.R

/**
 * The settings screen that home's settings icon opens. The app has no options to set: it shows
 * the app and its version.
 */
class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.settings)
        setContentView(R.layout.activity_settings)
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.settings_version).text = getString(R.string.settings_version, version)
    }
}
