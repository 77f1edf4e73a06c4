/*
 * Builds direct float buffers sized for one rectangle of 2D or 3D coordinates for OpenGL drawing,
 * and holds a default square of texture coordinates plus float constants.
 */
package com.caltefen.photoeditor_core.collage;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Константы и методы для работы с буферами координат.
 */
public final class Utils
{
	private static final int BYTES_PER_FLOAT = 4;
	private static final int FLOATS_PER_POINT_1D = 1;
	private static final int FLOATS_PER_POINT_2D = 2;
	private static final int VERTEX_PER_RECTANGLE = 4;
	private static final int FLOATS_PER_RECTANGLE_2D = FLOATS_PER_POINT_2D * VERTEX_PER_RECTANGLE;
	private static final int FLOATS_PER_POINT_3D = 3;
	private static final int FLOATS_PER_RECTANGLE_3D = FLOATS_PER_POINT_3D * VERTEX_PER_RECTANGLE;

	/**
	 * Начальные координаты для построения простейшей текстуры. 4 элемента 2 оси.
	 */
	static final float[] UV_COORDINATES =
	{
			- 0.5f, - 0.5f, - 0.5f, 0.5f, 0.5f, - 0.5f, 0.5f, 0.5f,
	};

	/** прямоугольник из 8 чисел */
	static final FloatBuffer create2DCoordinatesBuffer()
	{
		// 8 floats × 4 bytes gives 32 bytes, because createFloatBuffer takes its length in bytes,
		// not in floats.
		return createFloatBuffer(FLOATS_PER_RECTANGLE_2D * BYTES_PER_FLOAT);
	}

	/** прямоугольник в 3D из 12 чисел */
	static final FloatBuffer create3DCoordinatesBuffer()
	{
		// 12 floats × 4 bytes gives 48 bytes.
		return createFloatBuffer(FLOATS_PER_RECTANGLE_3D * BYTES_PER_FLOAT);
	}

	private static final FloatBuffer createFloatBuffer(int pLength)
	{
		// A direct buffer keeps the data outside the Java heap, where native OpenGL calls can read
		// it.
		ByteBuffer lByteBuffer = ByteBuffer.allocateDirect(pLength);
		// Native byte order is needed so that OpenGL reads the floats correctly.
		lByteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer result = lByteBuffer.asFloatBuffer();
		((Buffer) result).position(0);
		return result;
	}

	final static float ONE = 1.0f, HALF = 0.5f, ZERO = 0.0f;
}
