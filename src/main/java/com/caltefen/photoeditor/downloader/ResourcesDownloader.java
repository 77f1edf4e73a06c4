package com.caltefen.photoeditor.downloader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Pair;

import com.caltefen.photoeditor_core.downloader.DatabaseManager;
import com.caltefen.photoeditor_core.downloader.ResourcesDbHalper;

import java.util.ArrayList;

/**
 * A class for saving and loading resources (frames, stickers etc.)
 *
 */
public class ResourcesDownloader
{

	public static final String STICKERS_DIR = "stickers";
	public static final String FRAMES_DIR   = "frames";
	public static final int FRM_IMGS_TYPES_COUNT = 3;
	public static final int COLLAGE_IMGS_TYPES_COUNT = 2;

	private Context							m_context = null;
	/**
	 * Process-wide singleton; a fresh one can only be made after freeInstance clears this.
	 */
	private static ResourcesDownloader		m_Instance;
	private AsyncTask<String, Integer, Void>	m_task = null;
	private IDownloadingFinishListener		m_listener = null;

	/**
	 * Protected constructor, which will be called from the initialization method.
	 *
	 * Important: this object holds a reference to the given context. This means
	 * you must free the instance of this object when it is no longer needed.
	 *
	 * @param context Application context
	 */
	protected ResourcesDownloader(Context context)
	{
			m_context = context;
			// Also sets up the DatabaseManager singleton with a helper bound to this context.
			// getFrames depends on it.
			DatabaseManager.initializeInstance(new ResourcesDbHalper(m_context));
	}


	/**
	 * Initializes the singleton instance. This method should be called
	 * to prepare the object to work; it does nothing when an instance
	 * already exists.
	 * @param context
	 */
	public static void initializeInstance(Context context)
	{
		if (m_Instance == null)
			m_Instance = new ResourcesDownloader(context);
	}

	/**
	 * Free instance of the singleton and its context reference.
	 */
	public static void freeInstance()
	{
		// Goes through getInstance, so calling this before initialization throws
		// IllegalStateException.
		getInstance().m_context = null;
		m_Instance = null;
	}

	public static ResourcesDownloader getInstance() throws IllegalStateException
	{
		if (m_Instance == null)
		{
			throw new IllegalStateException(DatabaseManager.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) method first.");
		}
		return m_Instance;
	}

	public interface IDownloadingFinishListener
	{
		void onDownloadingFinish();
	}

	/**
	 * Set downloading finish listener
	 * @param l Finish listener instance
	 */
	public void setDownloadingFinishListener(IDownloadingFinishListener l)
	{
		// Only one listener is kept; each call replaces the previous one.
		m_listener = l;
	}

	/**
	 * Starts downloading the frames in separated thread
	 *
	 * @param backgroundIds Contains the frame IDs, separated by ","
	 * @param size          Initial size of the hi. res. frames
	 * @param domain        Server's domain or its IP address
	 * @param informer      Listener, used for providing information into DownloadingProgressFragment
	 * @param isStickers    True when stickers are downloaded instead of frames
	 */
	public void downloadFrames(String backgroundIds, int size, String domain,
							   IDownloadingInformer informer, boolean isStickers)
	{

		// Every call starts a new task, and only the latest is kept, so cancelDownloading reaches
		// only that one. The listener is taken as it is at this moment.
		m_task = new DownloadBackgroundTask(
				m_context, size, domain, informer, m_listener, isStickers);

		m_task.execute(backgroundIds);
	}

	public void cancelDownloading()
	{
		if (m_task == null)
			return;
		// With true, the running task may be interrupted.
		m_task.cancel(true);
	}

	public interface IDownloadingInformer
	{
		void infoChange(String infoString, int progressValue);
	}

	//
	// Database wrappers
	//

	public ArrayList<Pair<Integer, Integer>> getFrames()
	{
		ArrayList<Pair<Integer, Integer>> resultList = new ArrayList<>();

		// Newest ids come first because of the descending order.
		String selectQuery = "select * from " + ResourcesDbHalper.FRAMES_TABLE_NAME + " order by id desc";

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor != null && cursor.moveToFirst())
		{
			// Throws IllegalArgumentException when the column does not exist.
			int columnIndex_id  = cursor.getColumnIndexOrThrow(ResourcesDbHalper.FRAMES_COLUMN_NAME_ID);
			int columnIndex_scl = cursor.getColumnIndexOrThrow(ResourcesDbHalper.FRAMES_COLUMN_NAME_SCALABLE_FLAG);
			do
			{
				int id = cursor.getInt(columnIndex_id);
				int isSclalble = cursor.getInt(columnIndex_scl);
				// first is the frame id and second the scalable flag, which is 0 unless set.
				resultList.add(new Pair<>(id, isSclalble));

			} while (cursor.moveToNext());

		}
		if (cursor != null)
			cursor.close();
		// Empty when the table has no rows.
		return resultList;
	}
}
