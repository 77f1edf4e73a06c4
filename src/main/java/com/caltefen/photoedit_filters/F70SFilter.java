/*
 * Builds a colour-grading filter named "70s" that remaps each pixel through a lookup table and
 * then adds an orange tint that grows toward larger texture y. initialize links its own shader
 * program before loading the lookup table. applyFilter turns blending off only around the
 * inherited draw.
 */
package com.caltefen.photoedit_filters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;

import com.caltefen.photoeditor_core.filters.IGLBasePictureFilter;
import com.caltefen.photoeditor_core.filters.IGLPictureFilter;
import com.caltefen.photoeditor_core.filters.IPicturesFilter;
import com.caltefen.photoeditor_core.filters.LookupBaseFilter;
import com.caltefen.photoeditor_core.filters.PictureFilter;
import com.caltefen.photoeditor_filters.R;

public class F70SFilter extends LookupBaseFilter implements IPicturesFilter,
		IGLPictureFilter
{

	/**
	 * Blue scaled to 0 to 63 picks two adjacent tiles of an 8x8 grid, and red and green locate the
	 * texel inside each tile. For example, b = 0.5 gives 31.5: tile 31 is at x 7, y 3 and tile 32
	 * is at x 0, y 4, mixed half and half. The tint adds (mixColor − 0.5) × y × 0.5, so at y = 1
	 * red rises by 0.25 and blue falls by 0.25. Output alpha is fixed at 1.
	 */
	private final static String F70SFragmentShader = 
		"varying highp vec2 textureCoordinate;"
			+ "uniform sampler2D inputImageTexture;"
			+ "uniform sampler2D inputImageTexture2;"
			+ "void main()"
			+ "{"
			+ "highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);"
			+ "highp float blueColor = textureColor.b * 63.0;"
			+ "highp vec2 quad1;"
			+ "quad1.y = floor(floor(blueColor) / 8.0);"
			+ "quad1.x = floor(blueColor) - (quad1.y * 8.0);"
			+ "highp vec2 quad2;"
			+ "quad2.y = floor(ceil(blueColor) / 8.0);"
			+ "quad2.x = ceil(blueColor) - (quad2.y * 8.0);"
			+ "highp vec2 texPos1;"
			+ "texPos1.x = (quad1.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.r);"
			+ "texPos1.y = (quad1.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.g);"
			+ "highp vec2 texPos2;"
			+ "texPos2.x = (quad2.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.r);"
			+ "texPos2.y = (quad2.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.g);"
			+ "highp vec4 newColor1 = texture2D(inputImageTexture2, texPos1);"
			+ "highp vec4 newColor2 = texture2D(inputImageTexture2, texPos2);"
			+ "highp vec4 newColor = vec4(mix(newColor1, newColor2, fract(blueColor)).rgb, textureColor.a);"
			+ "highp vec4 mixColor = vec4(1.0, 0.5, 0.0, textureCoordinate.y*0.5);"
			+ "highp vec3 resRGB = clamp(newColor.rgb + mixColor.rgb*mixColor.a - vec3(0.5)*mixColor.a,  vec3(0.0), vec3(1.0));"
			+ "gl_FragColor = vec4(resRGB, 1.0);"
			+ "}";

	public F70SFilter(Context context)
	{
		super(context);
	}

	private static final String FILTER_NAME = "70s";
	private static final int    FILTER_ID   = 10016;

	@Override
	public Drawable getButtonImage()
	{
		int toolBtnImageID = R.drawable.photoeditor_70s_filter;
		return m_context.getResources().getDrawable(toolBtnImageID);
	}

	@Override
	public int getToolID()
	{
		return FILTER_ID;
	}

	@Override
	public void initialize()
	{
		int vertexShader;
		int fragmentShader;
		
		// The vertex shader passes only the xy of the texture coordinate on to the fragment
		// shader.
		vertexShader = PictureFilter
				.loadShader(
						GLES20.GL_VERTEX_SHADER,
						"attribute vec4 position;"
								+ "attribute vec4 inputTextureCoordinate;"
								+ "uniform mat4 uMVPMatrix;"
								+ "varying vec2 textureCoordinate;"
								+ "void main()"
								+ "{"
								+ "gl_Position = position* uMVPMatrix;"
								+ "textureCoordinate = inputTextureCoordinate.xy;"
								+ "}");
		fragmentShader = PictureFilter.loadShader(GLES20.GL_FRAGMENT_SHADER,
				F70SFragmentShader);
		m_glProgram = GLES20.glCreateProgram();
		
		GLES20.glAttachShader(m_glProgram, vertexShader);
		GLES20.glAttachShader(m_glProgram, fragmentShader);
		GLES20.glLinkProgram(m_glProgram);
		// The flag is set before the lookup table loads, after the program is linked.
		m_isInit = true;
		loadLookupTable(R.drawable.lookup_chrome);
	}

	@Override
	public String getFilterName()
	{
		return FILTER_NAME;
	}
	
	@Override
	public void applyFilter(IGLBasePictureFilter.FilterParams params)
	{
		// Blending is switched on afterwards whatever its earlier state was, so callers see it
		// enabled.
		GLES20.glDisable(GLES20.GL_BLEND);
		super.applyFilter(params);
		GLES20.glEnable(GLES20.GL_BLEND);
	}
	

}
