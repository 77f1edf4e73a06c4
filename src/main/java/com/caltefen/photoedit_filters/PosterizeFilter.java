/*
 * Rounds each colour channel of the source texture to a few evenly spaced levels in one GPU pass.
 * initialize compiles the pass-through vertex shader and the posterize fragment shader into
 * m_glProgram and links them, and it must run before applyFilter, which uses that program.
 * applyFilter binds the source texture, feeds in the canvas quad and texture coordinates, sets the
 * level count and matrix, and draws through a framebuffer created from the destination texture's
 * id.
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
import com.caltefen.photoeditor_core.filters.SimplePictureFilter;
import com.caltefen.photoeditor_filters.R;

public class PosterizeFilter extends SimplePictureFilter
        implements IGLPictureFilter, IPicturesFilter {

    private final String FILTER_NAME = "posterize";
    private final int FILTER_ID = 10006;
    /**
     * Each channel, alpha included, becomes floor(c * colorLevels + 0.5) / colorLevels, which is c
     * rounded to the nearest multiple of 1/colorLevels. With 6 levels, a channel of 0.40 gives
     * floor(2.9) = 2, so 0.333. A channel of 1.0 gives floor(6.5) = 6 and stays 1.0. Every channel
     * therefore ends on one of seven values from 0 to 1.
     */
    private final String posterizeShaderCode =
            "precision mediump float;" +
            "varying vec2 v_texCoord;" +
            "uniform sampler2D s_texture;" +
            "uniform highp float colorLevels;" +
            "void main() {" +
                "highp vec4 textureColor = texture2D(s_texture, v_texCoord);" +
                "gl_FragColor = floor((textureColor * colorLevels) + vec4(0.5)) / colorLevels;" +
            '}';

    /**
     * Sent as the colorLevels uniform; it must stay non-zero, because the shader divides by it.
     */
    private final float COLOR_LEVELS = 6.0f;

    public PosterizeFilter(Context context) {
        super(context);
    }

    @Override
    public void applyFilter(IGLBasePictureFilter.FilterParams p) {

        final int[] frameBuffers = this.createFrameBufer(p.texArray.get(p.destTexture));

        // The program must be current before the glUniform calls below, because those calls apply
        // to whichever program is in use.
        GLES20.glUseProgram(m_glProgram);

        int glAttribPosition = GLES20.glGetAttribLocation(m_glProgram, "vPosition");
        GLES20.glEnableVertexAttribArray(glAttribPosition);
        // Three floats per vertex, packed with a 12-byte stride; GL fills the shader's vec4
        // vPosition with w = 1.0 by default.
        GLES20.glVertexAttribPointer(glAttribPosition, 3, GLES20.GL_FLOAT, false, 4 * 3,
                p.canvasCoords);

        int glTextureId = GLES20.glGetUniformLocation(m_glProgram, "s_texture");
        int glTextureUV = GLES20.glGetAttribLocation(m_glProgram, "a_texCoord");


        // Set the active texture unit to texture unit p.srcTexture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + p.srcTexture);

        // Bind the texture to this unit
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, p.texArray.get(p.srcTexture));

        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit p.srcTexture
        GLES20.glUniform1i(glTextureId, p.srcTexture);

        GLES20.glEnableVertexAttribArray(glTextureUV);
        // Stride 0 means the pairs are tightly packed; p.texCoords must supply one pair for each
        // of the four vertices drawn.
        GLES20.glVertexAttribPointer(glTextureUV, 2, GLES20.GL_FLOAT, false, 0, p.texCoords);

        final int glColorLevelsPosition = GLES20.glGetUniformLocation(m_glProgram, "colorLevels");
        GLES20.glUniform1f(glColorLevelsPosition, COLOR_LEVELS);

        final int uMatrixLocation = GLES20.glGetUniformLocation(m_glProgram, "uMVPMatrix");
        GLES20.glUniformMatrix4fv(uMatrixLocation, 1, false, p.mvpMatrix, 0);

        // Draw the square
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(glTextureUV);
        GLES20.glDisableVertexAttribArray(glAttribPosition);

        // Delete the frame buffer
        GLES20.glDeleteFramebuffers(1, frameBuffers, 0);

        GLES20.glUseProgram(0);
    }

    @Override
    public Drawable getButtonImage() {
        return this.m_context.getResources().getDrawable(R.drawable.photoeditor_posterize_filter_btn);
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
        return null;
    }

    @Override
    public int getToolID() {
        return this.FILTER_ID;
    }

    @Override
    public void initialize() {
        // The vertex shader computes vPosition * uMVPMatrix, so the matrix acts as its transpose
        // would in the column-vector order uMVPMatrix * vPosition.
        m_vertexShader = PictureFilter.loadShader(GLES20.GL_VERTEX_SHADER,
                "attribute vec2 a_texCoord;" +
                "uniform mat4 uMVPMatrix;" +
                "varying vec2 v_texCoord;" +
                "attribute vec4 vPosition;" +
                "void main() {" +
                    "gl_Position = vPosition * uMVPMatrix;" +
                    "v_texCoord = a_texCoord;" +
                "}");
        m_fragmentShader = PictureFilter.loadShader(GLES20.GL_FRAGMENT_SHADER, posterizeShaderCode);
        m_glProgram = GLES20.glCreateProgram();

        GLES20.glAttachShader(m_glProgram, m_vertexShader);
        GLES20.glAttachShader(m_glProgram, m_fragmentShader);

        GLES20.glLinkProgram(m_glProgram);

        m_isInit = true;
    }
}
