package com.caltefen.photoeditor_core.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.nio.InvalidMarkException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// *****************************************************************************
/**
 * Utility class for working with {@link Collage}s.
 * 
 */
public class CollageProvider {
	
	// ===========================================================================
	// Constants
	// ===========================================================================
	
	// Parsing keys
	private static final String
		TAG_ID		= "patternName",
		TAG_BOUNDS	= "square",
		TAG_HEIGHT	= "height",
		TAG_WIDTH	= "width",
		TAG_X		= "x",
		TAG_Y		= "y",
		TAG_HOLES	= "areas",
		TAG_ADD		= "add",
		TAG_CLOSE	= "close",
		TAG_COLOR	= "color";
	
	private static final int BUFFER_SIZE = 8192 * 16;
	
	/**
	 * List of collages, which will be loaded from assets.
	 */
	private static final List<String> PRELOADED_COLLAGES = Arrays.asList("heart1_collage", "collage300045", "collage300051", "collage300053",
			"collage300065", "base4", "base3", "base1", "grid2_200026", "collage400006", "collage400006", "collage400007", "collage400008", "collage400009");

	private static final String LIB_NAME = "colortools-lib";

	static {
		System.loadLibrary(LIB_NAME);
	}

	// ===========================================================================
	// Methods
	// ===========================================================================

	public static double calculateDeltaE(double l1, double a1, double b1, double l2, double a2, double b2) {

		double lBar = (l1 + l2) / 2;
		double c1 = Math.sqrt(a1 * a1 + b1 * b1);
		double c2 = Math.sqrt(a2 * a2 + b2 * b2);
		double cBar = (c1 + c2) / 2;

		double g = (1 - Math.sqrt(Math.pow(cBar, 7) / (Math.pow(cBar, 7) + Math.pow(25, 7)))) / 2;

		double a1p = a1 * (1 + g);
		double a2p = a2 * (1 + g);

		c1 = Math.sqrt(a1p * a1p + b1 * b1);
		c2 = Math.sqrt(a2p * a2p + b2 * b2);
		double cBarPrime = (c1 + c2) / 2;

		double h1 = Math.atan2(b1, a1p) + (Math.atan2(b1, a1p) < 0 ? 2.0 * Math.PI : 0);
		double h2 = Math.atan2(b2, a2p) + (Math.atan2(b2, a2p) < 0 ? 2.0 * Math.PI : 0);

		double hBar = ((Math.abs(h1 - h2) > Math.PI) ? (h1 + h2 + 2.0 * Math.PI) : (h1 + h2)) / 2;

		double t = 1 - 0.17 * Math.cos(hBar - Math.PI / 6) + 0.24 * Math.cos(2 * hBar) + 0.32 * Math.cos(3 * hBar + Math.PI / 30) - 0.20 * Math.cos(4 * hBar - 63.0 * Math.PI / 180.0);

		double dh = (Math.abs(h1 - h2) <= Math.PI) ? (h2 - h1) : ((h2 <= h1) ? (h2 - h1 + 2.0 * Math.PI) : (h2 - h1 - 2.0 * Math.PI));

		double dL = l2 - l1;

		double dC = c2 - c1;

		double dH = 2 * Math.sqrt(c1 * c2) * Math.sin(dh / 2.0);

		double sL = 1 + 0.015 * (lBar - 50) * (lBar - 50) / Math.sqrt(20 + (lBar - 50) * (lBar - 50));

		double sC = 1 + 0.045 * cBarPrime;

		double sH = 1 + 0.015 * cBarPrime * t;

		double rt = -2 * Math.sqrt(Math.pow(cBarPrime, 7) / (Math.pow(cBarPrime, 7) + Math.pow(25, 7))) * Math.sin(Math.PI / 3.0 * Math.exp(-(((hBar * 180.0 / Math.PI - 275.0) / 25.0) * ((hBar * 180.0 / Math.PI - 275.0) / 25.0))));

		return Math.sqrt(dL / sL * (dL / sL) + dC / sC * (dC / sC) + dH / sH * (dH / sH) + rt * dC / sC * dH / sH);

	}

