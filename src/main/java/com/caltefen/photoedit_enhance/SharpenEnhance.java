/*
 * Sharpens a picture on the GPU with a five-sample kernel and supplies a seek-bar toolbar for
 * choosing the strength. Slider moves and the step buttons both reach onProgressChanged, which
 * writes m_curSharpness. getFilterOptions and setFilterOptions read and write that same field on a
 * progress scale. initialize must compile and link the program before applyFilter runs.
 * applyFilter uploads m_curSharpness and the neighbour-offset factors as uniforms and draws one
 * quad from the source texture.
 */
package com.caltefen.photoedit_enhance;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.caltefen.photoeditor_core.filters.IGLBasePictureFilter;
import com.caltefen.photoeditor_core.filters.IGLPictureFilter;
import com.caltefen.photoeditor_core.filters.PictureFilter;
import com.caltefen.photoeditor_core.filters.customizable.PictureEnhance;
import com.caltefen.photoeditor_filters.R;

/**
 * Acts as its own seek-bar listener, so createToolBar registers this instance on the slider it
 * inflates.
 */
public class SharpenEnhance extends PictureEnhance implements IGLPictureFilter, SeekBar.OnSeekBarChangeListener {

	private final static int FILTER_ID 		= 11002;

	private final static String FILTER_NAME 	= "sharp";
	/**
	 * Key of the single pair returned by getFilterOptions; its value is slider progress, not the
	 * shader value.
	 */
	private final static String SHARPNESS_OPT_PARAM  = "value";

	/**
	 * Progress units that map to a shader sharpness of 2.0 in GUI2GL and GL2GUI.
	 */
	private final static int SCALE_MAX_VAL 	= 100;

	
	/**
	 * These three names must match the uniform declarations in the vertex shader, because
	 * applyFilter looks up the locations by them.
	 */
	private final static String SHARPNESS_PARAM 		= "sharpness";
	private final static String WIDTH_FACTOR_PARAM 		= "imageWidthFactor";
	private final static String HEIGHT_FACTOR_PARAM 	= "imageHeightFactor";
	
	/**
	 * At zero the kernel reduces to the centre sample alone, so the colour comes out unchanged.
	 */
	private final static float BASE_SHARPNESS_VALUE 	= 0.0f;
	
	
	
	/**
	 * Shader-scale strength, written by the slider and setFilterOptions and read by applyFilter
	 * and GL2GUI.
	 */
	private float			m_curSharpness 	= BASE_SHARPNESS_VALUE;
	private SeekBar 		m_sharpnessSb;
	private View 			mToolBarView 	= null;
	


	//OpenGL---------------------------------------------------------------------------------------
	private final static String sharpenVertexShaderCode =
			"attribute vec4 position;" +
			"attribute vec4 inputTextureCoordinate;" + 
			
			"uniform float imageWidthFactor;" +
			"uniform float imageHeightFactor;" +
			"uniform float sharpness;" +
			"uniform mat4 uMVPMatrix;" + 	
			
			"varying vec2 textureCoordinate;" +
			"varying vec2 leftTextureCoordinate;" +
			"varying vec2 rightTextureCoordinate;" + 
			"varying vec2 topTextureCoordinate;" +
			"varying vec2 bottomTextureCoordinate;" +
			
			"varying float centerMultiplier;" +
			"varying float edgeMultiplier;" +
	 
			"void main()" +
			"{"+
				"gl_Position = position * uMVPMatrix;" +
				"mediump vec2 widthStep = vec2(imageWidthFactor, 0.0);" + 
				"mediump vec2 heightStep = vec2(0.0, imageHeightFactor);" + 
				"textureCoordinate = inputTextureCoordinate.xy;" +
				"leftTextureCoordinate = inputTextureCoordinate.xy - widthStep;" + 
				"rightTextureCoordinate = inputTextureCoordinate.xy + widthStep;" + 
				"topTextureCoordinate = inputTextureCoordinate.xy + heightStep;" + 
				"bottomTextureCoordinate = inputTextureCoordinate.xy - heightStep;" + 
				"centerMultiplier = 1.0 + 4.0 * sharpness;" +
				"edgeMultiplier = sharpness;" +
			"}";
	 
