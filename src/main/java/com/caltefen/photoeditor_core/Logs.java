/*
 * Reports editor usage events and prints debug traces, with the output chosen by whether
 * setTracker has stored a Tracker. With one, the event methods reached through getInstance send
 * Google Analytics hits and the static trace helpers return at once; without one, most events and
 * all traces go to logcat. toolInstanceSelected keeps the chosen tool and instance in static
 * fields that toolInstanceApplied reports later, so an apply describes the latest selection.
 */
package com.caltefen.photoeditor_core;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public final class Logs {
	
	public static final String	TOOL_COLLAGES	= "Collages";
	public static final String	TOOL_CROP = "Crop";
	public static final String	TOOL_ENHANCES = "Enhances";
	public static final String	TOOL_FILTERS = "Filters";
	public static final String	TOOL_FRAMES	= "Frames";
	public static final String	TOOL_GRIDS	= "Grids";
	public static final String	TOOL_NOTES	= "Notes";
	public static final String	TOOL_ROTATION = "Rotation";
	public static final String	TOOL_SERVFILTERS = "Server_filters";
	public static final String	TOOL_STICKERS = "Stickers";

	public static final boolean	DEBUG = false;
	
	private static final String	FORMAT_APP_RATED = "App rated as %d stars";
	private static final String FORMAT_MESSAGE_HANDLE = "Handle message %s. Uptime: %d ms.";
	private static final String	FORMAT_MESSAGE_SENT	= "Send  message %s.";
	private static final String FORMAT_PHOTO_SHARED = "Photo shared via %s";

	private static final String	FORMAT_TOOL_INSTATNCE_APPLIED	= "%s tool instance of %s applied";
	private static final String	FORMAT_TOOL_INSTATNCE_SELECTED	= "%s tool instance of %s selected";
	private static final String	FORMAT_TOOL_SELECTED = "%s tool selected";
	private static final int LOG_LEVEL = Log.INFO;
	private static final String	TAG = "Analitycs";
	private static final Locale	DEFAULT_LOCALE = Locale.getDefault();
	/**
	 * Pair recorded by toolInstanceSelected and read by toolInstanceApplied; both stay null until
	 * the first selection, so an earlier apply reports a null category and label.
	 */
	private static String		mLastTool = null;
	private static String		mLastToolInstance = null;
	
	private static Logs			mInstance = null;
	
	/**
	 * Shared switch for the whole class: non-null sends events as hits and silences every trace
	 * helper, while null prints most events and all traces to logcat.
	 */
	private static Tracker		mTracker = null;
	
	private Logs() {

	}
	
	/**
	 * Prints method names from frames nLevel+3 down to 4 of the current stack, joined with " > ",
	 * then the name at frame 3; e.g. nLevel 3 visits frames 6, 5, 4 and gives "m6 > m5 > m4 caused
	 * a "m3"", while nLevel 1 or less leaves the chain empty.
	 */
	public static final void callerMethod(final int priority, final String tag, final int nLevel) {
		if (mTracker != null)
			return;
		final StringBuilder sb = new StringBuilder();
		
		for (int i = nLevel + 4 - 1; i > 3; i--) {
			sb.append(Thread.currentThread().getStackTrace()[i].getMethodName());
			if (i != 4) sb.append(" > ");
		}
		
		Log.println(priority, tag, sb.toString() + " caused a \""
				+ Thread.currentThread().getStackTrace()[3].getMethodName() + "\"");
	}
	
	public static final void currentMethod(final int priority, final String tag) {
		if (mTracker != null)
			return;
		Log.println(priority, tag, Thread.currentThread().getStackTrace()[3].getMethodName());
	}
	
	public static final Logs getInstance() {
		if (mInstance == null) {
			mInstance = new Logs();
		}
		return mInstance;
	}
	
	/**
	 * Reads a field named mDescription declared on the runnable's own class, not an inherited one,
	 * and returns its string; if the field is missing or unreadable a warning goes to the tag and
	 * the result stays "undefined".
	 */
	private static final String getRunnableTag(final String tag, final Runnable runnable) {
		String result = "undefined";
		try {
			final Field field = runnable.getClass().getDeclaredField("mDescription");
			field.setAccessible(true);
			result = (String) field.get(runnable);
		} catch (final NoSuchFieldException e) {
			Log.println(Log.WARN, tag, e.getLocalizedMessage());
		} catch (final IllegalAccessException e) {
			Log.println(Log.WARN, tag, e.getLocalizedMessage());
		} catch (final IllegalArgumentException e) {
			Log.println(Log.WARN, tag, e.getLocalizedMessage());
		}
		return result;
	}
	
	/**
	 * The delay shown is current uptime minus the message's scheduled time, e.g. uptime 10500 with
	 * getWhen 10450 prints 50 ms.
	 */
	public static final void handleMessage(final int priority, final String tag,
			final Message message) {
		if (mTracker != null)
			return;
		Log.println(priority, tag, String.format(DEFAULT_LOCALE, FORMAT_MESSAGE_HANDLE,
				messageToString(tag, message), SystemClock.uptimeMillis() - message.getWhen()));
	}
	
	/**
	 * A Runnable callback is named by its mDescription field; otherwise the what code is named and
	 * non-zero arg1, arg2 and non-null obj follow, e.g. what 5 with no description, arg1 0, arg2 7
	 * and no obj gives "5" in quotes then ": arg2=7". A null message gives an empty string.
	 */
	private static final String messageToString(final String tag, final Message msg) {
		if (msg == null)
			return "";
		final StringBuilder result = new StringBuilder();
		if (msg.getCallback() != null) {
			result.append("\"" + getRunnableTag(tag, msg.getCallback()) + "\"");
		} else {
			result.append("\"" + whatToString(tag, msg) + "\"");
			// hasParam makes the colon appear once, before whichever parameter comes first; a zero
			// arg1 or arg2 counts as absent.
			boolean hasParam = false;
			if (msg.arg1 != 0) {
				result.append(":").append(" arg1=").append(msg.arg1);
				hasParam = true;
			}
			if (msg.arg2 != 0) {
				if (!hasParam) result.append(":");
				result.append(" arg2=").append(msg.arg2);
				hasParam = true;
			}
			if (msg.obj != null) {
				if (!hasParam) result.append(":");
				result.append(" obj=").append(msg.obj);
			}
		}
		return result.toString();
	}
	
	public static final void sendMessage(final int priority, final String tag, final Message message,
			final long delay) {
		if (mTracker != null)
			return;
		Log.println(priority, tag,
				String.format(DEFAULT_LOCALE, FORMAT_MESSAGE_SENT, messageToString(tag, message), delay));
	}
	
	/**
	 * Passing null switches every method back to logcat output for all callers.
	 */
	public static final void setTracker(final Tracker tracker) {
		mTracker = tracker;
	}
	
	/**
	 * Names a what code by reflectively calling getMessageDescription(int) declared on the target
	 * handler's own class; no target, a missing method, a failed call or a null or empty result
	 * falls back to the decimal code, e.g. what 12 becomes "12". A null message returns null.
	 */
	private static final String whatToString(final String tag, final Message msg) {
		if (msg == null)
			return null;
		final int what = msg.what;
		String str = null;
		final Handler target  = msg.getTarget();
		if (target != null) {
			try {
				final Method method = target.getClass().getDeclaredMethod("getMessageDescription", new Class[] {int.class});
				method.setAccessible(true);
				str = (String) method.invoke(target, new Object[] {what});
			} catch (final NoSuchMethodException e) {
				Log.println(Log.WARN, tag, e.getLocalizedMessage());
			} catch (final IllegalAccessException e) {
				Log.println(Log.WARN, tag, e.getLocalizedMessage());
			} catch (final IllegalArgumentException e) {
				Log.println(Log.WARN, tag, e.getLocalizedMessage());
			} catch (final InvocationTargetException e) {
				Log.println(Log.WARN, tag, e.getLocalizedMessage());
			}
		}
		return TextUtils.isEmpty(str) ? String.valueOf(what) : str;
	}

	/**
	 * The tracker label is the star count as text, e.g. 4 becomes "4", while the logcat branch
	 * prints the raw number, -1 included.
	 */
	final public void appRated(final int rate) {
		// a rate of -1 means the dialog was cancelled
		if (mTracker != null)
			mTracker.send(new HitBuilders.EventBuilder().setCategory("RateDialog")
					.setAction("ConfirmRate")
					.setLabel(rate == -1 ? "Canceled" : String.valueOf(rate)).build());
		else Log.println(Log.INFO, TAG, String.format(DEFAULT_LOCALE, FORMAT_APP_RATED, rate));
	}
	
	/**
	 * Tracker-only Promo event with action Skip or Download; a null or empty frame name becomes an
	 * empty label, and without a tracker nothing is logged.
	 */
	final public void framePushDialog(final boolean isSkipped, final String frameName) {
		if (mTracker != null)
			mTracker.send(new HitBuilders.EventBuilder().setAction(isSkipped ? "Skip"
					: "Download").setCategory("Promo")
					.setLabel(TextUtils.isEmpty(frameName) ? "" : frameName).build());
	}
	
	final public void photoPrinted(final String printAppName) {
		if (mTracker != null)
			mTracker.send(new HitBuilders.EventBuilder().setCategory("SharedDilog")
					.setAction("Print").setLabel(printAppName).build());
		else Log.println(Log.INFO, TAG, String.format(DEFAULT_LOCALE, FORMAT_PHOTO_SHARED, printAppName));
	}
	
	final public void photoShared(final String toAppName) {
		if (mTracker != null)
			mTracker.send(new HitBuilders.EventBuilder().setCategory("SharedDilog")
					.setAction("ShareBy").setLabel(toAppName).build());
		else Log.println(Log.INFO, TAG, String.format(DEFAULT_LOCALE, FORMAT_PHOTO_SHARED, toAppName));
	}
	
	final public void promoPushReceived() {
		if (mTracker != null)
			mTracker.send(new HitBuilders.EventBuilder().setAction("Push")
					.setCategory("Promo").build());
	}
	
	final public void toolInstanceApplied() {
		if (mTracker != null)
			mTracker.send(new HitBuilders.EventBuilder().setCategory(mLastTool).setAction("Applied")
					.setLabel(mLastToolInstance).build());
		else Log.println(Log.INFO, TAG, String.format(DEFAULT_LOCALE, FORMAT_TOOL_INSTATNCE_APPLIED,
				mLastToolInstance, mLastTool));
	}
	
	final public void toolInstanceSelected(final String toolName, final String instanceName) {
		if (mTracker != null)
			mTracker.send(new HitBuilders.EventBuilder().setCategory(toolName)
					.setAction("Selected").setLabel(instanceName).build());
		else Log.println(Log.INFO, TAG, String.format(DEFAULT_LOCALE, FORMAT_TOOL_INSTATNCE_SELECTED,
				instanceName, toolName));
		// Stored after reporting, in both branches, so a later toolInstanceApplied describes this
		// selection.
		mLastTool = toolName;
		mLastToolInstance = instanceName;
	}
	
	/**
	 * Main toolbar picks go under the MainToolBar category with the tool as label, unlike instance
	 * events, whose category is the tool itself.
	 */
	final public void toolSelected(final String toolName) {
		if (mTracker != null)
			mTracker.send(new HitBuilders.EventBuilder().setCategory("MainToolBar")
					.setAction("Selected").setLabel(toolName).build());
		else Log.println(Log.INFO, TAG, String.format(DEFAULT_LOCALE, FORMAT_TOOL_SELECTED, toolName));
	}

}
