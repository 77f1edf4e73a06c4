package com.caltefen.photoeditor_core.collage;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.BitSet;

/**
 * Коллаж состоит из различного размера отверстий, каждое из которых
 * можно заполнить картинкой из фотоальбома или камеры. Данный класс хранит в
 * себе маску формы отверстия, размер и расположение в экранных
 * координатах и так далее. В общем, все для того, чтобы
 * обрабатывать тачи, отрисовывать себя и т.д.
 */
public final class Hole implements Serializable
{
	private static final long serialVersionUID = 5372146704373322195L;

	/**
	 * Маска отверстия в виде байтового массива.
	 */
	byte[] mBytes = null;

	/**
	 * Картинка, которую получаем из маски. Используем ее для отрисовки.
	 */
	private transient Bitmap mBitmap;

	/**
	 * Размер и положение в экранных координатах.
	 */
	private transient Rect mBounds;

	/**
	 * Координаты кнопки добавления
	 */
	private transient Point mAddPosition;

	/**
	 * Координаты нажатия кнопки закрытия
	 */
	private transient Point mClosePosition;

	/**
	 * Соотношение сторон (большая сторона равна 1). Используется для отрисовки
	 * битмапов посредством OpenGL.
	 */
	private transient PointF mRatio;

	/**
	 * Представление маски отверстия в виде битсета. Создается из массива long
	 * через рефлексию. Get-методов нет.
	 */
	private transient volatile BitSet mBitSet;

	public Hole()
	{
	}

	private static final BitSet createBitSetByLongs(final long[] pLongs)
	{
		BitSet result = null;
		try
		{
			final Constructor<BitSet> lConstructor = BitSet.class.getDeclaredConstructor(long[].class);
			lConstructor.setAccessible(true);
			result = lConstructor.newInstance(new Object[] { pLongs });
		}
		catch (IllegalAccessException | NoSuchMethodException | InstantiationException | IllegalArgumentException
			| InvocationTargetException exc)
		{
			exc.printStackTrace();
		}
		return result;
	}

	Hole(byte[] pBytes, Rect pBounds, Point pClosePosition, Point pAddPosition)
	{
		mBytes = pBytes;
		mBounds = pBounds;
		mClosePosition = pClosePosition;
		mAddPosition = pAddPosition;
		invalidate();
	}

	/** Перевод фактических (тачевских) координат к пределам GLView */
	private final void convertToGlPosition(float pX, float pY, PointF pTopLeft, PointF pAdapt, PointF rPoint)
	{
		// Находим позицию относительно центра GLView (который и является нулем)
		rPoint.set((pX - pTopLeft.x) * pAdapt.x, (pTopLeft.y - pY) * pAdapt.y);
	}

	/**
	 * Позиция центра в координатах GLView с помощью двух адаптеров
	 * 
	 * @param pTopLeft
	 *            -1 бок, -topLeft.y нижняя сторона краёв 1 бок +topLeft.y -
	 *            верхняя сторона краёв
	 * @param pAdapt
	 *            Коэффициент масштабирования экранных координат/размера view
	 * @param resultPoint
	 *            итог
	 */
	final void getGlPosition(PointF pTopLeft, PointF pAdapt, PointF resultPoint)
	{
		float pointX = mBounds.left + mBounds.width() * 0.5f;
		float pointY = mBounds.top + mBounds.height() * 0.5f;
		convertToGlPosition(pointX, pointY, pTopLeft, pAdapt, resultPoint);
	}

	/**
	 * Вычисляем позицию кнопки добавления в координатах GLView с помощью двух
	 * адаптеров
	 * 
	 * @param pTopLeft
	 *            -1 бок, -topLeft.y нижняя сторона краёв 1 бок +topLeft.y -
	 *            верхняя сторона краёв
	 * @param pAdapt
	 *            Коэффициент масштабирования экранных координат/размера view
	 * @param rPoint
	 *            итог
	 */
	final void getAddGlPosition(PointF pTopLeft, PointF pAdapt, PointF rPoint)
	{
		final float lX = mAddPosition.x;
		final float lY = mAddPosition.y;
		convertToGlPosition(lX, lY, pTopLeft, pAdapt, rPoint);
	}

