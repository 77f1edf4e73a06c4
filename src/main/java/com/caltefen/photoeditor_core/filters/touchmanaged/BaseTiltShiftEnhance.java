/*
 * Builds a nine-tap Gaussian blur as a GLSL program and draws one textured quad through it into
 * whatever target is currently bound. initialize compiles both shader strings with
 * PictureFilter.loadShader, links them into m_blurFilterProgram and sets m_isInit. makeBluredImage
 * must run after that, on the thread that owns the GL context. Each call samples along a single
 * line set by the two texel offsets, so blurring along both axes takes two calls.
 */
package com.caltefen.photoeditor_core.filters.touchmanaged;

import android.content.Context;
import android.opengl.GLES20;

import com.caltefen.photoeditor_core.filters.PictureFilter;

import java.nio.FloatBuffer;
import java.util.List;

public abstract class BaseTiltShiftEnhance extends TouchManagedEnhance implements ITouchManagedEnhance
{
    /**
     * For each vertex the shader precomputes nine sample coordinates at -4 to +4 steps of
     * singleStepOffset around the texture coordinate, so the fragment stage does no coordinate
     * math. The multiplier is i - (9-1)/2, which gives -4 for i = 0 and 4 for i = 8.
     * singleStepOffset is vec2(texelHeightOffset, texelWidthOffset) * blurSize, so its x part
     * comes from the height offset. With blurSize 2 and texelWidthOffset 1/512, the outermost tap
     * lands 8/512 away in y.
     */
    protected static final String blurVertexShader =
    
            "attribute vec4 position;" +
            "attribute vec4 inputTextureCoordinate;" +
            "uniform mat4 uMVPMatrix;" +
            
            "const lowp int GAUSSIAN_SAMPLES = 9;" +
            
            "uniform highp float texelWidthOffset;" +
            "uniform highp float texelHeightOffset;" +
            "uniform highp float blurSize;" +
            
            "varying highp vec2 textureCoordinate;" +
            "varying highp vec2 blurCoordinates[GAUSSIAN_SAMPLES];" +
            
            "void main()" +
            "{" +
            "gl_Position = position * uMVPMatrix;" +
            "textureCoordinate = inputTextureCoordinate.xy;" +
                
            "int multiplier = 0;" +
            "highp vec2 blurStep;" +
            "highp vec2 singleStepOffset = vec2(texelHeightOffset, texelWidthOffset) * blurSize;" +
            
            "for (lowp int i = 0; i < GAUSSIAN_SAMPLES; i++) " +
            "{" +
                "multiplier = (i - ((GAUSSIAN_SAMPLES - 1) / 2));" +
                "blurStep = float(multiplier) * singleStepOffset;" +
                "blurCoordinates[i] = inputTextureCoordinate.xy + blurStep;" +
            "}" +
            "}";

    /**
     * Sums the nine taps with symmetric weights peaking at 0.18 in the centre. They total 1.0
     * (2·(0.05+0.09+0.12+0.15) + 0.18 = 0.82 + 0.18), so overall brightness is kept. The array
     * size 9 must match the vertex stage's GAUSSIAN_SAMPLES, because varyings link by name and
     * type.
     */
    protected static final String blurFragmentShader =
                
            "uniform sampler2D inputImageTexture;" +
            
            "const lowp int GAUSSIAN_SAMPLES = 9;" +
            
            "varying highp vec2 textureCoordinate;" +
            "varying highp vec2 blurCoordinates[GAUSSIAN_SAMPLES];" +

            "void main()" +
            "{" +
            "lowp vec4 sum = vec4(0.0);" +
            
            "sum += texture2D(inputImageTexture, blurCoordinates[0]) * 0.05;" +
            "sum += texture2D(inputImageTexture, blurCoordinates[1]) * 0.09;" +
            "sum += texture2D(inputImageTexture, blurCoordinates[2]) * 0.12;" +
            "sum += texture2D(inputImageTexture, blurCoordinates[3]) * 0.15;" +
            "sum += texture2D(inputImageTexture, blurCoordinates[4]) * 0.18;" +
            "sum += texture2D(inputImageTexture, blurCoordinates[5]) * 0.15;" +
            "sum += texture2D(inputImageTexture, blurCoordinates[6]) * 0.12;" +
            "sum += texture2D(inputImageTexture, blurCoordinates[7]) * 0.09;" +
            "sum += texture2D(inputImageTexture, blurCoordinates[8]) * 0.05;" +
            
            "gl_FragColor = sum;" +
            "}";

