/*
 * Draws one flat-colored triangle with OpenGL ES 2.0. The constructor copies the fixed vertex
 * coordinates into a native-order direct buffer, then compiles and links a two-shader program
 * through MyGLRenderer.loadShader. draw binds that buffer to the position attribute, sets the
 * color uniform and issues the draw call. Both the constructor and draw make GL calls, so they
 * need a current GL context.
 */
package com.caltefen.photoeditor_core;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

class Triangle {

	/**
	 * Passes each vertex position through unchanged, so the coordinates below are used directly in
	 * clip space.
	 */
	private final String vertexShaderCode =

			"attribute vec4 vPosition;" + "void main() {"
					+
					"  gl_Position = vPosition;" +

					"}";

	private final String fragmentShaderCode =

			"precision mediump float;" + "uniform vec4 vColor;" + "void main() {"
					+ "  gl_FragColor = vColor;" + "}";

	private final FloatBuffer vertexBuffer;

	@SuppressWarnings("unused")
	private final int mProgram;

	private int mPositionHandle;
	
	@SuppressWarnings("unused")
	private int mColorHandle;

	// number of coordinates per vertex in this array
	static final int COORDS_PER_VERTEX = 3;

	static float triangleCoords[] = { // in counterclockwise order:
	0.0f, 0.62200844f, 0.0f, // top
			-0.5f, -0.31100425f, 0.0f, // bottom left
			0.5f, -0.31100425f, 0.0f // bottom right
	};

	/**
	 * 9 floats divided by 3 per vertex gives 3 vertices.
	 */
	private final int vertexCount = triangleCoords.length / COORDS_PER_VERTEX;
	
	/**
	 * Byte distance between consecutive vertices: 3 floats times 4 bytes gives 12.
	 */
	private final int vertexStride = COORDS_PER_VERTEX * 4;

	// Set color with red, green, blue and alpha (opacity) values
	float color[] = { 0.63671875f, 0.76953125f, 0.22265625f, 1.0f };

	public Triangle() {

		ByteBuffer bb = ByteBuffer.allocateDirect(
				// (number of coordinate values * 4 bytes per float)
				triangleCoords.length * 4);

		// Native byte order is needed because GL reads the direct buffer's bytes as they lie in
		// memory.
		bb.order(ByteOrder.nativeOrder());

		vertexBuffer = bb.asFloatBuffer();

		vertexBuffer.put(triangleCoords);

		// Rewinds after put so that GL reads from the first coordinate.
		vertexBuffer.position(0);

		int vertexShader = MyGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER,
				vertexShaderCode);
		int fragmentShader = MyGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER,
				fragmentShaderCode);

		mProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(mProgram, vertexShader);
		GLES20.glAttachShader(mProgram, fragmentShader);
		GLES20.glLinkProgram(mProgram);
	}

	public void draw() {

		GLES20.glUseProgram(mProgram);

		// The attribute and uniform locations are looked up again on every draw rather than cached
		// after linking.
		mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");

		GLES20.glEnableVertexAttribArray(mPositionHandle);
	
		GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX,
				GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
	
		mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");
	
		GLES20.glUniform4fv(mColorHandle, 1, color, 0);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);

		// Disabling the attribute array afterwards keeps this binding from carrying over into
		// later draws on the same context.
		GLES20.glDisableVertexAttribArray(mPositionHandle);
	}
}
