/*
 * Colour-grading filter that renders the source texture into the destination texture through a
 * lookup table. initialize builds the shader program, a subclass then calls loadLookupTable to
 * upload its table to texture unit 7, and applyFilter draws one quad into a frame buffer bound to
 * the destination texture. Only the colour changes; alpha passes through, and there are no options
 * to store.
 */
package com.caltefen.photoeditor_core.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Pair;

/**
 * Maps each colour through a 512x512 lookup table of 8x8 tiles, 64x64 each: blue picks the tile,
 * red and green the texel inside it. The subclass loads its table in initialize().
 */
public abstract class LookupBaseFilter extends PictureFilter {

    /** The table's texture unit; the picture textures use the units of their texArray index. */
    private static final int LOOKUP_UNIT = 7;

    /**
     * Passes texture coordinates through unchanged; the position is multiplied as a row vector by
     * uMVPMatrix.
     */
    private static final String lookupVertexShader =
            "attribute vec4 position;" +
            "attribute vec4 inputTextureCoordinate;" +
            "uniform mat4 uMVPMatrix;" +
            "varying vec2 textureCoordinate;" +
            "void main()" +
            "{" +
            "gl_Position = position * uMVPMatrix;" +
            "textureCoordinate = inputTextureCoordinate.xy;" +
            "}";

    /**
     * Blue scaled to 0..63 picks two neighbouring tiles, floor and ceil, blended by its fraction.
     * For blue 0.5, the value 31.5 gives tile 31 at column 7, row 3 and tile 32 at column 0, row
     * 4, mixed half and half. Inside a tile, red and green span 63/512 after a half-texel offset,
     * so 0 hits the centre of the first texel and 1 the centre of the 64th.
     */
    private static final String lookupFragmentShader =
            "varying highp vec2 textureCoordinate;" +
            "uniform sampler2D inputImageTexture;" +
            "uniform sampler2D inputImageTexture2;" +
            "void main()" +
            "{" +
            "highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);" +
            "highp float blueColor = textureColor.b * 63.0;" +
            "highp vec2 quad1;" +
            "quad1.y = floor(floor(blueColor) / 8.0);" +
            "quad1.x = floor(blueColor) - (quad1.y * 8.0);" +
            "highp vec2 quad2;" +
            "quad2.y = floor(ceil(blueColor) / 8.0);" +
            "quad2.x = ceil(blueColor) - (quad2.y * 8.0);" +
            "highp vec2 texPos1;" +
            "texPos1.x = (quad1.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.r);" +
            "texPos1.y = (quad1.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.g);" +
            "highp vec2 texPos2;" +
            "texPos2.x = (quad2.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.r);" +
            "texPos2.y = (quad2.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.g);" +
            "highp vec4 newColor1 = texture2D(inputImageTexture2, texPos1);" +
            "highp vec4 newColor2 = texture2D(inputImageTexture2, texPos2);" +
            "gl_FragColor = vec4(mix(newColor1, newColor2, fract(blueColor)).rgb, textureColor.a);" +
            "}";

    /**
     * -1 until loadLookupTable has made a texture.
     */
    private int m_lookupTexture = -1;

    public LookupBaseFilter(Context context) {
        super(context);
    }

    @Override
    public void initialize() {
        m_vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, lookupVertexShader);
        m_fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, lookupFragmentShader);
        m_glProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(m_glProgram, m_vertexShader);
        GLES20.glAttachShader(m_glProgram, m_fragmentShader);
        GLES20.glLinkProgram(m_glProgram);
        m_isInit = true;
    }

    /** Uploads the table image into this filter's lookup texture (GL thread). */
    protected void loadLookupTable(int drawableRes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning off density scaling keeps the table at its pixel size, which the shader's
        // 512-based offsets assume.
        options.inScaled = false;
        Bitmap table = BitmapFactory.decodeResource(m_context.getResources(), drawableRes, options);
        // Reloading frees the previous table texture first.
        if (m_lookupTexture != -1)
            GLES20.glDeleteTextures(1, new int[]{m_lookupTexture}, 0);
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        m_lookupTexture = tex[0];
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + LOOKUP_UNIT);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_lookupTexture);
        // Linear filtering blends neighbouring table texels for in-between red and green values,
        // and clamping stops samples from wrapping to the opposite edge.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, table, 0);
        // The bitmap can be freed once GL holds its copy of the pixels.
        table.recycle();
    }

    @Override
    public void applyFilter(IGLBasePictureFilter.FilterParams params) {
        // Everything drawn below lands in the destination texture; this frame buffer is deleted at
        // the end.
        int[] frameBuffer = createFrameBufer(params.texArray.get(params.destTexture));
        GLES20.glUseProgram(m_glProgram);

        int position = GLES20.glGetAttribLocation(m_glProgram, "position");
        GLES20.glEnableVertexAttribArray(position);
        // Stride 12 is three floats of four bytes per vertex; the uv stride of 0 means tightly
        // packed pairs.
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 12, params.canvasCoords);
        int texCoord = GLES20.glGetAttribLocation(m_glProgram, "inputTextureCoordinate");
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, params.texCoords);

        // The source uses the unit equal to its texArray index, so srcTexture must not be 7 or the
        // table binding below would replace it.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + params.srcTexture);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, params.texArray.get(params.srcTexture));
        GLES20.glUniform1i(GLES20.glGetUniformLocation(m_glProgram, "inputImageTexture"), params.srcTexture);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + LOOKUP_UNIT);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_lookupTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(m_glProgram, "inputImageTexture2"), LOOKUP_UNIT);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(m_glProgram, "uMVPMatrix"), 1, false,
                params.mvpMatrix, 0);

        // Four vertices make the picture's quad as a triangle strip.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
        GLES20.glUseProgram(0);
    }

    @Override
    public Pair<String, Object>[] getFilterOptions() {
        // Returns null because there are no settings to store.
        return null;
    }

    @Override
    public void setFilterOptions(Pair<String, Object>[] options) {
    }
}
