/*
 * Describes one collage layout: a background bitmap, the mask size and an array of holes. Derived
 * centers turn hole geometry into positions relative to either the background or the mask.
 * Serialization writes the bitmap as JPEG bytes after the default fields and decodes it on read,
 * and invalidate then recomputes the sizes and centers. A CountDownLatch makes recycle wait up to
 * one second before freeing the bitmap and holes. A newly built collage waits for both a write and
 * a bitSetsLoaded call; a deserialized one waits for either.
 */
package com.caltefen.photoeditor_core.collage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Collage bitmap along with mask size and holes.
 */
public final class Collage implements Serializable
{
	private static final Bitmap.CompressFormat BITMAP_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

	private static final long serialVersionUID = -5199725822523977439L;

	private static final int BITMAP_COMPRESS_QUALITY = 90;

	/**
	 * Maps a value from [0..nw] to [0..w].
	 */
	private static final float interpolate(final float n,
	                                       final int nw,
	                                       final int w) {
		// Example: n = 50 on a 200-wide canvas with a 400-wide mask gives 50 * 400 / 200 = 100;
		// the division is in float, so nw = 0 yields infinity or NaN rather than an exception.
		return n * w / nw;
	}

	private String mID;

	/**
	 * Transient because Bitmap is not Serializable; writeObject and readObject carry it as
	 * compressed bytes instead.
	 */
	private transient Bitmap mBitmap;

	private int mMaskWidth;

	private int mMaskHeight;

	/**
	 * Cached from the bitmap and mask size by invalidate and rebuilt after deserialization, so
	 * they are not written.
	 */
	private transient int mBgWidth;

	private transient int mBgHeight;

	private transient PointF mCenter;

	private transient PointF mMaskCenter;

	private Hole[] mHoles;
	private transient CountDownLatch mCountDownLatch;

	public Collage() {
	}

	public Collage(final String id/*not null*/,
	               final int maskWidth,
	               final int maskHeight,
	               final Bitmap bitmap/*not null*/,
	               @NonNull final Hole[] holes) {
		mID = id;
		mMaskWidth = maskWidth;
		mMaskHeight = maskHeight;
		mBitmap = bitmap;
		mHoles = holes;
		// Two counts: one released by writeObject and one by bitSetsLoaded.
		mCountDownLatch = new CountDownLatch(2);
		invalidate();

	}

	/**
	 * Reads the bitmap size, so mBitmap must be set first; for example, a 1000×800 background
	 * gives a center of (500, 400).
	 */
	private final void invalidate() {
		mBgWidth = mBitmap.getWidth();
		mBgHeight = mBitmap.getHeight();
		// Origin is top-left corner
		mCenter = new PointF(.5f * mBgWidth, .5f * mBgHeight);
		mMaskCenter = new PointF(.5f * mMaskWidth, .5f * mMaskHeight);
	}

	private void readObject(@NonNull final ObjectInputStream ois) throws IOException,
			ClassNotFoundException {
		// Default fields are read first to match writeObject's order: ID, mask size and holes,
		// then the bitmap bytes.
		ois.defaultReadObject();
		final byte[] bytes = (byte[]) ois.readObject();
		if (bytes != null && bytes.length > 0) {
			mBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		// Only one count remains after deserialization, so a single writeObject or bitSetsLoaded
		// call releases recycle.
		mCountDownLatch = new CountDownLatch(1);
		invalidate();
	}

	private void writeObject(@NonNull final ObjectOutputStream oos) throws IOException {
		oos.defaultWriteObject();
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 90 is lossy and has no alpha channel, so a restored bitmap can differ
		// from the one saved.
		if (mBitmap.compress(BITMAP_COMPRESS_FORMAT, BITMAP_COMPRESS_QUALITY, baos)) {
			oos.writeObject(baos.toByteArray());
		}
		System.out.println("Collage saved");
		// Counts down only after the bytes are written, so a waiting recycle proceeds once the
		// save is done.
		mCountDownLatch.countDown();
	}

	final void bitSetsLoaded() {
		System.out.println("Collage.bitSetsLoaded()");
		mCountDownLatch.countDown();
	}

	/**
	 * Computes the add position of a hole relative to the collage background center.
	 */
	final void getAddPosition(final int holeNumber,
	                          @NonNull final PointF top,
	                          @NonNull final PointF bottom) {
		// Hole geometry is offset from the background center; holeNumber must be a valid index
		// into mHoles or an ArrayIndexOutOfBoundsException is thrown.
		mHoles[holeNumber].getAddGlPosition(mCenter, top, bottom);
	}

	final int getBgHeight() {
		return mBgHeight;
	}

	final int getBgWidth() {
		return mBgWidth;
	}

	@NonNull
	final Bitmap getBitmap() {
		return mBitmap;
	}

	/**
	 * Computes the close position of a hole relative to the collage background center.
	 */
	final void getClosePosition(final int holeNumber,
	                            @NonNull final PointF top,
	                            @NonNull final PointF bottom) {
		mHoles[holeNumber].getCloseGlPosition(mCenter, top, bottom);
	}

	/**
	 * Computes the GL size of a hole.
	 */
	final void getGLSize(final int holeNumber,
	                     @NonNull final PointF min,
	                     @NonNull final PointF max) {
		mHoles[holeNumber].getGlSize(min, max);
	}

	/**
	 * Computes the position of a hole relative to the mask center.
	 */
	final void getHolePosition(final int holeNumber,
	                           @NonNull final PointF top,
	                           @NonNull final PointF bottom) {
		// Unlike the add and close positions, this uses the mask center, so the result is in mask
		// space.
		mHoles[holeNumber].getGlPosition(mMaskCenter, top, bottom);
	}

	@NonNull
	final Hole[] getHoles() {
		return mHoles;
	}

	@NonNull
	final String getID() {
		return mID;
	}

	final int getMaskHeight() {
		return mMaskHeight;
	}

	final int getMaskWidth() {
		return mMaskWidth;
	}

	final void recycle() {
		try {
			// Waits at most one second; after a timeout or an interrupt, recycling goes ahead
			// anyway.
			mCountDownLatch.await(1l, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The bitmap cannot be drawn after this, so recycle must be the last use of the collage.
		mBitmap.recycle();
		for (int i = 0; i < mHoles.length; ++i) {
			mHoles[i].recycle();
		}
		System.out.println("Collage.recycle()");
	}

	/**
	 * Converts a canvas touch point into mask coordinates [0..maskWidth, 0..maskHeight].
	 */
	public void touchToMask(@NonNull final PointF touch,
	                        final int canvasWidth,
	                        final int canvasHeight) {
		// Rescales in place; for example, touch (100, 50) on a 200×100 canvas with a 400×300 mask
		// becomes (200, 150).
		touch.set(interpolate(touch.x, canvasWidth, mMaskWidth),
		          interpolate(touch.y, canvasHeight, mMaskHeight));
	}

}