	/**
	 * The vertex stage places four neighbour samples one width or height factor away and derives
	 * centerMultiplier = 1 + 4s and edgeMultiplier = s. This stage outputs the centre times 1 + 4s
	 * minus s times the four neighbours. In a flat area where all five samples equal c, c(1 + 4s)
	 * - 4sc = c, so only edges change. Alpha comes from the bottom sample.
	 */
	private final static String sharpenFragmentShaderCode =	
			"precision highp float;" +
			"varying highp vec2 textureCoordinate;" + 
			"varying highp vec2 leftTextureCoordinate;" +
			"varying highp vec2 rightTextureCoordinate;" +
			"varying highp vec2 topTextureCoordinate;" +
			"varying highp vec2 bottomTextureCoordinate;" + 
			"varying highp float centerMultiplier;" + 
			"varying highp float edgeMultiplier;" +  
			"uniform sampler2D inputImageTexture;" + 
			"void main()" +         
			"{" +
				"mediump vec3 textureColor = texture2D(inputImageTexture, textureCoordinate).rgb;" + 
				"mediump vec3 leftTextureColor = texture2D(inputImageTexture, leftTextureCoordinate).rgb;" +
				"mediump vec3 rightTextureColor = texture2D(inputImageTexture, rightTextureCoordinate).rgb;" +
				"mediump vec3 topTextureColor = texture2D(inputImageTexture, topTextureCoordinate).rgb;" + 
				"mediump vec3 bottomTextureColor = texture2D(inputImageTexture, bottomTextureCoordinate).rgb;" + 
				"gl_FragColor = vec4((textureColor * centerMultiplier -(leftTextureColor * edgeMultiplier + rightTextureColor * edgeMultiplier + "
				+ "topTextureColor * edgeMultiplier + bottomTextureColor * edgeMultiplier)),texture2D(inputImageTexture, bottomTextureCoordinate).w);" + 
			"}";
	//---------------------------------------------------------------------------------------------
	
	
	
	public SharpenEnhance(Context context) 
	{
		super(context);
	}
	
	
	
	/**
	 * Converts shader sharpness to seek bar progress, e.g. 1.0 * 100 / 2 = 50.
	 */
	private Integer GL2GUI()
	{
		return new Integer(Math.round(m_curSharpness * SCALE_MAX_VAL / 2.0f));
	}
	
	
	
	/**
	 * Inverse of GL2GUI: progress 25 gives 50 / 100 = 0.5, and progress 100 gives 2.0.
	 */
	private float GUI2GL(int prog)
	{
		return (prog * 2) / (float) SCALE_MAX_VAL;
	}

	
	
