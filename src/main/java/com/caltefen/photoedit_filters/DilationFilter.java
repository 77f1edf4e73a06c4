/*
 * Performs a colour dilation with a radius of four texels on the GPU: each output pixel takes the
 * per-channel maximum of nine samples along a line. applyFilter draws twice with the same program.
 * The first draw uses a vertical step. The second uses a horizontal step, samples the destination
 * texture and renders into a freshly created texture, so the two one-dimensional maxima add up to
 * a 9x9 square maximum. The new texture then replaces the destination entry in the shared texture
 * list, and the old destination texture is deleted. initialize must build the program on the
 * current GL context before applyFilter runs.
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

/**
 * Holds no state of its own beyond the GL handles inherited from SimplePictureFilter, and exposes
 * no options, so the shader code fixes the radius.
 */
public class DilationFilter extends SimplePictureFilter implements IPicturesFilter,IGLPictureFilter
{

	/**
	 * Computes nine texture coordinates along (texelWidthOffset, texelHeightOffset): the centre
	 * plus one to four steps on each side. Setting one offset to zero makes a pass purely vertical
	 * or purely horizontal. position is multiplied on the left of uMVPMatrix, which GLSL treats as
	 * a row vector.
	 */
	private static final String dilateRadius4VertexCode="attribute vec4 position;"+
													"attribute vec2 inputTextureCoordinate;"+
													"uniform mat4 uMVPMatrix;"+
													"uniform float texelWidthOffset;"+
													"uniform float texelHeightOffset;"+
													"varying vec2 centerTextureCoordinate;"+
													"varying vec2 oneStepPositiveTextureCoordinate;"+
													"varying vec2 oneStepNegativeTextureCoordinate;"+
													"varying vec2 twoStepsPositiveTextureCoordinate;"+
													"varying vec2 twoStepsNegativeTextureCoordinate;"+
													"varying vec2 threeStepsPositiveTextureCoordinate;"+
													"varying vec2 threeStepsNegativeTextureCoordinate;"+
													"varying vec2 fourStepsPositiveTextureCoordinate;"+
													"varying vec2 fourStepsNegativeTextureCoordinate;"+
													"void main()" +
													"{"+
													"gl_Position = position * uMVPMatrix;"+
													"vec2 offset = vec2(texelWidthOffset, texelHeightOffset);"+
													"centerTextureCoordinate = inputTextureCoordinate;"+
													"oneStepNegativeTextureCoordinate = inputTextureCoordinate - offset;"+
													"oneStepPositiveTextureCoordinate = inputTextureCoordinate + offset;"+
													"twoStepsNegativeTextureCoordinate = inputTextureCoordinate - (offset * 2.0);"+
													"twoStepsPositiveTextureCoordinate = inputTextureCoordinate + (offset * 2.0);"+
													"threeStepsNegativeTextureCoordinate = inputTextureCoordinate - (offset * 3.0);"+
													"threeStepsPositiveTextureCoordinate = inputTextureCoordinate + (offset * 3.0);"+
													"fourStepsNegativeTextureCoordinate = inputTextureCoordinate - (offset * 4.0);"+
													"fourStepsPositiveTextureCoordinate = inputTextureCoordinate + (offset * 4.0);"+
													"}";
	
	/**
	 * Takes the component-wise max of the nine samples, so R, G, B and A each grow independently.
	 * For example, red samples 0.2, 0.7 and 0.4 give red 0.7 even when green's maximum came from a
	 * different sample.
	 */
	private static final String dilateRadius4FragmentCode="precision highp float;"+
													"varying vec2 centerTextureCoordinate;"+
													"varying vec2 oneStepPositiveTextureCoordinate;"+
													"varying vec2 oneStepNegativeTextureCoordinate;"+
													"varying vec2 twoStepsPositiveTextureCoordinate;"+
													"varying vec2 twoStepsNegativeTextureCoordinate;"+
													"varying vec2 threeStepsPositiveTextureCoordinate;"+
													"varying vec2 threeStepsNegativeTextureCoordinate;"+
													"varying vec2 fourStepsPositiveTextureCoordinate;"+
													"varying vec2 fourStepsNegativeTextureCoordinate;"+
												    "uniform sampler2D inputImageTexture;"+
													"void main()" +
													"{"+
													"lowp vec4 centerIntensity = texture2D(inputImageTexture, centerTextureCoordinate);"+
													"lowp vec4 oneStepPositiveIntensity = texture2D(inputImageTexture, oneStepPositiveTextureCoordinate);"+
													"lowp vec4 oneStepNegativeIntensity = texture2D(inputImageTexture, oneStepNegativeTextureCoordinate);"+
													"lowp vec4 twoStepsPositiveIntensity = texture2D(inputImageTexture, twoStepsPositiveTextureCoordinate);"+
													"lowp vec4 twoStepsNegativeIntensity = texture2D(inputImageTexture, twoStepsNegativeTextureCoordinate);"+
													"lowp vec4 threeStepsPositiveIntensity = texture2D(inputImageTexture, threeStepsPositiveTextureCoordinate);"+
													"lowp vec4 threeStepsNegativeIntensity = texture2D(inputImageTexture, threeStepsNegativeTextureCoordinate);"+
													"lowp vec4 fourStepsPositiveIntensity = texture2D(inputImageTexture, fourStepsPositiveTextureCoordinate);"+
													"lowp vec4 fourStepsNegativeIntensity = texture2D(inputImageTexture, fourStepsNegativeTextureCoordinate);"+
													"lowp vec4 maxValue = max(centerIntensity, oneStepPositiveIntensity);"+
													"maxValue = max(maxValue, oneStepNegativeIntensity);"+
													"maxValue = max(maxValue, twoStepsPositiveIntensity);"+
													"maxValue = max(maxValue, twoStepsNegativeIntensity);"+
													"maxValue = max(maxValue, threeStepsPositiveIntensity);"+
													"maxValue = max(maxValue, threeStepsNegativeIntensity);"+
													"maxValue = max(maxValue, fourStepsPositiveIntensity);"+
													"gl_FragColor = max(maxValue, fourStepsNegativeIntensity);"+
													"}";
	
