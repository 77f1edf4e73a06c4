package com.caltefen.photoeditor.editor.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

/**
 * A frame the user lays over a face area (the selfie face tool's chin outline); the tool deforms
 * the photo inside its bounds. The radius is half the frame's shown width.
 */
public class BeautySticker extends Sticker {

    private final Drawable drawable;
    private final int width;
    private final int height;
    private int radius;

    /** type names the face area; 4 is the face outline, the only one the selfie tool uses. */
    public BeautySticker(Context context, int type, Drawable drawable) {
        this(context, type, drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    public BeautySticker(Context context, int type, Drawable drawable, int width, int height) {
        this.drawable = drawable;
        this.width = Math.max(width, 1);
        this.height = Math.max(height, 1);
        updateRadius();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public PointF getMappedCenterPoint2() {
        return getMappedCenterPoint();
    }

    public int getRadius() {
        return radius;
    }

    /** Takes the radius from the frame's current size, after the user zoomed it. */
    public void updateRadius() {
        radius = (int) (getMappedBound().width() / 2);
    }
}
