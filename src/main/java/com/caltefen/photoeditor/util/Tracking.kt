/*
 * Holds event-name strings as compile-time constants grouped by feature. Because const val values
 * are inlined into callers, changing a value takes effect only once the calling code is
 * recompiled.
 */
package com.caltefen.photoeditor.util

object Tracking {
    const val editor_started="editor_started"
    const val editor_save="editor_save"

    const val collage_started="collage_started"
    const val collage_save="collage_save"

    const val gallery_take_photo="gallery_take_photo"

    /**
     * These three and rated_app are the only values that end in an underscore, and their values
     * differ from their constant names.
     */
    const val paywall_show_FROM="paywall_show_"
    const val paywall_subscribe_tap_FROM="paywall_subscribe_tap_"
    const val paywall_purchase_FROM="paywall_purchase_"

    const val rated_app="rated_app_"
    const val rating_dialog_view="rating_dialog_view"
    const val rating_sent_feedback="rating_sent_feedback"

    const val main_screen_view="main_screen_view"
    const val main_collage_selected="main_collage_selected"
    const val main_editor_selected="main_editor_selected"

    const val share_to_instagram="share_to_instagram"
    const val share_to_facebook="share_to_facebook"
    const val share_to_other="share_to_other"
    const val share_app="share_app"


}
