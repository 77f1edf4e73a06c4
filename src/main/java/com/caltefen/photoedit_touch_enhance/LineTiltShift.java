/*
 * Renders a linear tilt-shift effect in OpenGL ES 2.0, keeping a rotated straight band of the
 * picture sharp and blurring the rest. initialize() compiles two programs. The preview program
 * fades everything outside the band toward white. The merge program blends the source with a
 * blurred copy. applyFilter() picks one of them through isSelectionMode(). Band position, angle
 * and width come from the touch-managed base class and are stored in m_transformMatrix and
 * m_height, which setFilterOptions() and getFilterOptions() convert to and from the "x", "y",
 * "angle" and "h" options. applyFilter() builds the matrix on its first call after initialize()
 * and rebuilds it on every preview frame.
 */
package com.caltefen.photoedit_touch_enhance;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Pair;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.caltefen.photoeditor_core.filters.IGLBasePictureFilter;
import com.caltefen.photoeditor_core.filters.PictureFilter;
import com.caltefen.photoeditor_core.filters.touchmanaged.BaseTiltShiftEnhance;
import com.caltefen.photoeditor_core.filters.touchmanaged.ITouchManagedEnhance;
import com.caltefen.photoeditor_filters.R;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class LineTiltShift extends BaseTiltShiftEnhance implements ITouchManagedEnhance {

	private static final String SERV_PARAM_GRADIENT = "gradient";
	private static final String SERV_PARAM_H = "h";
	private static final String SERV_PARAM_ANGLE = "angle";
	private static final String SERV_PARAM_Y = "y";
	private static final String SERV_PARAM_X = "x";
	private static final int FILTER_ID = 11004;
	protected static final String FILTER_NAME = "tiltline";
	
	/**
	 * The vertex shader computes position * uMVPMatrix, treating the position as a row vector, so
	 * the MVP matrix acts transposed compared with a matrix * vector product.
	 */
	protected static final String tiltShiftVertexShader =
			"attribute vec4 position;" +
			"attribute vec4 inputTextureCoordinate;" +
			"attribute vec4 inputTextureCoordinate2;" +
			"uniform mat4 uMVPMatrix;" +
			"varying highp vec2 textureCoordinate;" +
			"void main()" +
			"{" +
			"gl_Position = position * uMVPMatrix;" +
			"textureCoordinate = inputTextureCoordinate.xy;" +
			"}";
	
	/**
	 * The merge shader blends sharp and blurred pixels by the band-local y of each pixel. With
	 * focusWidth 0.2, |y| up to 0.1 stays fully sharp. At y = 0.15, smoothstep(0.1, 0.2, 0.15)
	 * gives 0.5, a half blend. From |y| = 0.2 on, the pixel is fully blurred. Both textures are
	 * sampled at the same textureCoordinate.
	 */
	protected static final String tiltShiftFragmentShader = 
			"varying highp vec2 textureCoordinate;" + 
			"varying highp vec2 textureCoordinate2;" +
			"uniform sampler2D inputImageTexture;" + 
			"uniform sampler2D inputImageTexture2;" +
			"uniform highp float focusWidth;" +
			"uniform highp mat4 transformMatrix;" +
			"void main()" + 
			"{" +
			"lowp vec4 sharpImageColor = texture2D(inputImageTexture, textureCoordinate);" + 
			"lowp vec4 blurredImageColor = texture2D(inputImageTexture2, textureCoordinate);" +
			"highp vec4 transformedCoordinate =  transformMatrix*vec4(textureCoordinate.x, textureCoordinate.y, 1.0, 1.0);" +
			"highp float top = -focusWidth*0.5;" +
			"highp float bottom = focusWidth*0.5;" +
			"highp float topFall = 2.0*top;" +
			"highp float bottomFall = 2.0*bottom;" +
			"lowp float blurIntensity = 1.0 - smoothstep(topFall, top, transformedCoordinate.y);" +
			"blurIntensity+= smoothstep(bottom, bottomFall, transformedCoordinate.y);" +
			"gl_FragColor = mix(sharpImageColor, blurredImageColor, blurIntensity);" + 
			"}";
	
	/**
	 * The preview shader mixes toward plain white instead of a blurred image. Its fall-off zone is
	 * a full focusWidth wide, not half of it. With focusWidth 0.2, pixels become fully white only
	 * at |y| ≥ 0.3.
	 */
	private static final String selectionModeFragmentShader =
			"varying highp vec2 textureCoordinate;" +
			"uniform sampler2D inputImageTexture;" +
			"uniform highp float focusWidth;" +
			"uniform highp mat4 transformMatrix;" +
			"void main()" +
			"{" +
			"lowp vec4 sharpImageColor = texture2D(inputImageTexture, textureCoordinate);" +
			"lowp vec4 blurredImageColor = vec4(1.0, 1.0, 1.0, 1.0);" +
			"highp vec4 transformedCoordinate =  transformMatrix*vec4(textureCoordinate.x, textureCoordinate.y, 1.0, 1.0);" +
			"highp float top = -focusWidth*0.5;" +
			"highp float bottom = focusWidth*0.5;" +
			"highp float topFall = top-focusWidth;" +
			"highp float bottomFall = bottom+focusWidth;" +
			"lowp float blurIntensity = 1.0 - smoothstep(topFall, top, transformedCoordinate.y);" +
			"blurIntensity+= smoothstep(bottom, bottomFall, transformedCoordinate.y);" +
			"gl_FragColor = mix(sharpImageColor, blurredImageColor, blurIntensity);" +
			"}";
	
	private static final String selectionModeShader =
			"attribute vec4 position;" +
			"attribute vec4 inputTextureCoordinate;" +
			"uniform mat4 uMVPMatrix;" +
			"varying vec2 textureCoordinate;" +
			"void main()" +
			"{" +
			"gl_Position = position* uMVPMatrix;" +
			"textureCoordinate = inputTextureCoordinate.xy;" +
			"}";

	protected final String TS_BLURED_IMAGE = "inputImageTexture2";
	protected final String TS_BLURED_IMAGE_COORDS = "inputTextureCoordinate2";
	protected final String TS_IN_FOCUS_AREA = "focusWidth";
	protected final String TS_ANGLE_FACTOR = "transformMatrix";
	protected final String TS_MODE = "mode"; 
	
	protected final float MODE_SELECTION = 0.5f;
	protected final float MODE_MERGING = 1.5f;
	
	protected final float MIN_HEIGTH = 0.03f;
	
	/**
	 * Maps texture coordinates into a frame whose y axis runs across the band, with the band
	 * centre at y = 0. initialize() sets it to null, and applyFilter() or setFilterOptions()
	 * allocates it again.
	 */
	private float[] m_transformMatrix;
	
	/**
	 * The merge program is built by initialize(). The preview program is kept in the base class's
	 * m_glProgram.
	 */
	protected int m_tiltShiftFilterProgram = -1;
	int m_tfVertexShaderID = -1;
	int m_tfFragmentShaderID = -1;
	
	public LineTiltShift(Context context) {
		super(context);
		setBaseRectParams(0.5f, 0.5f, 0f, 0f, 0.2f);
	}
	
	@Override
	public void applyFilter(IGLBasePictureFilter.FilterParams params) {
		int outTex = 0;
		int glProgram = 0;
		int inTex = 0;

		float dx = getOffsetX();
		float dy = getOffsetY();
		float angle = getAngle();
		float scale = getScale();
		
		// Runs once after each initialize(). It records the viewport and texture sizes and the
		// GL-to-texture scale factors, then builds the first band matrix.
		if(m_needInit) {
			m_transformMatrix = new float[16];

			setImageParams(params.viewPortX0, params.viewPortY0, params.viewPortWidth, params.viewPortHeight, params.texWidth, params.texHeight);
			setGl2ScrWidthFactor(params.glWidth / params.texWidth);
			setGl2ScrHeightFactor(params.glHeight / params.texHeight);
			
			Matrix.setIdentityM(m_transformMatrix, 0);
			Matrix.rotateM(m_transformMatrix, 0, angle, 0f, 0f, 1f);
			// The resulting matrix is R * T, so a point p maps to R(p - (dx, 1 - dy)). With angle
			// 0 and offsets 0.5/0.5, band-local y is texY - 0.5, so a 0.2-wide band covers texY
			// 0.4 to 0.6.
			Matrix.translateM(m_transformMatrix, 0, -dx, dy - 1f, 0);
			
			m_needInit = false;
		}

		// The framebuffer wraps the destination slot's texture. It is deleted after the if/else,
		// whichever branch ran.
		int[] outFBO = createFrameBufer(params.texArray.get(params.destTexture));
		
		if(isSelectionMode()) {

			glProgram = m_glProgram;
			inTex = params.srcTexture;

			GLES20.glUseProgram(glProgram);
			int aPositionHandle1 = GLES20.glGetAttribLocation(glProgram,"position");
			GLES20.glEnableVertexAttribArray(aPositionHandle1);
			GLES20.glVertexAttribPointer(aPositionHandle1, 3, GLES20.GL_FLOAT, false, 3*4, params.canvasCoords);
			
			int gl_texture2 = GLES20.glGetUniformLocation(glProgram, "inputImageTexture");
			int iTextureCoordinateUniform2 = GLES20.glGetAttribLocation(glProgram, "inputTextureCoordinate");
			// The texture slot index is also used as the texture unit number, so the sampler
			// uniform receives that same index.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0+inTex);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, params.texArray.get(inTex));
			GLES20.glUniform1i(gl_texture2, inTex);

			GLES20.glEnableVertexAttribArray(iTextureCoordinateUniform2);
			GLES20.glVertexAttribPointer(iTextureCoordinateUniform2, 2, GLES20.GL_FLOAT, false, 0, params.texCoords);
			
			// The matrix is rebuilt from the current angle and offsets on every preview frame. A
			// later merge pass therefore uses the band exactly as it was last previewed.
			Matrix.setIdentityM(m_transformMatrix, 0);
			Matrix.rotateM(m_transformMatrix, 0, angle, 0f, 0f, 1f);
			Matrix.translateM(m_transformMatrix, 0, -dx, dy - 1f, 0);
			int iTransformHandle = GLES20.glGetUniformLocation(glProgram, TS_ANGLE_FACTOR);
			GLES20.glUniformMatrix4fv(iTransformHandle, 1, false, m_transformMatrix, 0);

			// The preview scales the band by getScale(). The merge pass below does the same.
			GLES20.glUniform1f(GLES20.glGetUniformLocation(glProgram, TS_IN_FOCUS_AREA), m_height * scale);

			int iMVPMatrixHandle = GLES20.glGetUniformLocation(glProgram, "uMVPMatrix");
			GLES20.glUniformMatrix4fv(iMVPMatrixHandle, 1, false, params.mvpMatrix, 0);
				
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			GLES20.glFinish();
			GLES20.glDisableVertexAttribArray(iTextureCoordinateUniform2);
			GLES20.glDisableVertexAttribArray(aPositionHandle1);
			GLES20.glUseProgram(0);

		} else {

			glProgram = m_tiltShiftFilterProgram;
			inTex = params.srcTexture; 

			// This must run before the merge draw, whose second sampler reads the texture
			// currently held in the destTexture slot.
			makeBluredImage(params.mvpMatrix, params.texArray, params.srcTexture, params.canvasCoords, params.texCoords, 
					params.glWidth / params.texWidth, params.glHeight / params.texHeight);

			IntBuffer resTexture = IntBuffer.allocate(1);
			
			// outTex is still 0 here, so the new result texture is created while texture unit 6 is
			// active.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0+outTex+6);
			Buffer pixels = null;
			// The zero-filled pixel buffer only gives the texture its storage size. For 1000x800,
			// RGBA needs 3,200,000 bytes and RGB 5-6-5 needs 1,600,000 bytes.
			if(params.useFullColor)
				pixels = ByteBuffer.allocateDirect(params.texWidth*params.texHeight*4).order(ByteOrder.nativeOrder()).asIntBuffer();
			else
				pixels = ByteBuffer.allocateDirect(params.texWidth*params.texHeight*2).order(ByteOrder.nativeOrder()).asShortBuffer();
			
			GLES20.glGenTextures(1, resTexture);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, resTexture.get(0));
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
			if(params.useFullColor)
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, params.texWidth, params.texHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
			else
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, params.texWidth, params.texHeight, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, pixels);
			GLES20.glFinish();

			// Rendering goes into the new texture rather than the destination texture, because the
			// destination texture is sampled as the blurred input during this same draw.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,outFBO[0]);
	        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, resTexture.get(0), 0);			
	        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			GLES20.glFinish();

	        GLES20.glUseProgram(glProgram);
			int aPositionHandle1 = GLES20.glGetAttribLocation(glProgram,"position");
			GLES20.glEnableVertexAttribArray(aPositionHandle1);
			GLES20.glVertexAttribPointer(aPositionHandle1, 3, GLES20.GL_FLOAT, false, 3*4, params.canvasCoords);
			
			int gl_texture2 = GLES20.glGetUniformLocation(glProgram, "inputImageTexture");
			int iTextureCoordinateUniform2 = GLES20.glGetAttribLocation(glProgram, "inputTextureCoordinate");
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0+inTex);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, params.texArray.get(inTex));
			GLES20.glUniform1i(gl_texture2, inTex);

			GLES20.glEnableVertexAttribArray(iTextureCoordinateUniform2);
			GLES20.glVertexAttribPointer(iTextureCoordinateUniform2, 2, GLES20.GL_FLOAT, false, 0, params.texCoords);
			
			gl_texture2 = GLES20.glGetUniformLocation(glProgram, TS_BLURED_IMAGE);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0+params.destTexture);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, params.texArray.get(params.destTexture));
			GLES20.glUniform1i(gl_texture2, params.destTexture);

			int iTransformHandle = GLES20.glGetUniformLocation(glProgram, TS_ANGLE_FACTOR);
			// The matrix is not rebuilt in this branch. The merge uses whatever the first-call
			// setup, the last preview frame or setFilterOptions() left in it.
			GLES20.glUniformMatrix4fv(iTransformHandle, 1, false, m_transformMatrix, 0);
			
			GLES20.glUniform1f(GLES20.glGetUniformLocation(glProgram, TS_IN_FOCUS_AREA), m_height * scale);
			
			int iMVPMatrixHandle = GLES20.glGetUniformLocation(glProgram, "uMVPMatrix");
			GLES20.glUniformMatrix4fv(iMVPMatrixHandle, 1, false, params.mvpMatrix, 0);
				
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			GLES20.glFinish();
			GLES20.glDisableVertexAttribArray(iTextureCoordinateUniform2);
			GLES20.glDisableVertexAttribArray(aPositionHandle1);
			GLES20.glUseProgram(0);
			GLES20.glFinish();

			// The new texture name is swapped into the destination slot. The previous name,
			// holding the blurred intermediate, is then deleted.
			outTex = params.texArray.get(params.destTexture);
			params.texArray.set(params.destTexture, resTexture.get(0));
			resTexture.put(0,outTex);
			GLES20.glDeleteTextures(1, resTexture);
			Runtime.getRuntime().gc();

		}
		GLES20.glDeleteFramebuffers(1, outFBO, 0);
		GLES20.glFinish();
	}

	@Override
	public View createToolBar() {
		// Both toolbar methods return null, so this enhancement supplies no toolbar view of its
		// own.
		return null;
	}
	
	@Override
	public View getToolBar() {
		return null;
	}
	
	@Override
	public Drawable getButtonImage() {
		return ResourcesCompat.getDrawable(m_context.getResources(), R.drawable.photoeditor_linetilt_enhance, m_context.getTheme());
	}

	@Override
	public int getToolID() {
		return FILTER_ID;
	}

	@Override
	protected void onRectAngleChanged(float prevAngle) {
		// не используется
	}
	
	@Override
	protected void onScaleChanged(float prevScale) {
		// не используется
	}

	@Override
	protected void onRectangleMove(float dx, float dy) {
		// не используется
	}


	@Override
	public void initialize() {
		super.initialize();

		// Both programs are compiled and linked here. applyFilter() depends on them and must only
		// run after this call on the GL thread.
		m_tfVertexShaderID = PictureFilter.loadShader(GLES20.GL_VERTEX_SHADER, tiltShiftVertexShader);
		m_tfFragmentShaderID = PictureFilter.loadShader(GLES20.GL_FRAGMENT_SHADER, tiltShiftFragmentShader);
		m_tiltShiftFilterProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(m_tiltShiftFilterProgram, m_tfVertexShaderID);
		GLES20.glAttachShader(m_tiltShiftFilterProgram, m_tfFragmentShaderID);
		GLES20.glLinkProgram(m_tiltShiftFilterProgram);
		
		m_vertexShader = PictureFilter.loadShader(GLES20.GL_VERTEX_SHADER, selectionModeShader);
		m_fragmentShader = PictureFilter.loadShader(GLES20.GL_FRAGMENT_SHADER, selectionModeFragmentShader);
		m_glProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(m_glProgram, m_vertexShader);
		GLES20.glAttachShader(m_glProgram, m_fragmentShader);
		GLES20.glLinkProgram(m_glProgram);

		// Setting this flag makes the next applyFilter() redo the viewport setup and rebuild the
		// matrix.
		m_transformMatrix = null;
		m_needInit = true;

	}
		
	@Override
	public void setFilterOptions(Pair<String, Object> op[]) {
		// The pinch scale is folded into "h", so it starts again from 1.
		setScale(1f);
		// A null array resets the band to defaults and returns before the matrix is rebuilt. The
		// matrix is refreshed later by the first-call setup or a preview frame.
		if(op == null) {
			m_height = 0.2f;
			setOffset(0.2f, 0.5f);
			setAngle(0);
			return;
		}

		// Keys not listed here, including "gradient", are ignored. If a key repeats, the last
		// value wins. Each value is cast to Float.
		for (int i = 0; i < op.length; i++) {
			if(op[i].first.equals(SERV_PARAM_X))
				setOffset( (Float)op[i].second, getOffsetY());
			if(op[i].first.equals(SERV_PARAM_Y))
				setOffset( getOffsetX(), 1f-(Float)op[i].second);
			if(op[i].first.equals(SERV_PARAM_ANGLE))
				setAngle(-(Float)op[i].second);
			if(op[i].first.equals(SERV_PARAM_H))
				m_height = (Float)op[i].second;
		}

		// Allocates m_transformMatrix if no applyFilter() has run since the last initialize().
		if(m_transformMatrix == null)
			m_transformMatrix = new float[16];
		// The matrix is rebuilt the same way as in applyFilter(), so the next merge pass uses the
		// options just set.
		Matrix.setIdentityM(m_transformMatrix, 0);
		Matrix.rotateM(m_transformMatrix, 0, getAngle(), 0f, 0f, 1f);
		Matrix.translateM(m_transformMatrix, 0, -getOffsetX(), getOffsetY() - 1f, 0.0f);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Pair<String, Object>[] getFilterOptions() {
		float dx = getOffsetX();
		float dy = getOffsetY();
		float angle = getAngle();
		// The pinch scale is folded into "h" and "gradient". With m_height 0.2 and scale 1.5, both
		// report 0.3. Passing the result back through setFilterOptions() stores m_height 0.3 with
		// scale 1, giving the same focus width.
		return new Pair[]{
				new Pair<String, Object> (SERV_PARAM_X, dx), 
				new Pair<String, Object> (SERV_PARAM_Y, 1f - dy),
				new Pair<String, Object> (SERV_PARAM_ANGLE, -angle),
				new Pair<String, Object> (SERV_PARAM_H, m_height * getScale()),
				new Pair<String, Object> (SERV_PARAM_GRADIENT, m_height * getScale()),
		};
	}
	
	@Override
	public String getFilterName() {
		return FILTER_NAME;
	}
	
}
