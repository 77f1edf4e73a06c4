package com.caltefen.photoedit_enhance;

import android.content.Context;
import android.content.res.Resources;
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

/** Класс-фильтр HueSaturationEnhance. Изменение оттенка и насыщения изображения.*/
public class HueSaturationEnhance extends PictureEnhance implements IGLPictureFilter, SeekBar.OnSeekBarChangeListener {
	/** Идентификатор фильтра. */
	private static final int FILTER_ID = 11003;
	/** Текстовый идентификатор фильтра. */
	private static final String FILTER_NAME = "hue_saturation";
	/** Название опции фильтра. Значение оттенка. */
	private static final String HUE_PARAM = "value_hue";
	/** Название опции фильтра. Значение насыщенности. */
	private static final String SATURATION_PARAM = "value_saturation";
	/** Максимальное значение шкалы для оттенка. */
	private static final int MAX_SCALE_VAL_HUE =  180;
	/** Максимальное значение шкалы для насыщения. */
	private static final int MAX_SCALE_VAL_SATURATION =  200;
	
	
	/** Базовое значение оттенка(без изменений). */
	private static final float BASE_HUE_VALUE = 0F;
	/** Базовое значение насыщенности(без изменений). */
	private static final float BASE_SATURATION_VALUE = 1F;
	/** Название параметра шейдера для изменения оттенка. */
	private static final String SHADER_HUE_PARAM = "hueAdjust";
	/** Название параметра шейдера для изменения насыщенности. */
	private static final String SHADER_SATURATION_PARAM = "saturation";
	
	/** Значение оттенка. */
	private float m_curHue = BASE_HUE_VALUE;
	/** Значение насыщенности. */
	private float m_curSaturation = BASE_SATURATION_VALUE;
	/**Шейдер для оттенка и насыщения. */
    private static final String hueSaturationFragmentShaderCode =
					     "precision highp float;" +  
					     "varying highp vec2 textureCoordinate;" +
					    
					     "uniform sampler2D inputImageTexture;" +
					     "uniform mediump float hueAdjust;" +
					     "uniform lowp float saturation;" +
					     
					     "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);" +
					     
					     "const highp  vec4  kRGBToYPrime = vec4 (0.299, 0.587, 0.114, 0.0);" +
					     "const highp  vec4  kRGBToI     = vec4 (0.595716, -0.274453, -0.321263, 0.0);" +
					     "const highp  vec4  kRGBToQ     = vec4 (0.211456, -0.522591, 0.31135, 0.0);" +
					     
					     "const highp  vec4  kYIQToR   = vec4 (1.0, 0.9563, 0.6210, 0.0);"+
					     "const highp  vec4  kYIQToG   = vec4 (1.0, -0.2721, -0.6474, 0.0);" +
					     "const highp  vec4  kYIQToB   = vec4 (1.0, -1.1070, 1.7046, 0.0);" +
					     "void main()" +
					     "{" +
					        "highp vec4 color   = texture2D(inputImageTexture, textureCoordinate);" +
					        "highp float   YPrime  = dot (color, kRGBToYPrime);" +
					        "highp float   I      = dot (color, kRGBToI);" +
					        "highp float   Q      = dot (color, kRGBToQ);" +
					        
					        "highp float   hue     = atan (Q, I);" +
					        "highp float   chroma  = sqrt (I * I + Q * Q);" +
					        
					        "hue += (-hueAdjust);" +
					        
					        "Q = chroma * sin (hue);" +
					        "I = chroma * cos (hue);" +
					        
					        "highp vec4    yIQ   = vec4 (YPrime, I, Q, 0.0);" +
					        
					        "color.r = dot (yIQ, kYIQToR);" +
					        "color.g = dot (yIQ, kYIQToG);" +
					        "color.b = dot (yIQ, kYIQToB);" +
					    
					        "lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);" +
					        
					        "lowp float luminance = dot(textureColor.rgb, luminanceWeighting);" +
					        "lowp vec3 greyScaleColor = vec3(luminance);" +
					        
					        "gl_FragColor = vec4(mix(greyScaleColor, color.rgb, saturation), color.w);" +
					     "}";
    /** Графическая шкала для управления оттенком. */
	private SeekBar m_hueScale;
	/** Шкала для управления насыщением. */
	private SeekBar m_saturationScale;
	/** Партент для кнопок, к которым привязан обработчик onClick */
	private View mToolBarView = null;
	/** Конструктор класса 
	 * @param _context - контекст приложения. */
	public HueSaturationEnhance(Context _context) {
		super(_context);
	}
	
	/** Перейти из значения оттенка в градусах gui в значение оттенка в радианах GL программы.*/
    private float GUI2GL_Hue(int _value) {
        // The seek bar's progress is centred on 180, so 180 means no hue change. For example,
        // progress 270 gives 90 degrees, about 1.571 radians.
        return (float) Math.toRadians(_value-180);
    }
    
    /** Перейти из значения оттенка в радианах GL программы в значение оттенка в градусах gui.*/
    private Integer GL2GUI_Hue() {
        // Inverse of GUI2GL_Hue. A stored hue of 0 radians maps back to progress 180.
        return new Integer( (int) Math.round(Math.toDegrees(m_curHue)) + 180 );
    }
    
