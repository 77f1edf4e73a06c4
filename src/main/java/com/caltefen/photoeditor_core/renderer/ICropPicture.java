package com.caltefen.photoeditor_core.renderer;

import android.graphics.Bitmap;

/**
 * The crop tool of the picture view. Borders are in GL units of the current picture, which is 2
 * wide and 2/aspect high, centred on the origin (top greater than bottom).
 */
public interface ICropPicture {

    class CropRect {
        public float topBorder, bottomBorder, leftBorder, rightBorder;
    }

    void setCornerIcon(Bitmap bitmap);
    void setFreeFraming();
    void setSquareFraming();
    void set3x4RectangleFraming();
    void set9x16RectangleFraming();
    void set4x3RectangleFraming();
    void set16x9RectangleFraming();
    void showCropFrame();
    void hideCropFrame();
    void cropPicture();
    CropRect getCropRect();
    void setCropRect(CropRect rect);
}
