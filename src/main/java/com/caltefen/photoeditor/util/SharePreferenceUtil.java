package com.caltefen.photoeditor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.caltefen.photoeditor.R;

/** One-time hints of the editor tools, kept in the app's preferences. */
public class SharePreferenceUtil {

    private static final String FIRST_REMOVE_OBJECT = "first_remove_object";
    private static final String FIRST_ADJUST_FACE = "first_adjust_face";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /** True until the remove-object instruction has been dismissed. */
    public static boolean isFirstRemoveObject(Context context) {
        return prefs(context).getBoolean(FIRST_REMOVE_OBJECT, true);
    }

    public static void setFirstRemoveObject(Context context, boolean first) {
        prefs(context).edit().putBoolean(FIRST_REMOVE_OBJECT, first).apply();
    }

    /** True until the face-reshape instruction has been dismissed. */
    public static boolean isFirstAdjusFace(Context context) {
        return prefs(context).getBoolean(FIRST_ADJUST_FACE, true);
    }

    public static void setFirstAdjustFace(Context context, boolean first) {
        prefs(context).edit().putBoolean(FIRST_ADJUST_FACE, first).apply();
    }
}