    /** Перейти из значения насыщенности в процентах gui в значение насыщенности gl */
    private float GUI2GL_Saturation(int _value) {     
        // Maps progress on a 0..200 scale to a factor of 0..2, so progress 100 gives 1.0, which is
        // unchanged saturation.
        return ( ((float)_value) * 2) / MAX_SCALE_VAL_SATURATION;
    }
    
    /** Перейти из значения насыщенности gl в значение насыщенности в процентах gui */
    private Integer GL2GUI_Saturation() {     
        // Inverse of GUI2GL_Saturation. For example, a factor of 0.5 maps back to progress 50.
        return new Integer(Math.round(m_curSaturation * MAX_SCALE_VAL_SATURATION / 2));
    }
	
	/** Опредляет способ обработки текстурных кординат(применять шейдеры и установить соотвествующие параметры. 
	 * Метод должен вызыть glDrawArrays.
	 * Входные параметры определены в классе FilterParams */
	public void applyFilter(IGLBasePictureFilter.FilterParams _params) {
		
		// The framebuffer is built around the destination texture so the draw renders into it. It
		// is deleted at the end of this method.
		int[] mFrameBuffers = createFrameBufer(_params.texArray.get(_params.destTexture).intValue());
		
		GLES20.glUseProgram(m_glProgram);

		int mPositionHandle=GLES20.glGetAttribLocation(m_glProgram, "position"); 

		GLES20.glEnableVertexAttribArray(mPositionHandle);
		// The stride of 12 bytes is three floats per vertex, matching the vec4 position attribute
		// filled from x, y and z.
		GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false,12, _params.canvasCoords);
		
        int texMainHandle = GLES20.glGetUniformLocation(m_glProgram, "inputImageTexture");
        int mTextureCoordHandle = GLES20.glGetAttribLocation(m_glProgram, "inputTextureCoordinate");    
	    
		// The texture unit number equals the source texture's index, and the sampler uniform below
		// is set to the same number. These two must stay in step.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + _params.srcTexture);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _params.texArray.get(_params.srcTexture).intValue());
		GLES20.glUniform1i(texMainHandle, _params.srcTexture); 
		
		GLES20.glEnableVertexAttribArray(mTextureCoordHandle);
		// A stride of 0 means the texture coordinates are tightly packed pairs of floats.
		GLES20.glVertexAttribPointer(mTextureCoordHandle, 2, GLES20.GL_FLOAT, false, 0, _params.texCoords);

		// The shader rotates each pixel's hue in the YIQ colour plane by minus this value in
		// radians, keeping luma and chroma unchanged; 0 leaves hue as it is.
		int uniformParam = GLES20.glGetUniformLocation(m_glProgram, SHADER_HUE_PARAM);
		GLES20.glUniform1f(uniformParam, m_curHue);
		
		// Saturation 0 gives the greyscale of the unshifted source pixel, 1 gives the hue-shifted
		// colour unchanged, and values above 1 push colours further from grey. Alpha is passed
		// through.
		uniformParam = GLES20.glGetUniformLocation(m_glProgram, SHADER_SATURATION_PARAM);
		GLES20.glUniform1f(uniformParam, m_curSaturation);    
		
