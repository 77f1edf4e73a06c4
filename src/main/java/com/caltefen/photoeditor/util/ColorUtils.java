package com.caltefen.photoeditor.util;

public class ColorUtils {

    /** sRGB (0-255 each) to CIE L*a*b*, the scale the segmentation processors recolour in. */
    public static double[] rgbToLab(int red, int green, int blue) {
        double[] lab = new double[3];
        androidx.core.graphics.ColorUtils.RGBToLAB(red, green, blue, lab);
        return lab;
    }
}
