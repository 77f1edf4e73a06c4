/*
 * Converts a picture to grayscale on the GPU. initialize builds a program from a pass-through
 * vertex shader and a fragment shader that replaces each pixel's colour with its weighted
 * luminance. applyFilter then binds the source texture, uploads the quad and the MVP matrix, and
 * draws once. The filter has no options: getFilterOptions returns null and setFilterOptions
 * ignores its input.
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

public class BlackAndWhiteFilter extends SimplePictureFilter implements IGLPictureFilter, IPicturesFilter
{
	private final static int FILTER_ID = 10001;
	private final static String FILTER_NAME = "grayscale";
	
	// GL-------------------------------------------------------------------------------------------
	private final static String bwShaderCode = 
			"precision mediump float;" + 
			"varying vec2 v_texCoord;" +
			"uniform sampler2D s_texture;" +
			"const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);" +
	 
			"void main() {" +
			    "lowp vec4 textureColor = texture2D(s_texture, v_texCoord);" +
			    "float luminance = dot(textureColor.rgb, W);" +
			    "gl_FragColor = vec4(vec3(luminance), textureColor.a);" +
			 "}";
	// ---------------------------------------------------------------------------------------------
	
	
	
	public BlackAndWhiteFilter(Context context) 
	{
		super(context);
	}
	
	
	
	@Override
	public void setFilterOptions(Pair<String, Object>[] options) 
	{
		
	}
	
	
	
	@Override
	public Drawable getButtonImage() 
	{
		return m_context.getResources().getDrawable(R.drawable.photoeditor_grayscale_filter_btn);
	}
	
	
	
	@Override
	public String getFilterName() 
	{
		return FILTER_NAME;
	}
	
	
	
	@Override
	public int getToolID() 
	{
		return FILTER_ID;
	}



	@Override
	public Pair<String, Object>[] getFilterOptions() 
	{
		return null;
	}
	
	
	
	@Override
	public void initialize()
	{
		// Passes texture coordinates through unchanged and places each vertex by multiplying the
		// position by uMVPMatrix, with the vector on the left.
		m_vertexShader 		= PictureFilter.loadShader(GLES20.GL_VERTEX_SHADER,
				"attribute vec2 a_texCoord;" +
				"uniform mat4 uMVPMatrix;" +
				"varying vec2 v_texCoord;" +
				"attribute vec4 vPosition;" +
				"void main() {" +
				    "gl_Position = vPosition * uMVPMatrix;" +
				    "v_texCoord = a_texCoord;" +
				"}");
		// The fragment stage dots RGB with the weights 0.2125, 0.7154 and 0.0721, which sum to
		// 1.0. White therefore stays white and pure red becomes gray 0.2125; alpha is kept.
		m_fragmentShader 	= PictureFilter.loadShader(GLES20.GL_FRAGMENT_SHADER, 	bwShaderCode);
		
		m_glProgram 		= GLES20.glCreateProgram();
		GLES20.glAttachShader(m_glProgram, m_vertexShader);
		GLES20.glAttachShader(m_glProgram, m_fragmentShader);
		GLES20.glLinkProgram(m_glProgram);
		// Marks the program as built, so the filter counts as initialized.
		m_isInit = true;
	}



	@Override
	public void applyFilter(IGLBasePictureFilter.FilterParams params) 
	{
		// The framebuffer made for the destination texture is deleted once the draw is done.
		int frameBuffers[] = createFrameBufer(params.texArray.get(params.destTexture));
    	GLES20.glUseProgram(m_glProgram);
        
		int pointerHandle = GLES20.glGetAttribLocation(m_glProgram, "vPosition");
        GLES20.glEnableVertexAttribArray(pointerHandle);
        // Three floats per vertex, so there are 12 bytes between vertices.
        GLES20.glVertexAttribPointer(pointerHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, params.canvasCoords);
        
        int textureHandle = GLES20.glGetUniformLocation(m_glProgram, "s_texture");
        int vTextureCoord = GLES20.glGetAttribLocation(m_glProgram, "a_texCoord");
       
        // Unit GL_TEXTURE0 + srcTexture and the sampler value must use the same index, or the
        // shader samples a different unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + params.srcTexture);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, params.texArray.get(params.srcTexture));
        GLES20.glUniform1i(textureHandle, params.srcTexture);

        GLES20.glEnableVertexAttribArray(vTextureCoord);
        GLES20.glVertexAttribPointer(vTextureCoord, 2, GLES20.GL_FLOAT, false, 0, params.texCoords);
        
        int mvpMatrixHandler = GLES20.glGetUniformLocation(m_glProgram, "uMVPMatrix");
        GLES20.glUniformMatrix4fv(mvpMatrixHandler, 1, false, params.mvpMatrix, 0);
        
        // Draws the four corner vertices as a strip of two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Restores attribute and program state for whatever draws next.
        GLES20.glDisableVertexAttribArray(vTextureCoord);
        GLES20.glDisableVertexAttribArray(pointerHandle);
        GLES20.glDeleteFramebuffers(1, frameBuffers, 0);
        GLES20.glUseProgram(0);
	}
}