	/**
	 * Вычисляем позицию кнопки закрытия в координатах GLView с помощью двух
	 * адаптеров
	 * 
	 * @param pTopLeft
	 *            -1 бок, -topLeft.y нижняя сторона краёв 1 бок +topLeft.y -
	 *            верхняя сторона краёв
	 * @param pAdapt
	 *            Коэффициент масштабирования экранных координат/размера view
	 * @param rPoint
	 *            итог
	 */
	final void getCloseGlPosition(PointF pTopLeft, PointF pAdapt, PointF rPoint)
	{
		final float lX = mClosePosition.x;
		final float lY = mClosePosition.y;
		convertToGlPosition(lX, lY, pTopLeft, pAdapt, rPoint);
	}

	final Bitmap getBitmap()
	{
		return mBitmap;
	}
	
	final void getGlSize(PointF pSize,PointF rGlSize)
	{
		// получили размер дыры в координатах GLView
		rGlSize.set(getBounds().width() * pSize.x, getBounds().height() * pSize.y);
	}

	final Point getAddPosition()
	{
		return mAddPosition;
	}
	
	final Point getClosePosition()
	{
		return mClosePosition;
	}

	final PointF getRatio()
	{
		return mRatio;
	}

	final Rect getBounds()
	{
		return mBounds;
	}

	/** Проверка на touch для заполнения отверстия пикчей */
	boolean hasTouch(PointF pTouch)
	{
		final int lTouchX = Math.round(pTouch.x);
		final int lTouchY = Math.round(pTouch.y);

		// Find correct position
		final int lSubX = lTouchX - mBounds.left;
		final int lSubY = lTouchY - mBounds.top;

		if (mBounds.contains(lTouchX, lTouchY))
		{
			return mBytes[lSubY * mBounds.width() + lSubX] != 0;
		}
		return false;
	}

	/** Пересоздаем битмап и соотношение сторон по маске */
	private final void invalidate()
	{
		final Bitmap lBitmap = Bitmap.createBitmap(mBounds.width(), mBounds.height(), Bitmap.Config.ALPHA_8);
		final ByteBuffer lBbuffer = ByteBuffer.wrap(mBytes);
		lBitmap.copyPixelsFromBuffer(lBbuffer);
		mBitmap = lBitmap;

		// посчитали соотношение сторон битмапа
		final float lBmRatio = (float) mBounds.width() / mBounds.height();
		// смотрим какая сторона больше
		final boolean lToFit = mBounds.width() > mBounds.height();

		if (lToFit)
		{
			mRatio = new PointF(1f, 1f / lBmRatio);
		}
		
		else
		{
			mRatio = new PointF(lBmRatio, 1f);
		}
	}

	/** Освобождаем ресурсы */
	final void recycle()
	{
		mBitmap.recycle();
	}

	final void setBits(long[] pBits)
	{
		mBitSet = createBitSetByLongs(pBits);
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder("Hole [");
		if (mBounds != null)
			builder.append("mBounds=").append(mBounds);
		builder.append("]");
		return builder.toString();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		mBounds = new Rect(in.readInt(), in.readInt(), in.readInt(), in.readInt());
		mClosePosition = new Point(in.readInt(), in.readInt());
		mAddPosition = new Point(in.readInt(), in.readInt());
		invalidate();
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
		out.writeInt(mBounds.left);
		out.writeInt(mBounds.top);
		out.writeInt(mBounds.right);
		out.writeInt(mBounds.bottom);
		out.writeInt(mClosePosition.x);
		out.writeInt(mClosePosition.y);
		out.writeInt(mAddPosition.x);
		out.writeInt(mAddPosition.y);
	}
}
