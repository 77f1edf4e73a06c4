/*
 * Erodes the destination image so that each output pixel becomes the per-channel minimum of a 9x9
 * block of neighbours, computed as two 9-tap passes. initialize compiles and links the shader pair
 * once, and applyFilter uses that program, so it must run afterwards with a current GL context.
 * The first pass runs the shader vertically on the source texture. The second pass samples the
 * destination texture horizontally and renders into a newly allocated texture of the same size.
 * That texture then replaces the destination entry in params.texArray, and the old texture is
 * deleted.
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

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class ErosionFilter extends SimplePictureFilter implements IPicturesFilter, IGLPictureFilter
{
	
	public ErosionFilter(Context context)
	{
		super(context);
	}

	/**
	 * Returned unchanged by getFilterName and getToolID.
	 */
	private final String      FILTER_NAME = "erode";
	private final int         FILTER_ID   = 10012;
	
	/**
	 * Emits the centre coordinate plus eight more at ±1 to ±4 multiples of (texelWidthOffset,
	 * texelHeightOffset). applyFilter always zeroes one component, so the nine taps lie on a
	 * single column or row. The position is multiplied on the left of uMVPMatrix, so the matrix
	 * acts as its transpose.
	 */
	private final static String erodeRadius4VertexCode = "attribute vec4 position;"
														+"attribute vec2 inputTextureCoordinate;"
														
														+"uniform mat4 uMVPMatrix;"
														+"uniform float texelWidthOffset;"
														+"uniform float texelHeightOffset;"
	
														+"varying vec2 centerTextureCoordinate;"
														+"varying vec2 oneStepPositiveTextureCoordinate;"
														+"varying vec2 oneStepNegativeTextureCoordinate;"
														+"varying vec2 twoStepsPositiveTextureCoordinate;"
														+"varying vec2 twoStepsNegativeTextureCoordinate;"
														+"varying vec2 threeStepsPositiveTextureCoordinate;"
														+"varying vec2 threeStepsNegativeTextureCoordinate;"
														+"varying vec2 fourStepsPositiveTextureCoordinate;"
														+"varying vec2 fourStepsNegativeTextureCoordinate;"
	
														+"void main()"
														+"{"
														+"gl_Position = position * uMVPMatrix;"
														+"vec2 offset = vec2(texelWidthOffset, texelHeightOffset);"
														+"centerTextureCoordinate = inputTextureCoordinate;"
														+"oneStepNegativeTextureCoordinate = inputTextureCoordinate - offset;"
														+"oneStepPositiveTextureCoordinate = inputTextureCoordinate + offset;"
														+"twoStepsNegativeTextureCoordinate = inputTextureCoordinate - (offset * 2.0);"
														+"twoStepsPositiveTextureCoordinate = inputTextureCoordinate + (offset * 2.0);"
														+"threeStepsNegativeTextureCoordinate = inputTextureCoordinate - (offset * 3.0);"
														+"threeStepsPositiveTextureCoordinate = inputTextureCoordinate + (offset * 3.0);"
														+"fourStepsNegativeTextureCoordinate = inputTextureCoordinate - (offset * 4.0);"
														+"fourStepsPositiveTextureCoordinate = inputTextureCoordinate + (offset * 4.0);"
														+"}";

	/**
	 * Takes the component-wise min of the nine samples, for example reds 0.9, 0.7 and 0.3 among
	 * the taps give 0.3. Alpha is minimized too, so a transparent pixel within four steps makes
	 * the output transparent.
	 */
	private final static String erodeRadius4FragmentCode = "precision highp float;"
														+"varying vec2 centerTextureCoordinate;"
														+"varying vec2 oneStepPositiveTextureCoordinate;"
														+"varying vec2 oneStepNegativeTextureCoordinate;"
														+"varying vec2 twoStepsPositiveTextureCoordinate;"
														+"varying vec2 twoStepsNegativeTextureCoordinate;"
														+"varying vec2 threeStepsPositiveTextureCoordinate;"
														+"varying vec2 threeStepsNegativeTextureCoordinate;"
														+"varying vec2 fourStepsPositiveTextureCoordinate;"
														+"varying vec2 fourStepsNegativeTextureCoordinate;"
	
														+"uniform sampler2D inputImageTexture;"
	
														+"void main()"
														+"{"
														+"lowp vec4 centerIntensity = texture2D(inputImageTexture, centerTextureCoordinate);"
														+"lowp vec4 oneStepPositiveIntensity = texture2D(inputImageTexture, oneStepPositiveTextureCoordinate);"
														+"lowp vec4 oneStepNegativeIntensity = texture2D(inputImageTexture, oneStepNegativeTextureCoordinate);"
														+"lowp vec4 twoStepsPositiveIntensity = texture2D(inputImageTexture, twoStepsPositiveTextureCoordinate);"
														+"lowp vec4 twoStepsNegativeIntensity = texture2D(inputImageTexture, twoStepsNegativeTextureCoordinate);"
														+"lowp vec4 threeStepsPositiveIntensity = texture2D(inputImageTexture, threeStepsPositiveTextureCoordinate);"
														+"lowp vec4 threeStepsNegativeIntensity = texture2D(inputImageTexture, threeStepsNegativeTextureCoordinate);"
														+"lowp vec4 fourStepsPositiveIntensity = texture2D(inputImageTexture, fourStepsPositiveTextureCoordinate);"
														+"lowp vec4 fourStepsNegativeIntensity = texture2D(inputImageTexture, fourStepsNegativeTextureCoordinate);"
	
														+"lowp vec4 minValue = min(centerIntensity, oneStepPositiveIntensity);"
														+"minValue = min(minValue, oneStepNegativeIntensity);"
														+"minValue = min(minValue, twoStepsPositiveIntensity);"
														+"minValue = min(minValue, twoStepsNegativeIntensity);"
														+"minValue = min(minValue, threeStepsPositiveIntensity);"
														+"minValue = min(minValue, threeStepsNegativeIntensity);"
														+"minValue = min(minValue, fourStepsPositiveIntensity);"
														+"gl_FragColor = min(minValue, fourStepsNegativeIntensity);"
														+"}";
	
	@Override
	public Drawable getButtonImage()
	{
		int toolBtnImageID = R.drawable.photoeditor_erode_filter_btn;
		return m_context.getResources().getDrawable(toolBtnImageID);
	}

	/**
	 * The filter has no options; callers get null rather than an empty array.
	 */
	@Override
	public Pair<String, Object>[] getFilterOptions()
	{
		return null;
	}

	@Override
	public int getToolID()
	{
		return FILTER_ID;
	}

	@Override
	public void initialize()
	{
		// Both shader handles are kept in the inherited fields as well as attached to the program.
		final int vertexShaderHandle = PictureFilter.loadShader (GLES20.GL_VERTEX_SHADER, erodeRadius4VertexCode);
		final int fragmentShaderHandle = PictureFilter.loadShader (GLES20.GL_FRAGMENT_SHADER, erodeRadius4FragmentCode);

		m_vertexShader   = vertexShaderHandle;
		m_fragmentShader = fragmentShaderHandle;
		
		m_glProgram = GLES20.glCreateProgram ();
		
		GLES20.glAttachShader (m_glProgram, vertexShaderHandle);
		GLES20.glAttachShader (m_glProgram, fragmentShaderHandle);
		
		GLES20.glLinkProgram (m_glProgram);
		// Set only after linking, so the flag marks a program that applyFilter can use.
		m_isInit = true;
	}

	@Override
	public void applyFilter(IGLBasePictureFilter.FilterParams params)
	{
		int[]  fb;
		int    h;
		int    position;
		int    aTextureCoord;
		int    draw_buffer;
		int    pTexture;
		int    texelWidthOffset;
		int    texelHeightOffset;
		int    pixelType;
		Buffer pixels;
		
	    // One texel expressed in GL coordinate units: the ratio of the GL extent to the texture
	    // size in that direction.
	    float  texelHeight = params.glHeight / params.texHeight;
	    float  texelWidth  = params.glWidth / params.texWidth;
	    
		// The framebuffer is built from the destination texture handle and is deleted at the end
		// of this method.
		fb = createFrameBufer(params.texArray.get(params.destTexture).intValue());
	    
	    // first pass: vertical erosion
	    GLES20.glUseProgram(m_glProgram);
	    position = GLES20.glGetAttribLocation(m_glProgram, "position");
	    GLES20.glEnableVertexAttribArray (position);
	    
	    // canvasCoords holds three floats per vertex, hence the 12-byte stride. Four of these
	    // vertices are drawn as a triangle strip.
	    GLES20.glVertexAttribPointer  (position, 
	   		                            3, 
		   		                        GLES20.GL_FLOAT, 
		   		                        false, 
		   		                        3 * 4, 
		   		                        params.canvasCoords);
	    
	    pTexture = GLES20.glGetUniformLocation(m_glProgram, "inputImageTexture");
	    aTextureCoord = GLES20.glGetAttribLocation(m_glProgram, "inputTextureCoordinate");
	    
	    // The srcTexture index serves as the texture unit number, as the key into texArray and as
	    // the sampler value. It must therefore be below the device's texture unit count.
	    GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + params.srcTexture);
	    GLES20.glBindTexture (GLES20.GL_TEXTURE_2D, params.texArray.get(params.srcTexture).intValue());
	    GLES20.glUniform1i(pTexture, params.srcTexture);
	    GLES20.glEnableVertexAttribArray(aTextureCoord);
	    
	    GLES20.glVertexAttribPointer  (aTextureCoord,
   		                                2,
   		                                GLES20.GL_FLOAT,
   		                                false,
   		                                0,
   		                                params.texCoords);
	    
	    texelWidthOffset = GLES20.glGetUniformLocation(m_glProgram, "texelWidthOffset");
	    // Vertical pass: the offset is (0, one texel height).
	    GLES20.glUniform1f(texelWidthOffset, 0.0f);
	    texelHeightOffset = GLES20.glGetUniformLocation(m_glProgram, "texelHeightOffset");
	    GLES20.glUniform1f(texelHeightOffset, texelHeight);
	    
	    h = GLES20.glGetUniformLocation(m_glProgram, "uMVPMatrix");
	    GLES20.glUniformMatrix4fv (h, 1, false, params.mvpMatrix,0);
	    
	    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP,
                0,
                4);
       
	    GLES20.glDisableVertexAttribArray(position);
       
	    // Blocks until the first pass has finished drawing.
	    GLES20.glFinish();
	     
	    // second pass: horizontal erosion into a new texture
	    IntBuffer  tex = IntBuffer.allocate(1);
	     
	    // Unit 6 is where the new texture is set up. At 268 the destination texture is bound to
	    // the same unit, and 269 points the sampler at it for pass two.
	    GLES20.glActiveTexture(GLES20.GL_TEXTURE6);
	 
	    // Sizes the zero-filled buffer to the texture. For example, 640x480 in full colour is
	    // 1,228,800 bytes, viewed as 307,200 ints. In 5-6-5 mode it is 614,400 bytes, viewed as
	    // 307,200 shorts.
	    if (params.useFullColor)
	    {
		     pixels = ByteBuffer.allocateDirect(params.texWidth*params.texHeight*4).order(ByteOrder.nativeOrder()).asIntBuffer();
		     pixelType = GLES20.GL_UNSIGNED_BYTE;
	    } else
	    {
		     pixels = ByteBuffer.allocateDirect(params.texWidth*params.texHeight*2).order(ByteOrder.nativeOrder()).asShortBuffer();
		     pixelType = GLES20.GL_UNSIGNED_SHORT_5_6_5;
	    }
	 
	    // The new texture takes the same dimensions and format choice as the buffer above, so pass
	    // two renders into a blank image the size of the source.
	    GLES20.glGenTextures(1, tex);
	 
	    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex.get(0));
	    
	    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, 
	        		                GLES20.GL_TEXTURE_WRAP_S,
	        		                0x812f);
	         
	    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, 
	        		                GLES20.GL_TEXTURE_WRAP_T,
	        		                0x812f);
	    // Linear filtering blends neighbouring texels when a tap falls between texel centres.
	    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, 
	        		                GLES20.GL_TEXTURE_MAG_FILTER,
	        		                GLES20.GL_LINEAR);
	    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
	        		                GLES20.GL_TEXTURE_MIN_FILTER,
	        		                GLES20.GL_LINEAR);
	    
	    if (params.useFullColor)
	    {
	        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,
        				            0,
        				            GLES20.GL_RGBA,
        				            params.texWidth,
        				            params.texHeight,
        				            0,
        				            GLES20.GL_RGBA,
        				            pixelType,
        				            pixels);
	    } else
	    {
	        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,
        				            0,
        				            GLES20.GL_RGB,
        				            params.texWidth,
        				            params.texHeight,
        				            0,
        				            GLES20.GL_RGB,
        				            pixelType,
        				            pixels);
	    }
	    
	    GLES20.glFinish();
	    
	    // Attaching the new texture to the framebuffer makes it the render target of pass two, and
	    // it is cleared before drawing.
	    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,  fb[0]);
	    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
   		                                   GLES20.GL_COLOR_ATTACHMENT0,
   		                                   GLES20.GL_TEXTURE_2D,
   		                                   tex.get(0),
   		                                   0);
	    
	    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);	    
	    GLES20.glFinish();
	    
	    // Re-enables the position array disabled after pass one; its pointer into canvasCoords is
	    // still set.
	    GLES20.glEnableVertexAttribArray(position);	    
	    // The destination texture becomes the input of the horizontal pass.
	    GLES20.glBindTexture  (GLES20.GL_TEXTURE_2D, params.texArray.get(params.destTexture).intValue());
	    GLES20.glUniform1i(pTexture, 6);
	    
	    GLES20.glEnableVertexAttribArray(aTextureCoord);
	    
	    // Horizontal pass: the offset is (one texel width, 0). Combined with the vertical pass,
	    // this gives a 9x9 minimum.
	    GLES20.glUniform1f(texelWidthOffset, texelWidth);
	    GLES20.glUniform1f(texelHeightOffset, 0.0f);
	    
	    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP,
                0,
                4);
       
	    GLES20.glDisableVertexAttribArray(position);
	    
	    GLES20.glFinish();
	      
	    // swap the new texture in and delete the old destination texture
	    draw_buffer = params.destTexture;
	    // Swaps handles so that texArray now owns the eroded texture. The old destination handle
	    // goes into tex, and only that old handle is deleted.
	    h = params.texArray.get(draw_buffer).intValue();
	    params.texArray.set(draw_buffer, Integer.valueOf(tex.get(0)));
	    tex.put(0, h);
	    
	    GLES20.glDeleteTextures(1, tex);
	    GLES20.glDisableVertexAttribArray(aTextureCoord);
	    GLES20.glDisableVertexAttribArray(position);
	    
	    // The framebuffer is created per call, so it is deleted here and the program is unbound
	    // before returning.
	    GLES20.glDeleteFramebuffers (1, fb, 0);
	    GLES20.glUseProgram(0);
	    
	    GLES20.glFinish();
	    // Requests a collection, which can release the direct pixel buffer allocated for this
	    // call.
	    Runtime.getRuntime().gc();
	}

	@Override
	public void setFilterOptions(Pair<String, Object>[] options)
	{
	}

	@Override
	public String getFilterName()
	{
		return FILTER_NAME;
	}

}
