/*
 * Draws an edge map of the picture on the GPU: each pixel becomes the Sobel gradient magnitude of
 * the red channel around it, so edges are bright and flat areas are black. initialize must run
 * before applyFilter, because it compiles and links the base class's matrix vertex shader with
 * this file's fragment shader. applyFilter renders into the destination texture through a
 * temporary framebuffer, binding the source texture, vertex and texture coordinate arrays and
 * matrix uniforms, then drawing one quad. No options are supported.
 */
package com.caltefen.photoedit_filters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.util.Pair;

import com.caltefen.photoeditor_core.filters.IGLBasePictureFilter;
import com.caltefen.photoeditor_core.filters.IGLPictureFilter;
import com.caltefen.photoeditor_core.filters.IPicturesFilter;
import com.caltefen.photoeditor_core.filters.MatrixPictureFilter;
import com.caltefen.photoeditor_core.filters.PictureFilter;
import com.caltefen.photoeditor_filters.R;

/**
 * Detects the edges of the image
 */
public class SobelEdgeDetectionFilter extends MatrixPictureFilter implements IGLPictureFilter, IPicturesFilter
{
	private static final String FILTER_NAME = "sobel";
	private static final int FILTER_ID = 10005;
	
	/**
	 * h is the vertical Sobel sum (top row minus bottom row) and v the horizontal one (right minus
	 * left), each weighting the middle sample by 2. mag = length(h, v) is not rescaled. A flat
	 * area gives 0 (black). A vertical edge with a left column of 0 and middle and right columns
	 * of 1 gives v = 4 and mag = 4, which a normalized target clamps to white.
	 */
	private static final String sobelFragmentShader =
		"precision highp float;" +
		"varying vec2 textureCoordinate;" +
		"varying vec2 leftTextureCoordinate;" +
		"varying vec2 rightTextureCoordinate;" +
		"varying vec2 topTextureCoordinate;" +
		"varying vec2 topLeftTextureCoordinate;" +
		"varying vec2 topRightTextureCoordinate;" +
		"varying vec2 bottomTextureCoordinate;" +
		"varying vec2 bottomLeftTextureCoordinate;" +
		"varying vec2 bottomRightTextureCoordinate;" +
		"uniform sampler2D inputImageTexture;" +
		"void main()" + 
		"{" +
			"float i00   = texture2D(inputImageTexture, textureCoordinate).r;" +
			"float im1m1 = texture2D(inputImageTexture, bottomLeftTextureCoordinate).r;" +
			"float ip1p1 = texture2D(inputImageTexture, topRightTextureCoordinate).r;" +
			"float im1p1 = texture2D(inputImageTexture, topLeftTextureCoordinate).r;" +
			"float ip1m1 = texture2D(inputImageTexture, bottomRightTextureCoordinate).r;" +
			"float im10 = texture2D(inputImageTexture, leftTextureCoordinate).r;" +
			"float ip10 = texture2D(inputImageTexture, rightTextureCoordinate).r;" +
			"float i0m1 = texture2D(inputImageTexture, bottomTextureCoordinate).r;" +
			"float i0p1 = texture2D(inputImageTexture, topTextureCoordinate).r;" +
			"float h = -im1p1 - 2.0 * i0p1 - ip1p1 + im1m1 + 2.0 * i0m1 + ip1m1;" +
			"float v = -im1m1 - 2.0 * im10 - im1p1 + ip1m1 + 2.0 * ip10 + ip1p1;" +
			"float mag = length(vec2(h, v));" +
			"gl_FragColor = vec4(vec3(mag), 1.0);" +
		"}";
	
	public SobelEdgeDetectionFilter(Context context) {
		super(context);
	}
	
	@Override
	public String getFilterName() {
		return FILTER_NAME;
	}

	@Override
	public int getToolID() {
		return FILTER_ID;
	}

	@Override
	public void initialize() {
		// The vertex shader comes from the base class and must write the neighbour varyings that
		// the fragment shader reads.
		m_vertexShader = PictureFilter.loadShader(GLES20.GL_VERTEX_SHADER, matrixVertexShader);
		m_fragmentShader = PictureFilter.loadShader(GLES20.GL_FRAGMENT_SHADER, sobelFragmentShader);
	
		m_glProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(m_glProgram, m_vertexShader);
		GLES20.glAttachShader(m_glProgram, m_fragmentShader);
		GLES20.glLinkProgram(m_glProgram);
	    
		// applyFilter relies on this program having been linked here.
		m_isInit = true;
	}

	/**
	 * No options exist for this filter, so the input is ignored.
	 */
	@Override
	public void setFilterOptions(Pair<String, Object>[] options) {
	}
	
	@Override
	public Pair<String, Object>[] getFilterOptions() {
		// Callers get null, not an empty array.
		return null;
	}

	@Override
	public void applyFilter(IGLBasePictureFilter.FilterParams params) {
		// Destination texture becomes the render target via this framebuffer until the end of the
		// call.
		int frameBuffer[] = createFrameBufer(params.texArray.get(params.destTexture));
		
		GLES20.glUseProgram(m_glProgram);
		
		// Vertex positions of the canvas
		int canvCoordHandle = GLES20.glGetAttribLocation(m_glProgram, "position");
		GLES20.glEnableVertexAttribArray(canvCoordHandle);
		GLES20.glVertexAttribPointer(canvCoordHandle, 3, GLES20.GL_FLOAT, false, 12, params.canvasCoords);
		
		int iForeTexID = GLES20.glGetUniformLocation(m_glProgram, "inputImageTexture");
		int maTextureHandle = GLES20.glGetAttribLocation(m_glProgram, "inputTextureCoordinate");

		// The texture unit index equals params.srcTexture, and that same value is given to the
		// sampler uniform.
		GLES20.glActiveTexture( GLES20.GL_TEXTURE0  + params.srcTexture );
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, params.texArray.get(params.srcTexture));
		GLES20.glUniform1i(iForeTexID, params.srcTexture);
		GLES20.glEnableVertexAttribArray(maTextureHandle);
		GLES20.glVertexAttribPointer(maTextureHandle, 2, GLES20.GL_FLOAT, false, 0, params.texCoords);

		
		int widthFactorHandle = GLES20.glGetUniformLocation(m_glProgram, "imageWidthFactor");
		// Uniform locations that the program does not use come back as -1, and writes to them are
		// ignored by GL.
		GLES20.glUniform1f(widthFactorHandle, params.glWidth / params.texWidth);
		
		int heightFactorHandle = GLES20.glGetUniformLocation(m_glProgram, "imageHeightFactor");
		GLES20.glUniform1f(heightFactorHandle, params.glHeight / params.texHeight);
		
		int matMVP = GLES20.glGetUniformLocation(m_glProgram, "uMVPMatrix");
		// The MVP matrix is passed untransposed, as ES 2.0 requires.
		GLES20.glUniformMatrix4fv(matMVP, 1, false, params.mvpMatrix, 0);
		
        // A 4-vertex triangle strip covers the quad with two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		GLES20.glDisableVertexAttribArray(maTextureHandle);
		GLES20.glDisableVertexAttribArray(canvCoordHandle);
		// Removes the framebuffer object; the rendered texture stays.
		GLES20.glDeleteFramebuffers(1, frameBuffer, 0);

		GLES20.glUseProgram(0);
	}

	@Override
	public Drawable getButtonImage() {
		// Button image for this filter.
		return m_context.getResources().getDrawable(R.drawable.photoeditor_laplas_filter_btn);
	}
}
