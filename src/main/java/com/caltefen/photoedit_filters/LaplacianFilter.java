/*
 * Runs a Laplacian edge filter on the GPU: each output pixel is the sum of its four direct
 * neighbours minus four times itself, so flat areas come out black and edges stand out.
 * initialize() links a pass-through vertex shader with the laplacian fragment shader into one
 * program, and it must run before applyFilter(). applyFilter() binds the source texture, passes
 * the texture size in pixels as uniforms and draws a single quad. The name, tool ID and button
 * image identify the filter to the collection, and it has no options.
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

public class LaplacianFilter extends SimplePictureFilter implements IGLPictureFilter, IPicturesFilter  {

	private static final String FILTER_NAME = "laplacian";
	private static final int FILTER_ID = 10999;
	
	private final float WIDTH_PARAM_VALUE = 0.005f;
	private final float HEIGHT_PARAM_VALUE = 0.003f;
	
	/**
	 * step_w and step_h are one texel in texture coordinates, and offset[] lists the 3x3
	 * neighbourhood row by row. kernel[] weights the four edge neighbours by 1, the centre by -4
	 * and the corners by 0. The weights sum to zero, so a uniform colour c gives 4c - 4c = 0 in
	 * RGB. Because sum starts with alpha 1.0, a uniform alpha of 1 stays at 1.0.
	 */
	private static final String laplacianShaderCode =
	        "precision mediump float;" +
	        "float kernel[9];" +
	        "varying vec2 v_texCoord;" +
	        "uniform sampler2D s_texture;" +
	        "uniform float width;" +
	        "uniform float height;" +
	        "float step_w = 1.0/width;" +
	        "float step_h = 1.0/height;" +
	        "vec2 offset[9];" +
	        
	        "void main()" +
	        "{" +
	            "int i = 0;" +
	            "vec4 sum = vec4(0.0, 0.0, 0.0, 1.0);" +
	        
	            "offset[0] = vec2(-step_w, -step_h);" +
	            "offset[1] = vec2(0.0, -step_h);" +
	            "offset[2] = vec2(step_w, -step_h);" +
	            
	            "offset[3] = vec2(-step_w, 0.0);"+
	            "offset[4] = vec2(0.0, 0.0);" +
	            "offset[5] = vec2(step_w, 0.0);" +
	            
	            "offset[6] = vec2(-step_w, step_h);" +
	            "offset[7] = vec2(0.0, step_h);" +
	            "offset[8] = vec2(step_w, step_h);" +
	        
	            "kernel[0] = 0.0; \tkernel[1] = 1.0;\tkernel[2] = 0.0;" +
	            "kernel[3] = 1.0;\t\tkernel[4] = -4.0;\tkernel[5] = 1.0;" +
	            "kernel[6] = 0.0;   \tkernel[7] = 1.0;\tkernel[8] = 0.0;" +
	            
	            "for( i=0; i<9; i++ )" +
	            "{" +
	                "vec4 tmp = texture2D(s_texture, v_texCoord.st + offset[i]);" +
	                "sum += tmp * kernel[i];" +
	            "}" +
	            
	            "gl_FragColor = sum;" +
	        
	        "}";
	
	private static final String BlurShaderCode =
			"precision mediump float;" +
			"varying vec2 v_texCoord;" +
			"uniform sampler2D s_texture;" +
			"void main()" +
			"{" +
			"vec4 sample[25];" +
			"for (int i = 0; i < 25; i++)" +
			"{" +
			"sample[i] = texture(quadTexture, vTex + tcOffset[i]);" +
			"}" +
			"gl_FragColor = ((1.0  * (sample[0] + sample[4]  + sample[20] + sample[24])) +" +
			"(4.0  * (sample[1] + sample[3]  + sample[5]  + sample[9] + sample[15] + sample[19] + sample[21] + sample[23])) +" +
			"(7.0  * (sample[2] + sample[10] + sample[14] + sample[22])) +" +
			"(16.0 * (sample[6] + sample[8]  + sample[16] + sample[18])) +" +
			"(26.0 * (sample[7] + sample[11] + sample[13] + sample[17])) +" +
			"(41.0 * sample[12])) / 273.0;";
	
	public LaplacianFilter(Context _context) {
		super(_context);
	}

	@Override
	public void initialize() {
	
		// The vertex shader passes a_texCoord through unchanged and places vPosition with
		// uMVPMatrix; applyFilter looks up these same attribute and uniform names by string.
		final int vertexShader = PictureFilter.loadShader(GLES20.GL_VERTEX_SHADER,
				"attribute vec2 a_texCoord;uniform mat4 uMVPMatrix;varying vec2 v_texCoord;attribute vec4 vPosition;void main() {gl_Position = vPosition * uMVPMatrix;v_texCoord = a_texCoord;}");
		final int fragmentShader = PictureFilter.loadShader(GLES20.GL_FRAGMENT_SHADER, laplacianShaderCode);
				
		m_glProgram = GLES20.glCreateProgram();
		
		GLES20.glAttachShader(m_glProgram, vertexShader);
		GLES20.glAttachShader(m_glProgram, fragmentShader);
		
		GLES20.glLinkProgram(m_glProgram);
		
		m_isInit = true;
	}

	@Override
	public String getFilterName() {
		return FILTER_NAME;
	}

	@Override
	public Drawable getButtonImage() {
		return m_context.getResources().getDrawable(R.drawable.photoeditor_laplas_filter_btn);
	}

	/**
	 * No adjustable options: this returns null, and setFilterOptions ignores whatever it is given.
	 */
	@Override
	public Pair<String, Object>[] getFilterOptions() {
		return null;
	}

	@Override
	public void setFilterOptions(Pair<String, Object>[] _args) {
	}
	
	@Override
	public int getToolID() {
		return FILTER_ID;
	}

	@Override
	public void applyFilter(IGLBasePictureFilter.FilterParams _params) {
		// A framebuffer is created from the destination texture's GL ID before drawing and deleted
		// after the draw, so each call makes its own.
		int[] frameBuffer = createFrameBufer(_params.texArray.get(_params.destTexture));
		GLES20.glUseProgram(m_glProgram);
		
		int vPomoGL = GLES20.glGetAttribLocation(m_glProgram, "vPosition");
		GLES20.glEnableVertexAttribArray(vPomoGL);
		// Canvas vertices are read as three floats each, 12 bytes apart.
		GLES20.glVertexAttribPointer(vPomoGL, 3, GLES20.GL_FLOAT, false, 4 * 3, _params.canvasCoords);
		
		int texId = GLES20.glGetUniformLocation(m_glProgram, "s_texture");
		int attrTexId = GLES20.glGetAttribLocation(m_glProgram, "a_texCoord");
		
		// srcTexture is both the index into texArray and the texture unit number. The sampler
		// uniform is set to that same number, so the shader reads from the unit just bound.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + _params.srcTexture);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _params.texArray.get(_params.srcTexture));
		GLES20.glUniform1i(texId, _params.srcTexture);
		
		int textWidth = GLES20.glGetUniformLocation(m_glProgram, "width");
		// The shader inverts this value, so its horizontal step becomes 1 / texWidth. A texture
		// 600 pixels wide sends 600.
		GLES20.glUniform1f(textWidth, (float) _params.texWidth);
		
		int textHeight = GLES20.glGetUniformLocation(m_glProgram, "height");
		// Likewise for height: step_h becomes 1 / texHeight.
		GLES20.glUniform1f(textHeight, (float) _params.texHeight);
		
		GLES20.glEnableVertexAttribArray(attrTexId);
		// Stride 0 means the two-float texture coordinates are packed back to back.
		GLES20.glVertexAttribPointer(attrTexId, 2, GLES20.GL_FLOAT, false, 4 * 0, _params.texCoords);
		
		int mMVPMatrixHandle = GLES20.glGetUniformLocation(m_glProgram, "uMVPMatrix");
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, _params.mvpMatrix, 0);
		
		// Four vertices as a triangle strip cover the quad with two triangles.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		
		// Attribute arrays are disabled and the program unbound, so nothing stays enabled for the
		// next filter's draw.
		GLES20.glDisableVertexAttribArray(attrTexId);
		GLES20.glDisableVertexAttribArray(vPomoGL);
		
		GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
		GLES20.glUseProgram(0);
	}
	
}
