/*
 * Works in two modes chosen by isSelectionMode. During a gesture it draws a preview that fades to
 * white outside the focus circle. Otherwise it blurs the picture through the base class, mixes the
 * sharp and blurred copies by distance from the point into a new texture, and puts that texture in
 * destTexture's slot. initialize must run with a current GL context before applyFilter. The point
 * is held in the inherited offset with y flipped, and the size is m_height times the inherited
 * scale; draw turns these into uniforms on every frame, and setFilterOptions and getFilterOptions
 * exchange them as x, y and r.
 */
package com.caltefen.photoedit_touch_enhance;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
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

/**
 * Tilt-shift around a point: a round area stays sharp and the picture blurs outside it. A drag
 * moves the point, a pinch changes the size of the area.
 */
public class PointTiltShift extends BaseTiltShiftEnhance implements ITouchManagedEnhance {

	/**
	 * Option keys read by setFilterOptions and written by getFilterOptions; any other key is
	 * ignored when read.
	 */
	private static final String SERV_PARAM_R = "r";
	private static final String SERV_PARAM_Y = "y";
	private static final String SERV_PARAM_X = "x";
	private static final int FILTER_ID = 11005;
	protected static final String FILTER_NAME = "tiltpoint";

	/**
	 * Starting size, and the size that a null options array restores.
	 */
	private static final float DEFAULT_RADIUS = 0.3f;

	/**
	 * position * uMVPMatrix multiplies a row vector, so it applies the transpose of the matrix as
	 * uploaded; reversing the order would change the result for any mvpMatrix that is not
	 * symmetric.
	 */
	private static final String vertexShader =
			"attribute vec4 position;" +
			"attribute vec4 inputTextureCoordinate;" +
			"uniform mat4 uMVPMatrix;" +
			"varying highp vec2 textureCoordinate;" +
			"void main()" +
			"{" +
			"gl_Position = position * uMVPMatrix;" +
			"textureCoordinate = inputTextureCoordinate.xy;" +
			"}";

	/**
	 * Sharp within focusWidth/2 of focusPoint, fully blurred from focusWidth on. aspectRatio
	 * (height/width) makes the area round on a picture that is not square.
	 */
	private static final String tiltShiftFragmentShader =
			"varying highp vec2 textureCoordinate;" +
			"uniform sampler2D inputImageTexture;" +
			"uniform sampler2D inputImageTexture2;" +
			"uniform highp float focusWidth;" +
			"uniform highp vec2 focusPoint;" +
			"uniform highp float aspectRatio;" +
			"void main()" +
			"{" +
			"lowp vec4 sharpImageColor = texture2D(inputImageTexture, textureCoordinate);" +
			"lowp vec4 blurredImageColor = texture2D(inputImageTexture2, textureCoordinate);" +
			"highp vec2 d = textureCoordinate - focusPoint;" +
			"d.y *= aspectRatio;" +
			"lowp float blurIntensity = smoothstep(focusWidth*0.5, focusWidth, length(d));" +
			"gl_FragColor = mix(sharpImageColor, blurredImageColor, blurIntensity);" +
			"}";

	/**
	 * Preview while the finger moves: outside the area the picture fades to white.
	 */
	private static final String selectionModeFragmentShader =
			"varying highp vec2 textureCoordinate;" +
			"uniform sampler2D inputImageTexture;" +
			"uniform highp float focusWidth;" +
			"uniform highp vec2 focusPoint;" +
			"uniform highp float aspectRatio;" +
			"void main()" +
			"{" +
			"lowp vec4 sharpImageColor = texture2D(inputImageTexture, textureCoordinate);" +
			"highp vec2 d = textureCoordinate - focusPoint;" +
			"d.y *= aspectRatio;" +
			"lowp float whiteIntensity = smoothstep(focusWidth*0.5, focusWidth, length(d));" +
			"gl_FragColor = mix(sharpImageColor, vec4(1.0), whiteIntensity);" +
			"}";

	/**
	 * Merge program; -1 until initialize builds it.
	 */
	private int m_tiltShiftFilterProgram = -1;

	public PointTiltShift(Context context) {
		super(context);
		setBaseRectParams(0.5f, 0.5f, 0f, 0f, DEFAULT_RADIUS);
	}