	private static final int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate half of the height and width
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while (((halfHeight / inSampleSize) > reqHeight) && ((halfWidth / inSampleSize) > reqWidth)) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	////
	//	Utility
	////
	static boolean isCollagePreLoaded(String aCollageID) {
		return PRELOADED_COLLAGES.contains(aCollageID);
	}

	static void closeQuietly(Closeable aStream) {
		if (aStream == null)
			return;
		try {
			aStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static native byte[] convertMaskColor(final int[] aMask, final int aColor, final float aSensitivity);

	private static final Bitmap loadBackground(String aCollageDir, Config aInPreferredConfig, BitmapFactory.Options aOptions, boolean aFullBackground, int aMaxWidth, int aMaxHeight, Rect aRegion) {
		aOptions.inJustDecodeBounds = true;

		InputStream input = loadBitmap(aCollageDir, false, aOptions, BUFFER_SIZE);

		if (!aFullBackground)
			aOptions.inSampleSize = calculateInSampleSize(aOptions, aMaxWidth, aMaxHeight);

		aOptions.inDither = true;
		aOptions.inPreferQualityOverSpeed = true;
		aOptions.inPreferredConfig = aInPreferredConfig;
		aOptions.inJustDecodeBounds = false;

		final Bitmap background;
		if (input == null)
			input = loadBitmap(aCollageDir, false, aOptions, BUFFER_SIZE);
		background = BitmapFactory.decodeStream(input, aRegion, aOptions);
		closeQuietly(input);

		return background;
	}

	private static final Bitmap loadBackground(String aCollageDir, Config aInPreferredConfig, BitmapFactory.Options aOptions, boolean aFullBackground, int aMaxWidth, int aMaxHeight, Rect aRegion, Context aContext) {
		aOptions.inJustDecodeBounds = true;

		InputStream input = loadBitmap(aContext, aCollageDir, false, aOptions, BUFFER_SIZE);

		if (!aFullBackground)
			aOptions.inSampleSize = calculateInSampleSize(aOptions, aMaxWidth, aMaxHeight);

		aOptions.inDither = true;
		aOptions.inPreferQualityOverSpeed = true;
		aOptions.inPreferredConfig = aInPreferredConfig;
		aOptions.inJustDecodeBounds = false;

		final Bitmap background;
		if (input == null)
			input = loadBitmap(aContext, aCollageDir, false, aOptions, BUFFER_SIZE);
		background = BitmapFactory.decodeStream(input, aRegion, aOptions);
		closeQuietly(input);

		return background;
	}

	private static final InputStream loadBitmap(Context aContext, String aDirectory, boolean aMask, BitmapFactory.Options aOptions, int length) {
		final StringBuilder builder = new StringBuilder();
		builder.append("collages/").append(aDirectory).append('/').append(aDirectory).append('_').append((aMask) ? "mask" : "full").append(".jpg");

		InputStream input = null;
		try {
			BufferedInputStream tmp = new BufferedInputStream(aContext.getAssets().open(builder.toString()), length);

			if (aOptions.inJustDecodeBounds) {
				tmp.mark(length);
				BitmapFactory.decodeStream(tmp, null, aOptions);
				aOptions.inJustDecodeBounds = false;
				try {
					tmp.reset();
					input = tmp;
				} catch (InvalidMarkException | IOException e) {
					tmp.close();
				}
			} else {
				input = tmp;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return input;
	}

	/**
	 * Opens the mask or full image located at the given URL prefix. When only the
	 * bounds are requested, they are decoded into the options and the stream is
	 * rewound for reuse.
	 * 
	 * @return the opened stream, or null if it could not be opened or rewound.
	 */
	private static final InputStream loadBitmap(String aDirectory, boolean aMask, BitmapFactory.Options aOptions, int length) {
		final StringBuilder builder = new StringBuilder();
		builder.append(aDirectory).append("_").append((aMask) ? "mask" : "full").append(".jpg");

		InputStream input = null;
		try {
			BufferedInputStream tmp = new BufferedInputStream(readUrl(builder.toString()), length);

			if (aOptions.inJustDecodeBounds) {
				tmp.mark(length);
				BitmapFactory.decodeStream(tmp, null, aOptions);
				aOptions.inJustDecodeBounds = false;
				try {
					tmp.reset();
					input = tmp;
				} catch (InvalidMarkException | IOException e) {
					tmp.close();
				}
			} else {
				input = tmp;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return input;
	}

	static final Collage loadCollage(String aCollageID, Context aContext, String aCacheDir, Handler aListener) {
		// Attempt to load the collage from the cache
		final Collage collage = loadCollageFromFile(aCollageID, aCacheDir);

		// Attempt to load the collage from the network if necessary
		return (collage != null) ? collage : loadCollageFromNetwork(aCollageID, aContext, aCacheDir, aListener);
	}

	private static final Collage loadCollageFromFile(String aCollageID, String aCacheDir) {
		Collage collage = null;
		try {
			final FileInputStream file = new FileInputStream(getCacheFile(aCacheDir, aCollageID));
			try {
				ObjectInputStream input = new ObjectInputStream(file);
				collage = (Collage) input.readObject();
			} finally {
				file.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return collage;
	}

	private static final Collage loadCollageFromNetwork(String aCollageID, Context aContext, String aCacheDir, Handler aListener) {
		Collage collage = null;

		try {
			// Grab some display metrics
			final DisplayMetrics metrics = new DisplayMetrics();

			WindowManager wm = (WindowManager) aContext.getSystemService(Context.WINDOW_SERVICE);

			/*Deprecated*/
			final Display d = wm.getDefaultDisplay();

			d.getMetrics(metrics);

			// Load the collage information from the server

			final StringBuilder builder = new StringBuilder();
			final String collageUrl = "http://assets.example/a-frames/" + aCollageID;

			final InputStream collageStream = readUrl(collageUrl + ".json");

			// Read the response from the buffer
			String line;
			final BufferedReader reader = new BufferedReader(new InputStreamReader(collageStream));
			final JSONObject collageInfo;
			try {
				while ((line = reader.readLine()) != null)
					builder.append(line);

				// Store the response into a JSONObject
				collageInfo = new JSONObject(builder.toString());
			} finally {
				reader.close();
			}
			builder.setLength(0);

			// Parse the collage into memory and bind the bit sets of each hole asynchronously
			collage = isCollagePreLoaded(aCollageID) ? parsePreloadedCollage(aCollageID, collageInfo, aListener, metrics, aContext) : parseCollage(collageUrl, collageInfo, aListener, metrics);
			if (collage != null) {
				new Thread(new BitsetUnpacker(collage), "BitSet unpacker Thread").start();
				// Save the collage to the internal cache.
				new Thread(new CacheRunnable(collage, aCacheDir), "Cache collage Thread").start();
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}

		return collage;
	}

	private static final Collage parseCollage(String aCollageURL, JSONObject aCollageInfo, Handler aListener, DisplayMetrics aMetrics) {
		if (aCollageInfo != null) {
			try {
				// Create the options for all of the holes, saves creating a new instance for every hole
				final BitmapFactory.Options backOptions = new BitmapFactory.Options();
				final BitmapFactory.Options holeOptions = new BitmapFactory.Options();

				// Parse the outer JSON object
				final String collageName = aCollageInfo.getString(TAG_ID);

				// Load the mask bitmap to get the correct bounds for the collage, ignore max width and max height
				holeOptions.inJustDecodeBounds = true;
				final InputStream maskStream = loadBitmap(aCollageURL, true, holeOptions, BUFFER_SIZE);
				final int width = holeOptions.outWidth;
				final int height = holeOptions.outHeight;

				holeOptions.inDither = true;
				holeOptions.inPreferQualityOverSpeed = true;
				holeOptions.inPreferredConfig = Config.ARGB_8888;
				holeOptions.inJustDecodeBounds = false;

				final Hole[] holes = parseHoles(aCollageInfo.getJSONArray(TAG_HOLES), (maskStream == null) ? loadBitmap(aCollageURL, true, holeOptions, BUFFER_SIZE) : maskStream, holeOptions, aListener);

				// Create the new collage object
				final Bitmap back = loadBackground(aCollageURL, Config.RGB_565, backOptions, true, aMetrics.widthPixels, aMetrics.heightPixels, null);
				return new Collage(collageName, width, height, back, holes);
			} catch (JSONException | NullPointerException | IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private static final Hole[] parseHoles(final JSONArray aHoleArray, InputStream aMaskStream, BitmapFactory.Options aOptions, Handler aListener) throws IOException, JSONException {
		// Store the holes as an array to speed up access
		final int length = (aHoleArray != null) ? aHoleArray.length() : 0;
		final Hole[] holes = new Hole[length];

		try {
			if (length != 0) {
				// Create the bitmap decoder use for extracting the hole bitmaps
				final BitmapRegionDecoder mHoleDecoder = BitmapRegionDecoder.newInstance(aMaskStream, false);

				try {
					// Iterate through the holes
					JSONObject mHoleObject;
					for (int i = 0; i < length; i++) {
						// Grab the jason object for the hole and extract the color for easier access
						mHoleObject = aHoleArray.getJSONObject(i);
						// Log each hole definition to help diagnose crashes here
						Log.d("CRASH", mHoleObject.toString());
						final int colorValue = Color.parseColor(mHoleObject.getString(TAG_COLOR));

						// Parse the rectangle for the hole to get the bounds
						final Rect bounds = parseRect(mHoleObject.getJSONObject(TAG_BOUNDS));
						final Point closePoint = parsePoint(mHoleObject.getJSONObject(TAG_CLOSE));
						final Point addPoint = parsePoint(mHoleObject.getJSONObject(TAG_ADD));
						final float sensitivity = (float) mHoleObject.getDouble("sensitivity");

						// Decode the appropriate region, generate the mask, and then store the new hole in the array
						final Bitmap tmp = mHoleDecoder.decodeRegion(bounds, aOptions);

						bounds.set(bounds.left, bounds.top, bounds.left + tmp.getWidth(), bounds.top + tmp.getHeight());

						final int[] pixels = new int[tmp.getWidth() * tmp.getHeight()];
						tmp.getPixels(pixels, 0, tmp.getWidth(), 0, 0, tmp.getWidth(), tmp.getHeight());

						final byte[] mask = convertMaskColor(pixels, colorValue, sensitivity);
						tmp.recycle();

						holes[i] = new Hole(mask, bounds, closePoint, addPoint);
					}
				} finally {
					mHoleDecoder.recycle();
				}
			}
		} finally {
			aMaskStream.close();
		}

		return holes;
	}

	/**
	 * Parses a point from a JSON object.
	 * 
	 * @param aJSONObject
	 *            the JSON object that contains the mapping for (x, y)
	 * @return a point created from the JSON object, or null if the JSON object is null or invalid
	 */
	private static final Point parsePoint(JSONObject aJSONObject) {
		if (aJSONObject != null)
			try {
				final int x = aJSONObject.getInt(TAG_X);
				final int y = aJSONObject.getInt(TAG_Y);
				return new Point(x, y);
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		return null;
	}

	private static final Collage parsePreloadedCollage(String aCollageName, JSONObject aCollageInfo, Handler aListener, DisplayMetrics aMetrics, Context aContext) {
		if (aCollageInfo != null) {
			try {
				// Create the options for all of the holes, saves creating a new instance for every hole
				final BitmapFactory.Options backOptions = new BitmapFactory.Options();
				final BitmapFactory.Options holeOptions = new BitmapFactory.Options();

				// Parse the outer JSON object
				final String collageName = aCollageInfo.getString(TAG_ID);

				// Load the mask bitmap to get the correct bounds for the collage, ignore max width and max height
				holeOptions.inJustDecodeBounds = true;
				final InputStream maskStream = loadBitmap(aContext, aCollageName, true, holeOptions, BUFFER_SIZE);
				final int width = holeOptions.outWidth;
				final int height = holeOptions.outHeight;

				holeOptions.inDither = true;
				holeOptions.inPreferQualityOverSpeed = true;
				holeOptions.inPreferredConfig = Config.ARGB_8888;
				holeOptions.inJustDecodeBounds = false;

				final Hole[] holes = parseHoles(aCollageInfo.getJSONArray(TAG_HOLES), (maskStream == null) ? loadBitmap(aContext, aCollageName, true, holeOptions, BUFFER_SIZE) : maskStream,
						holeOptions, aListener);

				// Create the new collage object
				final Bitmap back = loadBackground(aCollageName, Config.RGB_565, backOptions, true, aMetrics.widthPixels, aMetrics.heightPixels, null, aContext);
				return new Collage(collageName, width, height, back, holes);
			} catch (JSONException | NullPointerException | IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Parses a rectangle from a JSON object.
	 * 
	 * @param aJSONObject
	 *            the JSON object that contains the mapping for (x, y, w, h)
	 * @return a rectangle created from the JSON object, or null if the JSON object is null or invalid
	 */
	private static final Rect parseRect(JSONObject aJSONObject) {
		if (aJSONObject != null) {
			try {
				final int x = aJSONObject.getInt(TAG_X);
				final int y = aJSONObject.getInt(TAG_Y);
				final int w = aJSONObject.getInt(TAG_WIDTH);
				final int h = aJSONObject.getInt(TAG_HEIGHT);
				return new Rect(x, y, x + w, y + h);
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/// Network methods
	private static final InputStream readUrl(String address) throws IOException {
		Log.v("LOAD COLLAGE", address);
		return new URL(address).openConnection().getInputStream();
	}

	/// IO
	private static File getCacheFile(String aCacheDir, String aCollageID) throws IOException {
		final File collageDir = new File(aCacheDir + "/collages");
		final File file = new File(collageDir, aCollageID + ".dat");
		if (!file.getCanonicalPath().startsWith(collageDir.getCanonicalPath() + File.separator))
			throw new IOException("Invalid collage ID: " + aCollageID);
		return file;
	}

	private static final void saveCollageToFile(Collage aCollage, String aCacheDir) {
		try {
			final File collageDir = new File(aCacheDir + "/collages");
			if (collageDir.exists() || collageDir.mkdirs()) {
				final ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getCacheFile(aCacheDir, aCollage.getID())));
				out.writeObject(aCollage);
				out.flush();
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// ===========================================================================
	// Nested Classes
	// ===========================================================================

	/**
	 * {@link Runnable} for converting and storing the binary bit set
	 * representation for each hole so that it is directly accessible.
	 */
	private static final class BitsetUnpacker implements Runnable {

		// ===========================================================================

		private final Collage mCollage;

		// ===========================================================================

		public BitsetUnpacker(Collage aCollage) {
			mCollage = aCollage;
		}

		// ===========================================================================

		@Override
		public void run() {
			final Hole[] holes = mCollage.getHoles();
			Hole hole;
			long bits[];
			for (int i = 0; i < holes.length; i++) {
				hole = holes[i];

				// Create a new long array from the bytes
				// The code is as follows because >> 6 == / 64 and << 6 == * 64
				// Therefore it does the equivalent of Math.ceil(hole.mBytes.length / 64.0)
				bits = new long[(hole.mBytes.length + 63) >> 6];

				// Loop through the bytes and convert to bits
				for (int j = 0; j < hole.mBytes.length; j++)
					// Check if the byte is greater than 0
					if ((hole.mBytes[j] & 0X000000FF) > 0)
						// Set the corresponding bit in the long array
						bits[j >> 6] |= 1L << j;

				// Register the bit mask with the hole
				hole.setBits(bits);
			}

			// Post the bit mask change and bit conversion
			mCollage.bitSetsLoaded();
		}
	}

	/**
	 * {@link Runnable} for saving the collage to the file system
	 */
	private static final class CacheRunnable implements Runnable {

		// ===========================================================================

		private final Collage mCollage;
		private final String mPath;

		// ===========================================================================

		public CacheRunnable(Collage aCollage, String aPath) {
			mCollage = aCollage;
			mPath = aPath;
		}

		// ===========================================================================

		@Override
		public void run() {
			saveCollageToFile(mCollage, mPath);
		}
	}
}
