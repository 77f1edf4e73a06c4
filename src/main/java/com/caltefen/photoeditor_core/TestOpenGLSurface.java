package com.caltefen.photoeditor_core;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class TestOpenGLSurface extends GLSurfaceView {

	public TestOpenGLSurface(Context context) {
		super(context);
		
		// The GLES 2 context must be requested before setRenderer, and setRenderMode only works
		// after setRenderer.
		setEGLContextClientVersion(2);
		// Set the Renderer for drawing on the GLSurfaceView
		setRenderer(new MyGLRenderer());
		// Render the view only when there is a change in the drawing data
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

	}
}