	 /**
	  * Name reported by getFilterName.
	  */
	 private final String FILTER_NAME="dilate";
	 /**
	  * Identifier reported by getToolID.
	  */
	 private final int FILTER_ID=10011;
	
	 /**
	  * No GL objects are created here; they are built in initialize.
	  */
	 public DilationFilter(Context context)
	  {
	    super(context);
	  }
	
	/**
	 * Compiles both shaders and links them into m_glProgram. Every GLES20 call acts on the current
	 * context, so this must run on a thread that has one.
	 */
	@Override
	public void initialize()
	{
	  m_vertexShader=PictureFilter.loadShader(GLES20.GL_VERTEX_SHADER,dilateRadius4VertexCode);
	  m_fragmentShader=PictureFilter.loadShader(GLES20.GL_FRAGMENT_SHADER,dilateRadius4FragmentCode);
	  m_glProgram=GLES20.glCreateProgram();
	  GLES20.glAttachShader(m_glProgram,m_vertexShader);
	  GLES20.glAttachShader(m_glProgram,m_fragmentShader);
	  GLES20.glLinkProgram(m_glProgram);
	  m_isInit=true;
	}
	
	/**
	 * Dilates texArray[srcTexture] and leaves the result under texArray[destTexture], replacing
	 * that entry with a new texture id. srcTexture serves both as an index into texArray and as a
	 * texture unit number.
	 */
	@Override
    public void applyFilter(IGLBasePictureFilter.FilterParams paramsStructure)
	{
		// Framebuffer built by the base class for the destination texture; it is deleted at the
		// end of this call.
		int[] mFiltFrameBuffer=this.createFrameBufer(paramsStructure.texArray.get(paramsStructure.destTexture));
		// Size of one texel step in the draw's coordinate space. For example, glHeight 1.0 and
		// texHeight 512 give a step of about 0.00195, so samples sit one texel apart.
		float  trgTileHeight  = paramsStructure.glHeight/paramsStructure.texHeight;
	    float  trgTileWidth   = paramsStructure.glWidth/paramsStructure.texWidth;
		GLES20.glUseProgram(this.m_glProgram);
		//Get shader `position` parameter
		int mPositionHandle = GLES20.glGetAttribLocation(this.m_glProgram,"position");
		//Enable position vectices handle
		GLES20.glEnableVertexAttribArray(mPositionHandle);			
		//Set position coord data
		GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 3*4, paramsStructure.canvasCoords);
		//Get shader `inputImageTexture` handle
		int mTextureHandle=GLES20.glGetUniformLocation(this.m_glProgram,"inputImageTexture");
		//Get shader Texture coords
    	int mTexCoordsHandle=GLES20.glGetAttribLocation(this.m_glProgram,"inputTextureCoordinate");
    	//Set active texture (by unit)    	
    	GLES20.glActiveTexture(GLES20.GL_TEXTURE0+paramsStructure.srcTexture);
    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,paramsStructure.texArray.get(paramsStructure.srcTexture));
    	// The sampler uniform takes the unit index, not the texture id, so this value matches the
    	// unit activated above.
    	GLES20.glUniform1i(mTextureHandle,paramsStructure.srcTexture);
    	//Enable texturing vertices handle
 	    GLES20.glEnableVertexAttribArray(mTexCoordsHandle);
 	    //Set texture coords
 	    GLES20.glVertexAttribPointer(mTexCoordsHandle, 2, GLES20.GL_FLOAT, false, 0,paramsStructure.texCoords);
 	    //set shader `texelWidthOffset`
 	    int texOffsetHandle=GLES20.glGetUniformLocation(this.m_glProgram,"texelWidthOffset");
 	    // First pass: no horizontal step, and trgTileHeight vertically, so the max runs over a
 	    // 9-texel column.
 	    GLES20.glUniform1f(texOffsetHandle, 0.0f);
 	   // set shader 'texelHeightOffset'
 	    int texHeightHandle=GLES20.glGetUniformLocation(this.m_glProgram,"texelHeightOffset");
 	    GLES20.glUniform1f(texHeightHandle,trgTileHeight );
 	    //Get shader mvpMatrix uniform variable
 	    int mvpMatrixHandle=GLES20.glGetUniformLocation(this.m_glProgram, "uMVPMatrix");
		//Set MVP Matrix data
 	    GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, paramsStructure.mvpMatrix, 0);
		//Draw model
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		//Unbind VertexAttribArray
		GLES20.glDisableVertexAttribArray(mPositionHandle);
		//Wait operations
		GLES20.glFinish();
		// Will hold the id of the texture that receives the second pass.
		IntBuffer textsList=IntBuffer.allocate(1);
		// Unit 6 stays active for the rest of the call, so the binds below and the sampler value 6
		// all refer to it.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE6);
		Buffer imagePixelBuffer;
		if (paramsStructure.useFullColor)
		{
		  // RGBA with unsigned bytes needs 4 bytes per pixel, so 512x512 gives 1,048,576 bytes.
		  // The contents are only initial data, which the clear and the second draw overwrite.
		  imagePixelBuffer=ByteBuffer.allocateDirect(paramsStructure.texWidth*paramsStructure.texHeight*4).order(ByteOrder.nativeOrder()).asIntBuffer();				
		}
		else
		{
		  // RGB 5-6-5 packs each pixel into one 16-bit value, so 2 bytes per pixel.
		  imagePixelBuffer=ByteBuffer.allocateDirect(paramsStructure.texWidth*paramsStructure.texHeight*2).order(ByteOrder.nativeOrder()).asShortBuffer();				
		}		
		GLES20.glGenTextures(1,textsList);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textsList.get(0));
		// Clamping and linear filtering take effect when this texture is sampled later, after it
		// has become the destination.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		// The format and type chosen here must match the buffer size chosen above, or glTexImage2D
		// would read past its end.
		if (paramsStructure.useFullColor)
        {
          GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,paramsStructure.texWidth,paramsStructure.texHeight,0,GLES20.GL_RGBA,GLES20.GL_UNSIGNED_BYTE,imagePixelBuffer);
        }
        else
        {
          GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB,paramsStructure.texWidth,paramsStructure.texHeight,0,GLES20.GL_RGB,GLES20.GL_UNSIGNED_SHORT_5_6_5,imagePixelBuffer);
        }
		GLES20.glFinish();
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,mFiltFrameBuffer[0]);
		// Redirects the framebuffer to the new texture, so the second draw writes there rather
		// than into the destination texture it is about to read.
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,textsList.get(0),0);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT|GLES20.GL_DEPTH_BUFFER_BIT);
		GLES20.glFinish();
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		// Replaces the new texture on unit 6 with the destination texture, so this pass never
		// samples the texture it renders into.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,paramsStructure.texArray.get(paramsStructure.destTexture));
		GLES20.glUniform1i(mTextureHandle,6);
		// Second pass: horizontal step only, turning the column maxima into a 9x9 square maximum.
		GLES20.glUniform1f(texOffsetHandle, trgTileWidth);
		GLES20.glUniform1f(texHeightHandle, 0.0f);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(mPositionHandle);
		GLES20.glFinish();
		// Swaps ids: the destination slot will name the new texture, and textsList is reused to
		// delete the old destination texture. Any id of the old destination texture held elsewhere
		// is invalid after this call.
		int tempTex=paramsStructure.texArray.get(paramsStructure.destTexture);
		paramsStructure.texArray.set(paramsStructure.destTexture,textsList.get(0));
		textsList.put(0,tempTex);
		GLES20.glDeleteTextures(1, textsList);
		GLES20.glDisableVertexAttribArray(mTexCoordsHandle);
		GLES20.glDisableVertexAttribArray(mPositionHandle);
		// The framebuffer lives only for one call and is deleted once both passes are done.
		GLES20.glDeleteFramebuffers(1,mFiltFrameBuffer,0);
		// Unbinds the program so later GL work does not draw with this shader.
		GLES20.glUseProgram(0);
		GLES20.glFinish();
		System.gc();
	}
	
    @Override
    public Pair<String,Object>[] getFilterOptions()
    {
    	// No adjustable options: callers get null, not an empty array.
    	return null;
    }
    
    /**
     * Ignores every option, since the radius and the passes are fixed.
     */
    @Override
    public void setFilterOptions(Pair<String,Object>[] filterOptions)
    {
    }

    @Override
    public String getFilterName()
    {
    	return FILTER_NAME;
    }

	@Override
	public int getToolID()
	{
		return FILTER_ID;
	}

	/**
	 * Loads the button icon from resources through the context held by the base class.
	 */
	@Override
	public Drawable getButtonImage()
	{
	  return m_context.getResources().getDrawable(R.drawable.photoeditor_dilate_filter_btn);		
	}
}
