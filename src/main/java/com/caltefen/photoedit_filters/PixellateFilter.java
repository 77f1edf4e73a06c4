/*
 * Renders a pixelated copy of the source texture on the GPU. The fragment shader snaps each
 * texture coordinate down to the corner of a square cell and samples only there, so every cell
 * takes one colour. initialize() links a pass-through vertex shader with that fragment shader and
 * keeps both shader handles in fields. applyFilter() binds the source texture, picks the cell size
 * from the drawing width and texture width, and draws one quad. The filter has no options.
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

public class PixellateFilter extends SimplePictureFilter implements IGLPictureFilter, IPicturesFilter {

	private final String FILTER_NAME = "pixelize";
	private final int FILTER_ID = 10007;
	/**
	 * Smallest cell size in texture coordinates, giving at most 100 cells across and 100 down.
	 */
	private final float FRAC_WIDTH_OF_PIXEL = 0.01f;
	/**
	 * samplePos = v_texCoord - mod(v_texCoord, d) rounds each coordinate down to a multiple of d;
	 * with d = 0.01, a coordinate of 0.237 samples at 0.23. The same d applies to both axes, so
	 * cells are square in texture space, not necessarily in screen pixels.
	 */
	private final String pixelizeShaderCode =
		    "precision mediump float;" +
		      
		   "varying vec2 v_texCoord;" +
		   "uniform sampler2D s_texture;" +
		      
		   "uniform highp float fractionalWidthOfPixel;" +
		   
		   "void main() {" +
		   "highp vec2 sampleDivisor = vec2(fractionalWidthOfPixel);" +
		   "highp vec2 samplePos = v_texCoord - mod(v_texCoord, sampleDivisor);" +
		   "gl_FragColor = texture2D(s_texture, samplePos );" +
		   "}";

	public PixellateFilter(Context _context) {
		super(_context);
	}

	@Override
	public void initialize() {

		m_vertexShader = PictureFilter.loadShader(GLES20.GL_VERTEX_SHADER,
				"attribute vec2 a_texCoord;uniform mat4 uMVPMatrix;varying vec2 v_texCoord;attribute vec4 vPosition;void main() {gl_Position = vPosition * uMVPMatrix;v_texCoord = a_texCoord;}");
		m_fragmentShader = PictureFilter.loadShader(GLES20.GL_FRAGMENT_SHADER, pixelizeShaderCode);
		
		m_glProgram = GLES20.glCreateProgram();
		
		GLES20.glAttachShader(m_glProgram, m_vertexShader);
		GLES20.glAttachShader(m_glProgram, m_fragmentShader);
		
		GLES20.glLinkProgram(m_glProgram);
		
		m_isInit = true;
	}

	@Override
	public String getFilterName() {
		return FILTER_NAME;
	}

	@Override
	public Drawable getButtonImage() {
		return m_context.getResources().getDrawable(R.drawable.photoeditor_pixelize_filter_btn);
	}

	@Override
	public Pair<String, Object>[] getFilterOptions() {
		return null;
	}

	@Override
	public void setFilterOptions(Pair<String, Object>[] _args) {}

	@Override
	public int getToolID() {
		return FILTER_ID;
	}

	@Override
	public void applyFilter(IGLBasePictureFilter.FilterParams _params) {

		// A framebuffer is created from the destination texture's GL ID before drawing and deleted
		// at the end of this call.
		int[] frameBuffer = createFrameBufer(_params.texArray.get(_params.destTexture));
		
		GLES20.glUseProgram(m_glProgram);
				
		int vPomoGL = GLES20.glGetAttribLocation(m_glProgram, "vPosition");

		GLES20.glEnableVertexAttribArray(vPomoGL);
		GLES20.glVertexAttribPointer(vPomoGL, 3, GLES20.GL_FLOAT, false, 4 * 3, _params.canvasCoords);

		int mTextureUniformHandle = GLES20.glGetUniformLocation(m_glProgram, "s_texture");
		int mTextureCoodinateHandle = GLES20.glGetAttribLocation(m_glProgram, "a_texCoord");
		
		// srcTexture is both the texArray index and the texture unit, and the sampler uniform gets
		// the same number so the shader reads the bound texture.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + _params.srcTexture);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _params.texArray.get(_params.srcTexture));
		GLES20.glUniform1i(mTextureUniformHandle, _params.srcTexture);
		
		GLES20.glEnableVertexAttribArray(mTextureCoodinateHandle);
		GLES20.glVertexAttribPointer(mTextureCoodinateHandle, 2, GLES20.GL_FLOAT, false, 4 * 0, _params.texCoords);

		final float graphicsWidth = _params.glWidth;
		final float factorToDivideCanvasPropotionalTo = _params.texWidth;
		// The cell size ends up as the larger of 0.01 and glWidth / texWidth. For example, glWidth
		// 1080 over texWidth 4000 gives 0.27, about four cells across, while 20 over 4000 gives
		// 0.005, which is replaced by 0.01.
		final float canvasFractionalPropotion = graphicsWidth / factorToDivideCanvasPropotionalTo;
		float fractionWidth;

		// The negated test also sends NaN, from both widths being 0, to 0.01. A texWidth of 0 with
		// a positive glWidth gives infinity, and that value is used as it is.
		if (!(FRAC_WIDTH_OF_PIXEL < canvasFractionalPropotion)) {
			fractionWidth = FRAC_WIDTH_OF_PIXEL;
		}
		else {
			fractionWidth = canvasFractionalPropotion;
		}


		GLES20.glUniform1f(GLES20.glGetUniformLocation(m_glProgram, "fractionalWidthOfPixel"), fractionWidth);

		int mMVPMatrixHandle = GLES20.glGetUniformLocation(m_glProgram, "uMVPMatrix");
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, _params.mvpMatrix, 0);
		
		// Four vertices as a triangle strip cover the quad with two triangles.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		
		// Attribute arrays are disabled and the program unbound, so nothing stays enabled for the
		// next filter's draw.
		GLES20.glDisableVertexAttribArray(mTextureCoodinateHandle);
		GLES20.glDisableVertexAttribArray(vPomoGL);
		
		GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
		GLES20.glUseProgram(0);
	}
}
