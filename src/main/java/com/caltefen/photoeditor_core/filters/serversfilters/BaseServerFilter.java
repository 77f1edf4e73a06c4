/*
 * GL-side base for filters whose result is produced outside the renderer: a processed bitmap is
 * handed in through setProcessedImage, and applyFilter uploads it into the destination texture
 * instead of running its own shader pass. initialize compiles and links a pass-through program
 * that samples one texture, then marks the filter initialized. The filter has no options and asks
 * for no render-to-texture step.
 */
package com.caltefen.photoeditor_core.filters.serversfilters;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Pair;

import com.caltefen.photoeditor_core.filters.IGLBasePictureFilter;
import com.caltefen.photoeditor_core.filters.PictureFilter;
import com.caltefen.photoeditor_core.filters.SimplePictureFilter;

public abstract class BaseServerFilter extends SimplePictureFilter implements IServerFilter {

    protected OnProcessingListener mProcessingListener;
    protected Bitmap mProcessedBitmap;

    public BaseServerFilter(Context context) {
        super(context);
    }

    @Override
    public void applyFilter(IGLBasePictureFilter.FilterParams iParams) {
        // Until a processed bitmap has been set there is nothing to upload, so the destination
        // texture is left unchanged.
        if(null == mProcessedBitmap)
            return;
        // destTexture serves both as the texture unit offset and as the index into texArray that
        // yields the GL texture name to bind.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + iParams.destTexture);
        int loc = iParams.texArray.get(iParams.destTexture);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, loc);
        // Replaces level 0 of the bound texture with the bitmap's pixels, taking size and format
        // from the bitmap; glFinish then blocks until GL has completed the upload.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mProcessedBitmap, 0);
        GLES20.glFinish();
    }

    @Override
    public Pair<String, Object>[] getFilterOptions() {
        return null;
    }

    @Override
    public void initialize() {
        int vertex = PictureFilter.loadShader(GLES20.GL_VERTEX_SHADER,
                "attribute vec4 position;" +
                        "attribute vec4 inputTextureCoordinate;" +
                        "uniform mat4 uMVPMatrix;" +
                        "varying vec2 textureCoordinate;" +
                        "void main()" +
                        "{" +
                        "gl_Position = position* uMVPMatrix;" +
                        "textureCoordinate = inputTextureCoordinate.xy;" +
                        "}");

        int fragment = PictureFilter.loadShader(GLES20.GL_FRAGMENT_SHADER,
                "precision mediump float;" +
                        "varying vec2 textureCoordinate;" +
                        "uniform sampler2D inputImageTexture;" +
                        "void main() {" +
                        "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);" +
                        "}");

        m_glProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(m_glProgram, vertex);
        GLES20.glAttachShader(m_glProgram, fragment);
        GLES20.glLinkProgram(m_glProgram);

        m_isInit = true;
    }

    /**
     * Ignores the timestamp and reports true from the first initialize call onward.
     */
    public boolean isInitialized(long timeStamp) {
        return m_isInit;
    }

    @Override
    public boolean isRenderingToTexRequred() {
        return false;
    }

    @Override
    public void setFilterOptions(Pair<String, Object>[] pairs) {
    }

    @Override
    public void setOnProcessingListener(OnProcessingListener listener) {
        mProcessingListener = listener;
    }

    @Override
    public void setProcessedImage(Bitmap iImage) {
        mProcessedBitmap = iImage;
    }
}
