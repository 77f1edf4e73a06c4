package com.caltefen.photoeditor_core.filters;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

/**
 * Base of the GL filters: the shader program, the premium flag and the frame buffers that a filter
 * draws into. Every GL call needs a current context on the calling thread.
 */
public abstract class PictureFilter implements IGLPictureFilter, IPicturesFilter {

    protected Context m_context;
    protected int m_glProgram = -1;
    protected int m_vertexShader = -1;
    protected int m_fragmentShader = -1;
    protected boolean m_isInit = false;
    private boolean m_isPremium = false;
    private int[] m_depthFrameBuffer;
    private int[] m_depthRenderBuffer;

    public PictureFilter(Context context) {
        m_context = context;
    }

    public static int loadShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e("PictureFilter", "Shader compile error: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /** Binds a new frame buffer that draws into the given texture; the caller deletes it. */
    protected int[] createFrameBufer(int texId) {
        int[] frameBuffer = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texId, 0);
        return frameBuffer;
    }

    /** Like createFrameBufer, with a depth buffer of the texture's size. */
    protected void createFrameBuferWithDepth(int texId, int width, int height) {
        m_depthFrameBuffer = createFrameBufer(texId);
        m_depthRenderBuffer = new int[1];
        GLES20.glGenRenderbuffers(1, m_depthRenderBuffer, 0);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, m_depthRenderBuffer[0]);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                GLES20.GL_RENDERBUFFER, m_depthRenderBuffer[0]);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
    }

    protected void deleteFrameBufferWithDepth() {
        if (m_depthFrameBuffer == null)
            return;
        GLES20.glDeleteRenderbuffers(1, m_depthRenderBuffer, 0);
        GLES20.glDeleteFramebuffers(1, m_depthFrameBuffer, 0);
        m_depthFrameBuffer = null;
        m_depthRenderBuffer = null;
    }

    @Override
    public boolean isRenderingToTexRequred() {
        return true;
    }

    @Override
    public boolean isPremium() {
        return m_isPremium;
    }

    @Override
    public void setPremium(boolean premium) {
        m_isPremium = premium;
    }
}
