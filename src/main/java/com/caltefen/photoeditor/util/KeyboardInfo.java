package com.caltefen.photoeditor.util;

/** The soft keyboard's last known state (1 shown, 0 hidden) and height in pixels. */
public class KeyboardInfo {

    private static int keyboardState;
    private static int keyboardHeight;

    public static void setKeyboardState(int state) {
        keyboardState = state;
    }

    public static void setKeyboardHeight(int height) {
        keyboardHeight = height;
    }
}
