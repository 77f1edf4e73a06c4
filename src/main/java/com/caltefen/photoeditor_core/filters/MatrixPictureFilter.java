/*
 * Base for 3x3 neighbourhood filters. It supplies only the shared vertex shader, which hands each
 * fragment its own texture coordinate and those of its eight neighbours, and a subclass brings the
 * fragment shader that combines them.
 */
package com.caltefen.photoeditor_core.filters;

import android.content.Context;

/**
 * A filter that samples the 3x3 neighbourhood of each texel; the steps between neighbours are the
 * uniforms imageWidthFactor and imageHeightFactor.
 */
public abstract class MatrixPictureFilter extends PictureFilter {

    /**
     * Top subtracts the height step and bottom adds it, and the mixed vectors give the diagonals:
     * topRight is (x+w, y-h) and bottomLeft is (x-w, y+h). A factor of 1/texWidth moves one texel,
     * which is about 0.00195 for a width of 512.
     */
    protected final static String matrixVertexShader =
            "attribute vec4 position;" +
            "attribute vec4 inputTextureCoordinate;" +
            "uniform float imageWidthFactor;" +
            "uniform float imageHeightFactor;" +
            "uniform mat4 uMVPMatrix;" +
            "varying vec2 textureCoordinate;" +
            "varying vec2 leftTextureCoordinate;" +
            "varying vec2 rightTextureCoordinate;" +
            "varying vec2 topTextureCoordinate;" +
            "varying vec2 topLeftTextureCoordinate;" +
            "varying vec2 topRightTextureCoordinate;" +
            "varying vec2 bottomTextureCoordinate;" +
            "varying vec2 bottomLeftTextureCoordinate;" +
            "varying vec2 bottomRightTextureCoordinate;" +
            "void main()" +
            "{" +
                "gl_Position = position * uMVPMatrix;" +
                "vec2 widthStep = vec2(imageWidthFactor, 0.0);" +
                "vec2 heightStep = vec2(0.0, imageHeightFactor);" +
                "vec2 widthHeightStep = vec2(imageWidthFactor, imageHeightFactor);" +
                "vec2 widthNegativeHeightStep = vec2(imageWidthFactor, -imageHeightFactor);" +
                "textureCoordinate = inputTextureCoordinate.xy;" +
                "leftTextureCoordinate = inputTextureCoordinate.xy - widthStep;" +
                "rightTextureCoordinate = inputTextureCoordinate.xy + widthStep;" +
                "topTextureCoordinate = inputTextureCoordinate.xy - heightStep;" +
                "topLeftTextureCoordinate = inputTextureCoordinate.xy - widthHeightStep;" +
                "topRightTextureCoordinate = inputTextureCoordinate.xy + widthNegativeHeightStep;" +
                "bottomTextureCoordinate = inputTextureCoordinate.xy + heightStep;" +
                "bottomLeftTextureCoordinate = inputTextureCoordinate.xy - widthNegativeHeightStep;" +
                "bottomRightTextureCoordinate = inputTextureCoordinate.xy + widthHeightStep;" +
            "}";

    /**
     * Only passes the context to PictureFilter.
     */
    public MatrixPictureFilter(Context context) {
        super(context);
    }
}
