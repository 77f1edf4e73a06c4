/*
 * Recolours the source texture toward sepia in one GPU pass by multiplying each pixel by a fixed
 * 4x4 colour matrix, then blending the result with the original by an intensity factor. initialize
 * links the pass-through vertex shader and the sepia fragment shader into m_glProgram and must run
 * first. applyFilter binds the source texture, uploads intensity and colorMatrix along with the
 * MVP matrix, and draws the canvas quad through a framebuffer created from the destination
 * texture's id.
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

public class SepiaFilter extends SimplePictureFilter 
        implements IPicturesFilter, IGLPictureFilter {

    private final String FILTER_NAME = "sepia";
    private final int FILTER_ID = 10002;
    /**
     * This array is uploaded with transpose false, so GL reads it column-major and each printed
     * row becomes a matrix column. Because the shader computes textureColor * colorMatrix, each
     * printed row holds the weights for one output channel. Mid-grey (0.5, 0.5, 0.5, 1) becomes
     * (0.6, 0.5, 0.4, 1), and white becomes (1.2, 1.0, 0.8, 1), where a normalized fixed-point
     * target clamps the red to 1.0. The last row passes alpha through unchanged, and the zeros in
     * the fourth column keep alpha out of the RGB results.
     */
    private final float[] colorMatrix = {
            0.3588f, 0.7044f, 0.1368f, 0.0f,
            0.2990f, 0.5870f, 0.1140f, 0.0f,
            0.2392f, 0.4696f, 0.0912f, 0.0f,
            0.0000f, 0.0000f, 0.0000f, 1.0f
    };

    /**
     * The output is intensity * sepia + (1 - intensity) * original, a linear blend. Intensity 1
     * gives pure sepia and 0 gives the unchanged pixel. At 0.5, a grey pixel's red channel of 0.5
     * would become 0.5 * 0.6 + 0.5 * 0.5 = 0.55.
     */
    private final String sepiaShaderCode =
        "varying highp vec2 v_texCoord;" +
        "uniform sampler2D s_texture;" +
        "uniform lowp mat4 colorMatrix;" +
        "uniform lowp float intensity;" +
        "void main(){" +
            "lowp vec4 textureColor = texture2D(s_texture, v_texCoord);" +
            "lowp vec4 outputColor = textureColor * colorMatrix;" +
            "gl_FragColor = (intensity * outputColor) + ((1.0 - intensity) * textureColor);"+
        '}';

    public SepiaFilter(Context context) {
        super(context);
    }

    @Override
    public void applyFilter(IGLBasePictureFilter.FilterParams p) {

        final int[] frameBuffers = this.createFrameBufer(p.texArray.get(p.destTexture));

        GLES20.glUseProgram(m_glProgram);

        int glAttribPosition = GLES20.glGetAttribLocation(m_glProgram, "vPosition");
        GLES20.glEnableVertexAttribArray(glAttribPosition);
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
        GLES20.glVertexAttribPointer(glTextureUV, 2, GLES20.GL_FLOAT, false, 0, p.texCoords);

        int glSepiaIntensityPosition = GLES20.glGetUniformLocation(m_glProgram, "intensity");
        // Fixed at 1, so the (1 - intensity) term in the shader is zero and only the matrix result
        // is drawn.
        GLES20.glUniform1f(glSepiaIntensityPosition, 1f);

        int glColorMatrixPosition = GLES20.glGetUniformLocation(m_glProgram, "colorMatrix");
        GLES20.glUniformMatrix4fv(glColorMatrixPosition, 1, false, this.colorMatrix, 0);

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
        return this.m_context.getResources().getDrawable(R.drawable.photoeditor_sepia_filter_btn2);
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
        return FILTER_ID;
    }

    @Override
    public void initialize() {
        // The position is multiplied as vPosition * uMVPMatrix, so the matrix acts as its
        // transpose would in the column-vector order uMVPMatrix * vPosition.
        m_vertexShader = PictureFilter.loadShader(GLES20.GL_VERTEX_SHADER,
                "attribute vec2 a_texCoord;" +
                "uniform mat4 uMVPMatrix;" +
                "varying vec2 v_texCoord;" +
                "attribute vec4 vPosition;" +
                "void main() {" +
                    "gl_Position = vPosition * uMVPMatrix;" +
                    "v_texCoord = a_texCoord;" +
                "}");
        m_fragmentShader = PictureFilter.loadShader(GLES20.GL_FRAGMENT_SHADER, this.sepiaShaderCode);
        m_glProgram = GLES20.glCreateProgram();

        GLES20.glAttachShader(m_glProgram, m_vertexShader);
        GLES20.glAttachShader(m_glProgram, m_fragmentShader);

        GLES20.glLinkProgram(m_glProgram);

        m_isInit = true;
    }
}
