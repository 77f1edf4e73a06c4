/*
 * Callback that receives a screen-state code; the constants are its defined values.
 */
package com.caltefen.photoeditor;

public interface OnNextEvent {
    static final int STATE_SECOND_SCREEN = 200;
    static final int STATE_PAYWALL_SCREEN = 1000;
    static final int STATE_FIRD_SCREEN = 300;
    void onNextExecute(int screenState);
}