    /**
     * Uniform names looked up in makeBluredImage; they must match the declarations in
     * blurVertexShader.
     */
    protected final String BLUR_PARAM_TEXEL_WIDTH_OFFSET = "texelWidthOffset";
    protected final String BLUR_PARAM_TEXEL_HEIGHT_OFFSET = "texelHeightOffset";
    protected final String BLUR_PARAM_BLUR_SIZE = "blurSize";
    /**
     * With this multiplier the nine taps land at -8, -6, …, +8 times the texel offset.
     */
    protected final float BLUR_PARAM_BLUR_SIZE_VALUE = 2.0f;
    
    /**
     * GL handle of the linked blur program; it is 0 until initialize runs.
     */
    protected int m_blurFilterProgram;
    
    public BaseTiltShiftEnhance(Context i_context)
    {
        super(i_context);
        
        m_blurFilterProgram = 0;
    }
    
    @Override
	public void initialize()
    {
        int blurFilterVertShader = PictureFilter.loadShader(GLES20.GL_VERTEX_SHADER, blurVertexShader);
        int blurFilterFragShader = PictureFilter.loadShader(GLES20.GL_FRAGMENT_SHADER, blurFragmentShader);

        m_blurFilterProgram = GLES20.glCreateProgram();      // create empty OpenGL ES Program
        GLES20.glAttachShader(m_blurFilterProgram, blurFilterVertShader); // add the vertex shader to program
        GLES20.glAttachShader(m_blurFilterProgram, blurFilterFragShader); // add the fragment shader to program
        GLES20.glLinkProgram(m_blurFilterProgram);                  // creates OpenGL ES program executables

        m_isInit = true;
    }
    
    /**
     * Draws one four-vertex triangle strip with the blur program. It samples
     * io_textures.get(i_slot) bound to texture unit i_slot, so the list index and the unit number
     * are the same value. i_picVBuf must hold four tightly packed xyz vertices and i_picTBuf four
     * uv pairs in the same strip order. Afterwards it disables both vertex arrays and leaves no
     * program in use.
     */
    protected void makeBluredImage(float[] i_viewPlaneMatrix, List<Integer> io_textures
                                    , int i_slot
                                    , FloatBuffer i_picVBuf
                                    , FloatBuffer i_picTBuf
                                    , float i_texelWidthOffset
                                    , float i_texelHeightOffset)
    {
        int mPositionHandle;

        GLES20.glUseProgram(m_blurFilterProgram);

        mPositionHandle = GLES20.glGetAttribLocation(m_blurFilterProgram, "position");

        // Enable a handle to the triangle vertices
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // Prepare the coordinate data: 3 floats per vertex
        GLES20.glVertexAttribPointer(
                                        mPositionHandle, 3,
                                        GLES20.GL_FLOAT, false,
                                        3 * 4, i_picVBuf); 

        int tex0Handle = GLES20.glGetUniformLocation(m_blurFilterProgram, "inputImageTexture");

        // get handle to vertex shader's inputTextureCoordinate member
        int mTexCoordHandle = GLES20.glGetAttribLocation(m_blurFilterProgram, "inputTextureCoordinate");

        // Set the active texture unit to the given slot.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0+i_slot);

        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, io_textures.get(i_slot));

        // Tell the texture uniform sampler to use this texture in the shader by binding to the given texture unit.
        GLES20.glUniform1i(tex0Handle, i_slot);

        GLES20.glEnableVertexAttribArray(mTexCoordHandle);
        GLES20.glVertexAttribPointer(mTexCoordHandle, 2,
                                        GLES20.GL_FLOAT, false,
                                        0, i_picTBuf);

        int mTexelWidthHandle = GLES20.glGetUniformLocation(m_blurFilterProgram, BLUR_PARAM_TEXEL_WIDTH_OFFSET);
        int mTexelHeightHandle = GLES20.glGetUniformLocation(m_blurFilterProgram, BLUR_PARAM_TEXEL_HEIGHT_OFFSET);
        int mBlurSizeHandle = GLES20.glGetUniformLocation(m_blurFilterProgram, BLUR_PARAM_BLUR_SIZE);

        // glUniform calls write to the program made current by glUseProgram, so these calls must
        // stay after it.
        GLES20.glUniform1f(mTexelWidthHandle, i_texelWidthOffset);
        GLES20.glUniform1f(mTexelHeightHandle, i_texelHeightOffset);
        GLES20.glUniform1f(mBlurSizeHandle, BLUR_PARAM_BLUR_SIZE_VALUE);

        int mMVPMatrixHandle = GLES20.glGetUniformLocation(m_blurFilterProgram, "uMVPMatrix");

         // Pass the projection and view transformation to the shader
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, i_viewPlaneMatrix, 0);

        // Draw the square
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // glFinish blocks until the GPU has completed the draw, so the blurred result is in place
        // before the method returns.
        GLES20.glFinish();

        GLES20.glDisableVertexAttribArray(mTexCoordHandle);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        
        // Unbinds the program so later GL code starts with no program bound.
        GLES20.glUseProgram(0);
    }
}
