/*
 * Adjusts an image's brightness and contrast on the GPU and keeps the two values in step with a
 * slider toolbar. initialize builds and links a shader program that applyFilter then uses to draw
 * the source texture, with both values passed in as uniforms. Both sliders run 0 to 200, and the
 * GUI2GL and GL2GUI helpers map that range to the GL ranges and back. Slider moves and the step
 * buttons update the current values and ask the updater to repaint. Saved options hold the same
 * values shifted to -100 to 100.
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

public class BrightnessContrastEnhance extends PictureEnhance
								   implements IGLPictureFilter, SeekBar.OnSeekBarChangeListener
{
	/**
	 * Read by applyFilter on every draw and written by the contrast slider or by setFilterOptions,
	 * so the range 0.0 to 2.0 comes from GUI2GL_C.
	 */
	private float m_curContrast = BASE_CONTRAST_VALUE; //Current value of contrast. Range 0.0f - 2.0f
	private float m_curBrightness = BASE_BRIGHTNESS_VALUE; //Current value of brightness. Range -1.0f - 1.0f
	
	private static final String BRIGHTNESS_PARAM = "brightness";
	private static final String CONTRAST_PARAM = "contrast";
	/**
	 * Moves each colour channel away from or toward mid grey by the contrast factor, then adds
	 * brightness, and leaves alpha as it is; for example, channel 0.8 with contrast 1.5 and
	 * brightness 0.1 gives (0.3 * 1.5 + 0.5) + 0.1 = 1.05.
	 */
	private static final String contrastShaderCode = 
							"varying highp vec2 textureCoordinate;" +
							 "uniform sampler2D inputImageTexture;" +
						    "uniform lowp float contrast;" +
						    "uniform lowp float brightness;" +
							 
							 "void main()" +
							 "{" +
								 "lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);" +
								 "gl_FragColor = vec4((((textureColor.rgb - vec3(0.5)) * contrast + vec3(0.5)) + vec3(brightness)), textureColor.w);" +
							 "}";
	
	private SeekBar m_contrastScale; //Control for setup the contrast
	private SeekBar m_brightnessScale;
	
	private static final int FILTER_ID = 11001;
	private static final String FILTER_NAME = "brightness_contrast";
	
	private static final float BASE_CONTRAST_VALUE = 1.f; 
	private static final float BASE_BRIGHTNESS_VALUE = 0.0f;
	
	private static final String CONTRAST_OPT_PARAM = "value_contrast";
	private static final String BRIGHTNESS_OPT_PARAM = "value_brightness";
	
	/**
	 * All four conversion helpers divide by these maximums, so changing one rescales its whole
	 * mapping.
	 */
	private static final int MAX_SCALE_VAL_C = 200;
	private static final int MAX_SCALE_VAL_B = 200;
	
	//Functions for converting to and from GUI and GL contrast values 
	
	//GUI values 0 ... 200 map to contrast 0.0 ... 2.0
	
	private float GUI2GL_C(int val)
	{
		// Slider 150 gives contrast 150 * 2 / 200 = 1.5, and slider 100 gives the neutral 1.0.
		return val * 2.0f / MAX_SCALE_VAL_C;
	}
	
	private Integer GL2GUI_C()
	{
		// Inverse of GUI2GL_C, rounded to the nearest step: contrast 1.5 gives 1.5 * 200 / 2 =
		// 150.
		return new Integer(Math.round(
				m_curContrast * MAX_SCALE_VAL_C / 2)); //Conversion coefficient
	}
	
	//GUI values 0 ... 200 map to brightness -1.0 ... 1.0
	
	private float GUI2GL_B(int val)
	{
		// Slider 150 gives 150 * 2 / 200 - 1 = 0.5, and slider 100 gives the neutral 0.0.
		return val * 2.0f / MAX_SCALE_VAL_B - 1.0f;
	}
	
	private Integer GL2GUI_B()
	{
		// Brightness 0.5 gives (0.5 + 1) * 200 / 2 = 150.
		return new Integer(Math.round(
				(m_curBrightness + 1.0f) * MAX_SCALE_VAL_B / 2)); //Conversion coefficient
	}
	
	private View mToolBarView = null;
	
	public BrightnessContrastEnhance(Context context)
	{
		super(context);
	}

	@Override
	public int getToolID() {
		return FILTER_ID;
	}

	@Override
	public View getToolBar() {
		return createToolBar();
	}

	@Override
	public Drawable getButtonImage() {
		return m_context.getResources().getDrawable(R.drawable.photoeditor_brightnesscontras_enhance);
	}

	@Override
	public String getFilterName() {
		return FILTER_NAME;
	}

	@Override
	public void initialize() {
		
		// The vertex shader multiplies the position by uMVPMatrix and passes the texture
		// coordinate on to the fragment shader.
		m_vertexShader = PictureFilter.loadShader(GLES20.GL_VERTEX_SHADER,
                "attribute vec4 position;" +
                "attribute vec4 inputTextureCoordinate;" +
                "uniform mat4 uMVPMatrix;" +
                "varying vec2 textureCoordinate;" +
                "void main()" +
                "{" +
                	"gl_Position = position* uMVPMatrix;" +
                	"textureCoordinate = inputTextureCoordinate.xy;" +
                "}");
    		
    	m_fragmentShader = PictureFilter.loadShader(GLES20.GL_FRAGMENT_SHADER,
    			contrastShaderCode);
    	
    	m_glProgram = GLES20.glCreateProgram();             // create empty OpenGL ES Program
    	GLES20.glAttachShader(m_glProgram, m_vertexShader);   // add the vertex shader to program
    	GLES20.glAttachShader(m_glProgram, m_fragmentShader); // add the fragment shader to program
    	
    	GLES20.glLinkProgram(m_glProgram);
    	
    	// Set only after the program is linked, so applyFilter relies on this method having run
    	// first.
    	m_isInit = true;
	}
	
	@Override
	public void applyFilter(IGLBasePictureFilter.FilterParams fparam)
	{
		// Output goes to a frame buffer built for the destination texture, and this buffer is
		// deleted once drawing ends.
		int[] fb = createFrameBufer(fparam.texArray.get(fparam.destTexture)); //FrameBuffer
		
		GLES20.glUseProgram(m_glProgram);
        
        //passing vertex coordinates to the shader
        int mPositionHandle = GLES20.glGetAttribLocation(m_glProgram, "position");  
        GLES20.glEnableVertexAttribArray(mPositionHandle);  
        // Each vertex is three floats, which gives a stride of 3 * 4 = 12 bytes.
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 12, fparam.canvasCoords);
        
      //passing source texture to the shader
        int mTexture = GLES20.glGetUniformLocation(m_glProgram, "inputImageTexture");
        int mtextCoords = GLES20.glGetAttribLocation(m_glProgram, "inputTextureCoordinate");  
        // The texture unit number is the same as srcTexture, so the sampler uniform gets that same
        // number below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + fparam.srcTexture);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fparam.texArray.get(fparam.srcTexture));
        GLES20.glUniform1i(mTexture, fparam.srcTexture);  
        
        GLES20.glEnableVertexAttribArray(mtextCoords);
        GLES20.glVertexAttribPointer(mtextCoords, 2, GLES20.GL_FLOAT, false, 0, fparam.texCoords);
        
        //texture contrast filter parameters
        int mcontrast = GLES20.glGetUniformLocation(m_glProgram, "contrast");
   		GLES20.glUniform1f(mcontrast, m_curContrast);  
   		
   		//texture brightness filter parameter
   		int mbrightness = GLES20.glGetUniformLocation(m_glProgram, "brightness");
		GLES20.glUniform1f(mbrightness, m_curBrightness); 
		
		//final transformation matrix
		int mMVPMatrix = GLES20.glGetUniformLocation(m_glProgram, "uMVPMatrix");
		GLES20.glUniformMatrix4fv(mMVPMatrix, 1, false, fparam.mvpMatrix, 0);
		
		//Draw
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		
		GLES20.glDisableVertexAttribArray(mtextCoords);
		GLES20.glDisableVertexAttribArray(mPositionHandle);
		
		GLES20.glDeleteFramebuffers(1, fb, 0); //remove Framebuffer
		
	    GLES20.glUseProgram(0); //stop tool shaders activity
	}
	
	@Override
	public void setFilterOptions(Pair<String, Object>[] options)
	{
		// A null array resets to contrast 1 and brightness 0; the shader then returns each channel
		// unchanged, since (c - 0.5) * 1 + 0.5 + 0 = c.
		if (options == null)
		{
			m_curContrast = BASE_CONTRAST_VALUE;
			m_curBrightness = BASE_BRIGHTNESS_VALUE;
			
			return;
		}
		Pair<String, Object> opt_pair;
		// Expects two pairs in either order: the brightness pair is found by its key, and the
		// other pair is taken as contrast. Each stored value lies in -100 to 100, so adding 100
		// gives the slider range; for example, brightness -40 becomes 60 and then -0.4.
		if (options[0].first.equals(BRIGHTNESS_OPT_PARAM))
		{
			m_curBrightness = GUI2GL_B((Integer)(options[0].second) + 100);
			opt_pair = options[1];
		}
		else
		{
			m_curBrightness = GUI2GL_B((Integer)(options[1].second) + 100);
			opt_pair = options[0];
		}
		
		m_curContrast = GUI2GL_C((Integer)(opt_pair.second) + 100);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Pair<String, Object>[] getFilterOptions()
	{
		// Brightness comes first and contrast second, and subtracting 100 makes the neutral
		// setting 0 for both, which setFilterOptions reads back.
		Pair<String, Object>[] arr_out = new Pair[2];
		arr_out[0] = new Pair<String, Object>(BRIGHTNESS_OPT_PARAM, GL2GUI_B() - 100);
		arr_out[1] = new Pair<String, Object>(CONTRAST_OPT_PARAM, GL2GUI_C() - 100);
		
		return arr_out;
	}
	
	@Override
	public View createToolBar() {
		
		// Each call inflates a new view and replaces the slider fields, so listeners act on the
		// most recent toolbar.
		View toolbar = View.inflate(m_context, R.layout.photoeditor_contrast_filter_view, null);
		
		m_contrastScale = (SeekBar) toolbar.findViewById(R.id.phedt_contrast_seek);
		m_contrastScale.setOnSeekBarChangeListener(this);
		
		m_brightnessScale = (SeekBar) toolbar.findViewById(R.id.phedt_brightness_seek);
		m_brightnessScale.setOnSeekBarChangeListener(this);
		
		ImageView lowerBtn = (ImageView) toolbar.findViewById(R.id.phedt_lesscontrast_btn);
		// The four step buttons move a slider by one step and stay within 0 and its maximum;
		// setProgress then triggers onProgressChanged, which updates the value and repaints.
		lowerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int c = m_contrastScale.getProgress();
				if (c > 0) {
					m_contrastScale.setProgress(--c);
				}
			}
		});
		
		ImageView upperBtn = (ImageView) toolbar.findViewById(R.id.phedt_morecontrast_btn);
		upperBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int c = m_contrastScale.getProgress();
				if (c < m_contrastScale.getMax()) {
					m_contrastScale.setProgress(++c);
				}
			}
		});
		
		ImageView lbBtn = (ImageView) toolbar.findViewById(R.id.phedt_lessbrightness_btn);
		lbBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int c = m_brightnessScale.getProgress();
				if (c > 0) {
					m_brightnessScale.setProgress(--c);
				}
			}
		});
		
		ImageView mbBtn = (ImageView) toolbar.findViewById(R.id.phedt_morebrightness_btn);
		mbBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int c = m_brightnessScale.getProgress();
				if (c < m_brightnessScale.getMax()) {
					m_brightnessScale.setProgress(++c);
				}
			}
		});
		
		mToolBarView = toolbar;
							
	    return toolbar;
	}
	

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Any slider other than the contrast one is treated as brightness, which holds because
		// this listener is registered only on these two sliders.
		if(seekBar == m_contrastScale) {
			m_curContrast = GUI2GL_C(progress);
		}
		else {
			m_curBrightness = GUI2GL_B(progress);
		}
		// Repaints on every change, whether from the user or from a step button.
		m_updater.repaint();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { }
}