		int mMVPMatrixHandle = GLES20.glGetUniformLocation(m_glProgram, "uMVPMatrix");
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, _params.mvpMatrix, 0);
		
		// Four vertices drawn as a triangle strip form the full-canvas quad.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		
		GLES20.glDisableVertexAttribArray(mTextureCoordHandle);
		GLES20.glDisableVertexAttribArray(mPositionHandle);

		GLES20.glDeleteFramebuffers(1, mFrameBuffers, 0);
		// Unbinding the program means the next filter starts with no program bound.
		GLES20.glUseProgram(0);
	}

	/** Создать view панели. Нельзя вызыать данный метод самостоятельно.
     * Нужно вызыть метод getToolBar предварительно установив updater*/
	public View createToolBar() {
		// Each call inflates a fresh panel and rebinds both seek bars to it. The listeners act on
		// whichever panel was created last.
		View mToolbarView = View.inflate(m_context,
                R.layout.photoeditor_huesaturation_enhance_view, null);
        
        m_hueScale = (SeekBar)mToolbarView.findViewById(R.id.phedt_hue_seek);
        m_hueScale.setOnSeekBarChangeListener(this);
        
        m_saturationScale = (SeekBar)mToolbarView.findViewById(R.id.phedt_saturation_seek);
        m_saturationScale.setOnSeekBarChangeListener(this);
        
        ImageView mLessHueBtn = (ImageView)mToolbarView.findViewById(R.id.phedt_less_hue_btn);
        mLessHueBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The step buttons change progress by one and stay within 0..getMax(). Calling
				// setProgress fires onProgressChanged, so the picture is repainted as well.
				int i = m_hueScale.getProgress();
				
				if( i > 0 ) {
					m_hueScale.setProgress(i-1);
				}
			}
		});
        
        ImageView mMoreHueBtn = (ImageView)mToolbarView.findViewById(R.id.phedt_more_hue_btn);
        mMoreHueBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int i = m_hueScale.getProgress();
				
				if( i < m_hueScale.getMax() ) {
					m_hueScale.setProgress(i+1);
				}
			}
		});
        
        ImageView mLessSaturationBtn = (ImageView)mToolbarView.findViewById(R.id.phedt_less_saturation_btn);
        mLessSaturationBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int i = m_saturationScale.getProgress();
				
				if( i > 0 ) {
					m_saturationScale.setProgress(i-1);
				}
			}
		});
        
        ImageView mMoreSaturationBtn = (ImageView)mToolbarView.findViewById(R.id.phedt_more_saturation_btn);
        mMoreSaturationBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int i = m_saturationScale.getProgress();
				
				if( i < m_saturationScale.getMax() ) {
					m_saturationScale.setProgress(i+1);
				}
			}
		});
        
        mToolBarView = mToolbarView;
        
        return mToolbarView;
	}

	/** Получить изображение кнопки для панели инструметов */
	public Drawable getButtonImage() {
		Resources res = m_context.getResources();
		return res.getDrawable(R.drawable.photoeditor_huesaturation_enhance);
	}

	/** Получить уникальное имя фильтра */
	public String getFilterName() {
		return FILTER_NAME;
	}

	/** Получить настроечные параметры фильтра Пары: текстовое имя опции и соответсвующее значение типа
	 * Пара:<br> String название параметра(value_hue или value_saturation)<br>
	 * Object значение 	параметра(Integer  или  Integer)*/
	public Pair<String, Object>[] getFilterOptions() {
		// The array is created raw because Java cannot create a generic array directly.
		@SuppressWarnings("unchecked")
		Pair<String, Object>[] mResultParams = new Pair[2];
		
		// Hue is exported as progress, where 180 means unchanged.
		mResultParams[0] = new Pair<String, Object>(HUE_PARAM, GL2GUI_Hue());
		// Saturation is exported shifted by -100, so 0 means unchanged. For example, a factor of
		// 1.0 becomes progress 100 and is exported as 0.
		mResultParams[1] = new Pair<String, Object>(SATURATION_PARAM, GL2GUI_Saturation()-100);
		return mResultParams;
	}

	/** Получить панель управления фильтром. */
	public View getToolBar() {
		return createToolBar();
	}

	/** Получить ID фильтра. */
	public int getToolID() {
		return FILTER_ID;
	}

	/** Вызывается при загрузке фильтра(загрузка шейдерных программ). */
	public void initialize() {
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
        		hueSaturationFragmentShaderCode);
        
        // m_isInit is set only after the program has been linked.
        m_glProgram = GLES20.glCreateProgram();             // create empty OpenGL ES Program
        GLES20.glAttachShader(m_glProgram, m_vertexShader);   // add the vertex shader to program
        GLES20.glAttachShader(m_glProgram, m_fragmentShader); // add the fragment shader to program
        GLES20.glLinkProgram(m_glProgram);                  // creates OpenGL ES program executables
        
        m_isInit = true;
	}

	/** Вызывается при измении положения шкалы. */
	public void onProgressChanged(SeekBar _seekBar, int _progress,
			boolean _fromUser) {
		// Any seek bar other than the hue one is treated as the saturation bar.
		if(_seekBar == m_hueScale) {
			m_curHue = GUI2GL_Hue(_progress);
		} else {
			m_curSaturation = GUI2GL_Saturation(_progress);
		}
		
		// m_updater must already be set, because this listener runs for both user drags and
		// programmatic setProgress calls.
		m_updater.repaint();
	}

	/** Вызывается при начале изменения положения шкалы.*/
	public void onStartTrackingTouch(SeekBar _seekBar) {
	}

	/** Вызывается при окнчании изменения положения шкалы.*/
	public void onStopTrackingTouch(SeekBar _seekBar) {
	}

	/** Передать настроечные параметры фильтра(если фильтр имеет дополнительные опции) */
	public void setFilterOptions(Pair<String, Object>[] _newParams) {
		// A null array resets both values to the no-change defaults.
		if( _newParams == null) {
			m_curHue = BASE_HUE_VALUE;
			m_curSaturation = BASE_SATURATION_VALUE;
			return;
		}
		Pair<String, Object> mHuePair,mSaturationPair;
		
		// Exactly two pairs are expected, with values of type Integer. If the first pair is not
		// the hue pair, the second one is taken as hue.
		if(_newParams[0].first.equals(HUE_PARAM)) {
			mHuePair = _newParams[0];
			mSaturationPair = _newParams[1];
		} else {
			mHuePair = _newParams[1];
			mSaturationPair = _newParams[0];
		}

		m_curHue = GUI2GL_Hue((Integer)mHuePair.second);
		// Adding 100 undoes the -100 shift from getFilterOptions. For example, -50 becomes
		// progress 50, a factor of 0.5.
		m_curSaturation = GUI2GL_Saturation(((Integer)mSaturationPair.second) +100);
	}

}