	/** Sets the uniforms both programs share and draws the quad. */
	private void draw(int program, IGLBasePictureFilter.FilterParams params) {
		GLES20.glUseProgram(program);
		int positionHandle = GLES20.glGetAttribLocation(program, "position");
		GLES20.glEnableVertexAttribArray(positionHandle);
		// Three floats per vertex give a stride of 3*4 = 12 bytes; the texture coordinates below
		// are two tightly packed floats (stride 0).
		GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 3*4, params.canvasCoords);

		int texCoordHandle = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
		GLES20.glEnableVertexAttribArray(texCoordHandle);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, params.texCoords);

		// Each texArray index is also used as its own texture unit, so srcTexture and destTexture
		// must differ, or both samplers would read the same texture.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + params.srcTexture);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, params.texArray.get(params.srcTexture));
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), params.srcTexture);

		// The offset's y runs upwards; the picture textures are kept top row first.
		GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "focusPoint"), getOffsetX(), 1f - getOffsetY());
		// m_height 0.3 at pinch scale 1.5 gives focusWidth 0.45: sharp within 0.225 and fully
		// blurred from 0.45.
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "focusWidth"), m_height * getScale());
		// The shader scales d.y by this value, so distances are measured in picture widths: on a
		// 2000x1000 texture the value is 0.5, and 0.2 below the point in texture y is 200 pixels,
		// or 0.1 widths.
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "aspectRatio"), (float) params.texHeight / params.texWidth);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, params.mvpMatrix, 0);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glFinish();
		GLES20.glDisableVertexAttribArray(texCoordHandle);
		GLES20.glDisableVertexAttribArray(positionHandle);
		GLES20.glUseProgram(0);
	}

	@Override
	public void applyFilter(IGLBasePictureFilter.FilterParams params) {
		// initialize sets this, so sizes are read again on the first frame after each initialize.
		if (m_needInit) {
			setImageParams(params.viewPortX0, params.viewPortY0, params.viewPortWidth, params.viewPortHeight, params.texWidth, params.texHeight);
			// A finger move of one screen pixel moves the point by one pixel of the shown picture.
			setGl2ScrWidthFactor(1f / params.viewPortWidth);
			// With a 1920-pixel-high viewport, a 960-pixel vertical drag moves the offset by 960 *
			// (1/1920) = 0.5.
			setGl2ScrHeightFactor(1f / params.viewPortHeight);
			m_needInit = false;
		}

		// A framebuffer is made on each call from destTexture's ID and deleted at the end of the
		// call.
		int[] outFBO = createFrameBufer(params.texArray.get(params.destTexture));

		if (isSelectionMode()) {
			draw(m_glProgram, params);
		} else {
			// The blurred copy goes into destTexture, the merge into a new texture that then
			// takes destTexture's place.
			makeBluredImage(params.mvpMatrix, params.texArray, params.srcTexture, params.canvasCoords, params.texCoords,
					params.glWidth / params.texWidth, params.glHeight / params.texHeight);

			int[] resTexture = new int[1];
			GLES20.glActiveTexture(GLES20.GL_TEXTURE6);
			// Full color takes 4 bytes a pixel (RGBA, unsigned bytes) and the other format takes 2
			// (RGB 5-6-5), so a 1000x800 picture needs 3,200,000 or 1,600,000 bytes; the format
			// passed to glTexImage2D must match this size.
			Buffer pixels = params.useFullColor
					? ByteBuffer.allocateDirect(params.texWidth*params.texHeight*4).order(ByteOrder.nativeOrder()).asIntBuffer()
					: ByteBuffer.allocateDirect(params.texWidth*params.texHeight*2).order(ByteOrder.nativeOrder()).asShortBuffer();
			GLES20.glGenTextures(1, resTexture, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, resTexture[0]);
			// OpenGL ES 2.0 textures whose sides are not powers of two need CLAMP_TO_EDGE and a
			// filter without mipmaps to be usable.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			if (params.useFullColor)
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, params.texWidth, params.texHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
			else
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, params.texWidth, params.texHeight, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, pixels);
			// Makes the new texture the color target of the bound framebuffer, so the merge writes
			// into it while reading the blurred copy from destTexture.
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, resTexture[0], 0);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

			// The program must be current before inputImageTexture2 is set, and draw binds only
			// inputImageTexture, so the blurred copy is bound here first.
			GLES20.glUseProgram(m_tiltShiftFilterProgram);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + params.destTexture);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, params.texArray.get(params.destTexture));
			GLES20.glUniform1i(GLES20.glGetUniformLocation(m_tiltShiftFilterProgram, "inputImageTexture2"), params.destTexture);
			draw(m_tiltShiftFilterProgram, params);

			// destTexture's slot now holds the merged texture and the blurred one is deleted; a
			// caller that kept the old ID of that slot must read it again.
			int[] bluredTexture = { params.texArray.get(params.destTexture) };
			params.texArray.set(params.destTexture, resTexture[0]);
			GLES20.glDeleteTextures(1, bluredTexture, 0);
		}
		// Deleting a framebuffer does not delete the texture attached to it.
		GLES20.glDeleteFramebuffers(1, outFBO, 0);
		GLES20.glFinish();
	}

	@Override
	public View createToolBar() {
		// This enhance has no toolbar.
		return null;
	}

	@Override
	public View getToolBar() {
		return null;
	}

	@Override
	public Drawable getButtonImage() {
		return ResourcesCompat.getDrawable(m_context.getResources(), R.drawable.photoeditor_pointtilt_enhance, m_context.getTheme());
	}

	@Override
	public int getToolID() {
		return FILTER_ID;
	}

	/**
	 * Nothing to do on angle, scale or move, because draw reads the offset, scale and m_height
	 * again on every frame.
	 */
	@Override
	protected void onRectAngleChanged(float prevAngle) {
	}

	@Override
	protected void onScaleChanged(float prevScale) {
	}

	@Override
	protected void onRectangleMove(float dx, float dy) {
	}

	@Override
	public void initialize() {
		// The blur program comes from the base class; the merge and the preview programs are built
		// here.
		super.initialize();

		// One vertex shader object is attached to both programs.
		int vertex = PictureFilter.loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		m_tiltShiftFilterProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(m_tiltShiftFilterProgram, vertex);
		GLES20.glAttachShader(m_tiltShiftFilterProgram, PictureFilter.loadShader(GLES20.GL_FRAGMENT_SHADER, tiltShiftFragmentShader));
		GLES20.glLinkProgram(m_tiltShiftFilterProgram);

		m_vertexShader = vertex;
		m_fragmentShader = PictureFilter.loadShader(GLES20.GL_FRAGMENT_SHADER, selectionModeFragmentShader);
		m_glProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(m_glProgram, m_vertexShader);
		GLES20.glAttachShader(m_glProgram, m_fragmentShader);
		GLES20.glLinkProgram(m_glProgram);

		m_needInit = true;
	}

	@Override
	public void setFilterOptions(Pair<String, Object> op[]) {
		// A null array puts the sharp area back in the middle at its first size. The pinch scale
		// is folded into "r", so it starts again from 1.
		setScale(1f);
		if (op == null) {
			m_height = DEFAULT_RADIUS;
			setOffset(0.5f, 0.5f);
			return;
		}
		// Keys are matched one by one, each value must be a Float, a later duplicate key
		// overwrites an earlier one, and keys left out keep their current values.
		for (int i = 0; i < op.length; i++) {
			if (op[i].first.equals(SERV_PARAM_X))
				setOffset((Float) op[i].second, getOffsetY());
			// The option y counts from the top: 0.25 is stored as offset 0.75, and draw sends 1 -
			// 0.75 = 0.25 back as focusPoint.
			if (op[i].first.equals(SERV_PARAM_Y))
				setOffset(getOffsetX(), 1f - (Float) op[i].second);
			if (op[i].first.equals(SERV_PARAM_R))
				m_height = (Float) op[i].second;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Pair<String, Object>[] getFilterOptions() {
		// r folds in the pinch: m_height 0.2 at scale 2 gives r 0.4, and passing these options
		// back sets m_height 0.4 at scale 1, which gives the same focusWidth.
		return new Pair[]{
				new Pair<String, Object>(SERV_PARAM_X, getOffsetX()),
				new Pair<String, Object>(SERV_PARAM_Y, 1f - getOffsetY()),
				new Pair<String, Object>(SERV_PARAM_R, m_height * getScale()),
		};
	}

	@Override
	public String getFilterName() {
		return FILTER_NAME;
	}

}
