/*
 * Holds one corner handle's drawable, corner code and centre point. StickerView moves the centre
 * to a corner of the selected sticker's box before each hit test and draw, and routes a gesture
 * that starts on the handle to the three action methods, which pass it on to iconEvent when one is
 * set.
 */
package com.caltefen.photoeditor.editor.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.caltefen.photoeditor.editor.sticker.event.StickerIconEvent;

/**
 * A handle drawn at one corner of the selected sticker; touches on it go to its iconEvent.
 * The gravity picks the corner: 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom.
 */
public class BitmapStickerIcon implements StickerIconEvent {

    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int LEFT_BOTTOM = 2;
    public static final int RIGHT_BOTTOM = 3;

    /**
     * Serves as the hit radius and as half the drawn square's side; StickerView also draws its
     * finger circle with it.
     */
    static final float RADIUS = 30f;

    private final Drawable drawable;
    private final int position;
    private final String tag;
    private StickerIconEvent iconEvent;
    private float x;
    private float y;

    public BitmapStickerIcon(Drawable drawable, int gravity, String tag) {
        this.drawable = drawable;
        this.position = gravity;
        this.tag = tag;
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    int getPosition() {
        return position;
    }

    void moveTo(float x, float y) {
        this.x = x;
        this.y = y;
    }

    boolean isHit(float touchX, float touchY) {
        float dx = touchX - x;
        float dy = touchY - y;
        // Compares squared distances: 20 px off on each axis gives 800, within 900, a hit; 25 px
        // on each gives 1250, a miss.
        return dx * dx + dy * dy <= RADIUS * RADIUS;
    }

    void draw(Canvas canvas) {
        // A 60 px square centred on (x, y), its edges truncated to ints.
        drawable.setBounds((int) (x - RADIUS), (int) (y - RADIUS), (int) (x + RADIUS), (int) (y + RADIUS));
        drawable.draw(canvas);
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        // With no iconEvent set, the gesture is ignored.
        if (iconEvent != null) iconEvent.onActionDown(stickerView, event);
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) iconEvent.onActionMove(stickerView, event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) iconEvent.onActionUp(stickerView, event);
    }

    @Override
    public String toString() {
        return tag;
    }
}