	@Override
	public View createToolBar() 
	{
		View view = View.inflate(m_context, R.layout.photoeditor_sharpen_enhance_view, null);
		
		m_sharpnessSb = (SeekBar) view.findViewById(R.id.phedt_sharpness_seek);
		m_sharpnessSb.setOnSeekBarChangeListener(this);
		
		// Steps progress down by one and stops at zero, so it never goes negative.
		ImageView lessContrast = (ImageView) view.findViewById(R.id.phedt_lesssharpness_btn);
		lessContrast.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				int curVal = m_sharpnessSb.getProgress();
				if (curVal > 0) {
					curVal--;
					m_sharpnessSb.setProgress(curVal);
				}
			}});
		
		// Steps progress up by one, bounded by the seek bar's own maximum rather than by
		// SCALE_MAX_VAL.
		ImageView moreContrast = (ImageView) view.findViewById(R.id.phedt_moreharpness_btn);
		moreContrast.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				int curVal = m_sharpnessSb.getProgress();
				if (curVal < m_sharpnessSb.getMax()) {
					curVal++;
					m_sharpnessSb.setProgress(curVal);
				}
			}});
		
		mToolBarView = view;
		return view;
	}



	@Override
	public View getToolBar() 
	{
		// Builds a new view on each call instead of reusing mToolBarView, so m_sharpnessSb always
		// points at the newest seek bar.
		return createToolBar();
	}



	@Override
	public int getToolID() 
	{
		return FILTER_ID;
	}



	@Override
	public Pair<String, Object>[] getFilterOptions() 
	{
		@SuppressWarnings("unchecked")
		Pair<String, Object>[] options = (Pair<String, Object>[]) new Pair[1];
		// Reports strength as rounded progress, so a sharpness of 0.5 is stored as 25.
		options[0] = new Pair<String, Object>(SHARPNESS_OPT_PARAM, GL2GUI());
		
		return options;
	}
	
	
	
	@Override
	public void setFilterOptions(Pair<String, Object>[] options) 
	{
		// Null resets the strength to zero; otherwise only options[0] is read, and its value must
		// be an Integer progress. The seek bar is not moved here.
		m_curSharpness 	= options == null ? BASE_SHARPNESS_VALUE : GUI2GL((Integer)options[0].second);
	}
	
	
	
	@Override
	public Drawable getButtonImage() 
	{
		return m_context.getResources().getDrawable(R.drawable.photoeditor_sharpen_enhance);
	}

	
	
	@Override
	public String getFilterName() 
	{
		return FILTER_NAME;
	}
	
	
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		// Drags and the step buttons' setProgress calls alike update the sharpness and repaint.
		m_curSharpness 	= GUI2GL(progress);
		m_updater.repaint();
	}



	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { }
		


	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { }
	
	
	
	@Override
	public void initialize()
	{
		// Compiles both stages and links them into m_glProgram; m_isInit then marks the filter
		// ready for applyFilter.
		m_vertexShader 		= PictureFilter.loadShader(GLES20.GL_VERTEX_SHADER, sharpenVertexShaderCode);
		m_fragmentShader 	= PictureFilter.loadShader(GLES20.GL_FRAGMENT_SHADER, sharpenFragmentShaderCode);
		
		m_glProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(m_glProgram, m_vertexShader);
		GLES20.glAttachShader(m_glProgram, m_fragmentShader);
		GLES20.glLinkProgram(m_glProgram);
		m_isInit = true;
	}
	
	
	
	@Override
	public void applyFilter(IGLBasePictureFilter.FilterParams params) 
	{
		// Framebuffer ids come from createFrameBufer for the destination texture and are released
		// at the end, after the draw.
		int frameBuffers[] = createFrameBufer(params.texArray.get(params.destTexture));
    	GLES20.glUseProgram(m_glProgram);
        
		int pointerHandle = GLES20.glGetAttribLocation(m_glProgram, "position");
        GLES20.glEnableVertexAttribArray(pointerHandle);
        // Each vertex is three floats, so the stride is 3 * 4 = 12 bytes.
        GLES20.glVertexAttribPointer(pointerHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, params.canvasCoords);
        
        int textureHandle = GLES20.glGetUniformLocation(m_glProgram, "inputImageTexture");
        int vTextureCoord = GLES20.glGetAttribLocation(m_glProgram, "inputTextureCoordinate");
       
        // The texture unit index equals srcTexture and the sampler uniform is given the same
        // number, so the shader reads the bound source texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + params.srcTexture);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, params.texArray.get(params.srcTexture));
        GLES20.glUniform1i(textureHandle, params.srcTexture);

        GLES20.glEnableVertexAttribArray(vTextureCoord);
        GLES20.glVertexAttribPointer(vTextureCoord, 2, GLES20.GL_FLOAT, false, 0, params.texCoords);
        
        int widthFactorHandle = GLES20.glGetUniformLocation(m_glProgram, WIDTH_FACTOR_PARAM);
        // These are the horizontal and vertical offsets the vertex shader adds to each coordinate
        // to reach the neighbour samples.
        GLES20.glUniform1f(widthFactorHandle, params.glWidth / params.texWidth);
        int heightFactorHandle = GLES20.glGetUniformLocation(m_glProgram, HEIGHT_FACTOR_PARAM);
        GLES20.glUniform1f(heightFactorHandle, params.glHeight / params.texHeight);
        int sharpnessHandle = GLES20.glGetUniformLocation(m_glProgram, SHARPNESS_PARAM);
        GLES20.glUniform1f(sharpnessHandle, m_curSharpness);
        
        int mvpMatrixHandler = GLES20.glGetUniformLocation(m_glProgram, "uMVPMatrix");
        GLES20.glUniformMatrix4fv(mvpMatrixHandler, 1, false, params.mvpMatrix, 0);
        
        // Four vertices drawn as a triangle strip make one quad of two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Unwinds the state set above so the next filter starts with these attributes off and no
        // program bound.
        GLES20.glDisableVertexAttribArray(vTextureCoord);
        GLES20.glDisableVertexAttribArray(pointerHandle);
        GLES20.glDeleteFramebuffers(1, frameBuffers, 0);
        GLES20.glUseProgram(0);
	}

}
