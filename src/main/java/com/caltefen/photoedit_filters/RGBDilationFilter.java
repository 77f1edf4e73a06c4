/*
 * Takes the per-channel maximum (a dilation) over a straight line of nine texture samples, so
 * bright values spread along the sampling direction. initialize compiles the two shader strings
 * below into m_glProgram and links them. applyFilter needs that program: it draws the canvas quad
 * into a framebuffer created from the destination texture's id, sampling the source texture bound
 * to unit p.srcTexture. The vertex shader works out the nine sample coordinates once per vertex,
 * and the fragment shader reads them as interpolated varyings.
 */
package com.caltefen.photoedit_filters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.util.Pair;

import com.caltefen.photoeditor_core.filters.IGLBasePictureFilter;
import com.caltefen.photoeditor_core.filters.IGLPictureFilter;
import com.caltefen.photoeditor_core.filters.IPicturesFilter;
import com.caltefen.photoeditor_core.filters.PictureFilter;
import com.caltefen.photoeditor_filters.R;

public class RGBDilationFilter extends PictureFilter 
        implements IGLPictureFilter, IPicturesFilter {

    private final String FILTER_NAME = "dilate";
    private final int FILTER_ID = 10008;
    /**
     * For each vertex, builds nine coordinates: the input coordinate, plus 1 to 4 steps of offset
     * = (texelWidthOffset, texelHeightOffset) in each direction. With offset (1/512, 0) and x =
     * 0.5, the samples lie at x = 0.5 ± k/512 for k = 0..4. Because the shifts are linear,
     * interpolating them across the quad gives the same values the fragment shader would compute
     * itself. Unlike PosterizeFilter and SepiaFilter, this shader multiplies the position as
     * uMVPMatrix * position.
     */
    private final String dilateVertexShader =
        "attribute vec4 position;" +
        "attribute vec2 inputTextureCoordinate;" +
        "uniform mat4 uMVPMatrix;" +
        "uniform float texelWidthOffset;" +
        "uniform float texelHeightOffset;" +
        "varying vec2 centerTextureCoordinate;" +
        "varying vec2 oneStepPositiveTextureCoordinate;" +
        "varying vec2 oneStepNegativeTextureCoordinate;" +
        "varying vec2 twoStepsPositiveTextureCoordinate;" +
        "varying vec2 twoStepsNegativeTextureCoordinate;" +
        "varying vec2 threeStepsPositiveTextureCoordinate;" +
        "varying vec2 threeStepsNegativeTextureCoordinate;" +
        "varying vec2 fourStepsPositiveTextureCoordinate;" +
        "varying vec2 fourStepsNegativeTextureCoordinate;" +
        "void main() {" +
            "gl_Position = uMVPMatrix * position;" +
            "vec2 offset = vec2(texelWidthOffset, texelHeightOffset);" +
            "centerTextureCoordinate = inputTextureCoordinate;" +
            "oneStepNegativeTextureCoordinate = inputTextureCoordinate - offset;" +
            "oneStepPositiveTextureCoordinate = inputTextureCoordinate + offset;" +
            "twoStepsNegativeTextureCoordinate = inputTextureCoordinate - (offset * 2.0);" +
            "twoStepsPositiveTextureCoordinate = inputTextureCoordinate + (offset * 2.0);" +
            "threeStepsNegativeTextureCoordinate = inputTextureCoordinate - (offset * 3.0);" +
            "threeStepsPositiveTextureCoordinate = inputTextureCoordinate + (offset * 3.0);" +
            "fourStepsNegativeTextureCoordinate = inputTextureCoordinate - (offset * 4.0);" +
            "fourStepsPositiveTextureCoordinate = inputTextureCoordinate + (offset * 4.0);" +
        "}";
    /**
     * Each output channel is the largest value of that channel among the nine samples, and each
     * channel is taken on its own, so alpha is dilated too and one pixel can mix channels from
     * different neighbours. If only the sample two steps right has red 1.0 and only the one three
     * steps left has green 1.0, the centre pixel comes out with both red and green at 1.0. What
     * samples past the edge return depends on the source texture's wrap mode.
     */
    private final String dilateFragmentShader =
        "precision highp float;" +
        "varying vec2 centerTextureCoordinate;" +
        "varying vec2 oneStepPositiveTextureCoordinate;" +
        "varying vec2 oneStepNegativeTextureCoordinate;" +
        "varying vec2 twoStepsPositiveTextureCoordinate;" +
        "varying vec2 twoStepsNegativeTextureCoordinate;" +
        "varying vec2 threeStepsPositiveTextureCoordinate;" +
        "varying vec2 threeStepsNegativeTextureCoordinate;" +
        "varying vec2 fourStepsPositiveTextureCoordinate;" +
        "varying vec2 fourStepsNegativeTextureCoordinate;" +
        "uniform sampler2D inputImageTexture;" +
        "void main() {" +
            "lowp vec4 centerIntensity = texture2D(inputImageTexture, centerTextureCoordinate);" +
            "lowp vec4 oneStepPositiveIntensity = texture2D(inputImageTexture, oneStepPositiveTextureCoordinate);" +
            "lowp vec4 oneStepNegativeIntensity = texture2D(inputImageTexture, oneStepNegativeTextureCoordinate);" +
            "lowp vec4 twoStepsPositiveIntensity = texture2D(inputImageTexture, twoStepsPositiveTextureCoordinate);" +
            "lowp vec4 twoStepsNegativeIntensity = texture2D(inputImageTexture, twoStepsNegativeTextureCoordinate);" +
            "lowp vec4 threeStepsPositiveIntensity = texture2D(inputImageTexture, threeStepsPositiveTextureCoordinate);" +
            "lowp vec4 threeStepsNegativeIntensity = texture2D(inputImageTexture, threeStepsNegativeTextureCoordinate);" +
            "lowp vec4 fourStepsPositiveIntensity = texture2D(inputImageTexture, fourStepsPositiveTextureCoordinate);" +
            "lowp vec4 fourStepsNegativeIntensity = texture2D(inputImageTexture, fourStepsNegativeTextureCoordinate);" +
            "lowp vec4 maxValue = max(centerIntensity, oneStepPositiveIntensity);" +
            "maxValue = max(maxValue, oneStepNegativeIntensity);" +
            "maxValue = max(maxValue, twoStepsPositiveIntensity);" +
            "maxValue = max(maxValue, twoStepsNegativeIntensity);" +
            "maxValue = max(maxValue, threeStepsPositiveIntensity);" +
            "maxValue = max(maxValue, threeStepsNegativeIntensity);" +
            "maxValue = max(maxValue, fourStepsPositiveIntensity);" +
            "gl_FragColor = max(maxValue, fourStepsNegativeIntensity);" +
        '}';
    
    public RGBDilationFilter(Context context) {
        super(context);
    }

    /**
     * The attribute and uniform names below must match the shader strings exactly: a wrong uniform
     * name gives location -1, which glUniform calls silently ignore, and a wrong attribute name
     * makes the pointer setup fail with a GL error.
     */
    @Override
    public void applyFilter(IGLBasePictureFilter.FilterParams p) {

        // Create a framebuffer object to render to
        int frameBuffers[] = this.createFrameBufer(p.texArray.get(p.destTexture));

        // Use our specific shader
        GLES20.glUseProgram(m_glProgram);

        int glAttribPosition = GLES20.glGetAttribLocation(m_glProgram, "position");
        GLES20.glEnableVertexAttribArray(glAttribPosition);
        // Three floats per vertex with a 12-byte stride; GL fills the shader's vec4 position with
        // w = 1.0 by default.
        GLES20.glVertexAttribPointer(glAttribPosition, 3, GLES20.GL_FLOAT, false, 4 * 3,
                                     p.canvasCoords);
        
        int glTextureId = GLES20.glGetUniformLocation(m_glProgram, "inputImageTexture");
        int glTextureUV = GLES20.glGetAttribLocation(m_glProgram, "inputTextureCoordinate");

        // Set the active texture unit to texture unit p.srcTexture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + p.srcTexture);

        // Bind the texture to this unit
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, p.texArray.get(p.srcTexture));

        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit p.srcTexture
        GLES20.glUniform1i(glTextureId, p.srcTexture);

        GLES20.glEnableVertexAttribArray(glTextureUV);
        // Tightly packed pairs (stride 0), one for each vertex of the four-vertex strip.
        GLES20.glVertexAttribPointer(glTextureUV, 2, GLES20.GL_FLOAT, false, 0, p.texCoords);

        // One texel apart along the horizontal axis; texelHeightOffset keeps its linked value, 0.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(m_glProgram, "texelWidthOffset"), p.glWidth / p.texWidth);

        final int uMatrixLocation = GLES20.glGetUniformLocation(m_glProgram, "uMVPMatrix");
        GLES20.glUniformMatrix4fv(uMatrixLocation, 1, false, p.mvpMatrix, 0);
        
        // Draw the square
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Both arrays are disabled after the draw, so a later draw that uses other attribute
        // indices does not read these buffers.
        GLES20.glDisableVertexAttribArray(glTextureUV);
        GLES20.glDisableVertexAttribArray(glAttribPosition);

        // Delete the frame buffer
        GLES20.glDeleteFramebuffers(1, frameBuffers, 0);

        GLES20.glUseProgram(0);
    }

    @Override
    public Drawable getButtonImage() {
        return this.m_context.getResources().getDrawable(R.drawable.photoeditor_dilate_filter_btn);
    }

    @Override
    public String getFilterName() {
        return FILTER_NAME;
    }

    @Override
    public void setFilterOptions(Pair<String, Object>[] options) {
        // Not needed
    }

    @Override
    public Pair<String, Object>[] getFilterOptions() {
        // The filter has no options, so this returns null rather than an empty array; callers must
        // handle null.
        return null;
    }

    @Override
    public int getToolID() {
        return this.FILTER_ID;
    }

    @Override
    public void initialize() {

        // Both stages must compile and link before applyFilter looks up locations in m_glProgram;
        // applyFilter fetches those locations by name on every call rather than caching them.
        m_vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, this.dilateVertexShader);
        m_fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, this.dilateFragmentShader);
        m_glProgram = GLES20.glCreateProgram();

        GLES20.glAttachShader(m_glProgram, m_vertexShader);
        GLES20.glAttachShader(m_glProgram, m_fragmentShader);

        GLES20.glLinkProgram(m_glProgram);
        
        m_isInit = true;
    }
}
