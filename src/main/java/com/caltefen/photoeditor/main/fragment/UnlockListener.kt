/*
 * Receives the unlock dialog's choices: cancel calls dismissRewarded and unlock calls showAds.
 */
package com.caltefen.photoeditor.main.fragment

interface UnlockListener {
    fun dismissRewarded()
    fun showAds()
}
