/*
 * Turns the picture into a pencil-like sketch on the GPU by running an inverted Sobel edge
 * detector over the red channel of the source texture. initialize must run first: it builds the
 * shader program from the base class's matrix vertex shader and this file's fragment shader.
 * applyFilter then points a temporary framebuffer at the destination texture, binds the source
 * texture and per-draw uniforms, draws one full quad and releases the framebuffer. The filter has
 * no options, so the option getter and setter do no work.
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
 * Create sketch of the image
 */
public class SketchFilter extends MatrixPictureFilter implements IGLPictureFilter, IPicturesFilter
{
	/**
	 * Name and numeric ID are returned unchanged by getFilterName and getToolID.
	 */
	private static final String FILTER_NAME = "sketch";
	private static final int FILTER_ID = 10003;
	
	/**
	 * Reads the red channel of the eight neighbours around each pixel, takes the horizontal and
	 * vertical Sobel sums h and v, and writes 1 minus their length as grey. A flat area gives h =
	 * v = 0 and mag = 1 (white). A vertical edge with a left column of 0 and middle and right
	 * columns of 1 gives h = 0, v = 4 and mag = -3, which a normalized color target clamps to
	 * black.
	 */
	static private String sketchFrameShader =
		"precision mediump float;" +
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
		"{ " +
        		"float bottomLeftIntensity = texture2D(inputImageTexture, bottomLeftTextureCoordinate).r;" +
        		"float topRightIntensity = texture2D(inputImageTexture, topRightTextureCoordinate).r;" +
        		"float topLeftIntensity = texture2D(inputImageTexture, topLeftTextureCoordinate).r;" +
        		"float bottomRightIntensity = texture2D(inputImageTexture, bottomRightTextureCoordinate).r;" +
        		"float leftIntensity = texture2D(inputImageTexture, leftTextureCoordinate).r;" +
        		"float rightIntensity = texture2D(inputImageTexture, rightTextureCoordinate).r;" +
        		"float bottomIntensity = texture2D(inputImageTexture, bottomTextureCoordinate).r;" +
        		"float topIntensity = texture2D(inputImageTexture, topTextureCoordinate).r;" +
	        	"float h = -topLeftIntensity - 2.0 * topIntensity - topRightIntensity + bottomLeftIntensity + 2.0 * bottomIntensity + bottomRightIntensity;" +
	        	"float v = -bottomLeftIntensity - 2.0 * leftIntensity - topLeftIntensity + bottomRightIntensity + 2.0 * rightIntensity + topRightIntensity;" +
	        	"float mag = 1.0 - length(vec2(h, v));" +
	        	"gl_FragColor = vec4(vec3(mag), 1.0);" +
		"}";
		
	public SketchFilter(Context context) {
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
		// The neighbour varyings read by the fragment shader must be written under the same names
		// by the vertex stage, or the program will not link.
		m_vertexShader = PictureFilter.loadShader(GLES20.GL_VERTEX_SHADER, matrixVertexShader);
		m_fragmentShader = PictureFilter.loadShader(GLES20.GL_FRAGMENT_SHADER, sketchFrameShader);
	
		m_glProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(m_glProgram, m_vertexShader);
		GLES20.glAttachShader(m_glProgram, m_fragmentShader);
		GLES20.glLinkProgram(m_glProgram);
	    
		// Marks the program as built; applyFilter uses m_glProgram without building it itself.
		m_isInit = true;
	}

	/**
	 * The sketch has no tunable options, so any passed options are ignored.
	 */
	@Override
	public void setFilterOptions(Pair<String, Object>[] options) {
	}
	
	@Override
	public Pair<String, Object>[] getFilterOptions() {
		// Returns null rather than an empty array, so callers must check for null.
		return null;
	}

	@Override
	public void applyFilter(IGLBasePictureFilter.FilterParams params) {
		// Draws go to the destination texture through this framebuffer, which is deleted again at
		// the end of the call.
		int frameBuffer[] = createFrameBufer(params.texArray.get(params.destTexture));
		
		GLES20.glUseProgram(m_glProgram);
		
		// Vertex positions of the canvas
		int canvCoordHandle = GLES20.glGetAttribLocation(m_glProgram, "position");
		GLES20.glEnableVertexAttribArray(canvCoordHandle);
		// Three floats per vertex with a 12-byte stride, which is 3 floats of 4 bytes each.
		GLES20.glVertexAttribPointer(canvCoordHandle, 3, GLES20.GL_FLOAT, false, 12, params.canvasCoords);
		
		int iForeTexID = GLES20.glGetUniformLocation(m_glProgram, "inputImageTexture");
		int maTextureHandle = GLES20.glGetAttribLocation(m_glProgram, "inputTextureCoordinate");

		// The same index selects the texture unit and is written to the sampler uniform below, so
		// the two must stay in step.
		GLES20.glActiveTexture( GLES20.GL_TEXTURE0  + params.srcTexture );
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, params.texArray.get(params.srcTexture));
		GLES20.glUniform1i(iForeTexID, params.srcTexture);
		GLES20.glEnableVertexAttribArray(maTextureHandle);
		// Two floats per texture coordinate; a stride of 0 means tightly packed.
		GLES20.glVertexAttribPointer(maTextureHandle, 2, GLES20.GL_FLOAT, false, 0, params.texCoords);

		
		int widthFactorHandle = GLES20.glGetUniformLocation(m_glProgram, "imageWidthFactor");
		// If a uniform is not active in the linked program its location is -1, and GL ignores the
		// glUniform call.
		GLES20.glUniform1f(widthFactorHandle, params.glWidth / params.texWidth);
		
		int heightFactorHandle = GLES20.glGetUniformLocation(m_glProgram, "imageHeightFactor");
		GLES20.glUniform1f(heightFactorHandle, params.glHeight / params.texHeight);
		
		int matMVP = GLES20.glGetUniformLocation(m_glProgram, "uMVPMatrix");
		GLES20.glUniformMatrix4fv(matMVP, 1, false, params.mvpMatrix, 0);
		
        // Four vertices as a triangle strip make two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		GLES20.glDisableVertexAttribArray(maTextureHandle);
		GLES20.glDisableVertexAttribArray(canvCoordHandle);
		// Only the framebuffer object is deleted; the destination texture keeps the rendered
		// result.
		GLES20.glDeleteFramebuffers(1, frameBuffer, 0);

		GLES20.glUseProgram(0);
	}

	@Override
	public Drawable getButtonImage() {
		// Loads the drawable used as this filter's button image.
		Drawable Drawable = m_context.getResources().getDrawable(R.drawable.photoeditor_sketch_filter_btn);
		return Drawable;
	}
}
