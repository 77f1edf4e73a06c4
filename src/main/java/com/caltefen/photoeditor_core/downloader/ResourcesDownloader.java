/*
 * Process-wide singleton that starts frame and collage download tasks and lists what the resources
 * database already records. initializeInstance must run before getInstance, and it also sets up
 * the DatabaseManager singleton that getFrames and getCollages read from. Those readers load every
 * row in descending id order and wrap the result as DownloadedFrames or DownloadedCollages. Only
 * the most recently started task is kept, and the finish listener is handed to a task when it
 * starts.
 */
package com.caltefen.photoeditor_core.downloader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Pair;

import com.caltefen.photoeditor_core.collage.ICollageDescription;
import com.caltefen.photoeditor_core.frames.IPicturesFrame;

import java.util.ArrayList;

public class ResourcesDownloader
{
    public static final String FRAMES_DIR="frames";	
    /**
     * Files per frame: main image, mask and button image, matching the index cases 0 to 2 in
     * DownloadedFrames.
     */
    public static final int FRM_IMGS_TYPES_COUNT=3;	
    
    
    public static final String COLLAGES_DIR="collages";	
    public static final int COLLAGE_IMGS_TYPES_COUNT=2;	
    
    IDownloadedCollages res = null;
    
    private 	Context m_context;
    /**
     * Holds only the latest task, and starting a new download replaces this reference without
     * cancelling the earlier one.
     */
    private 	AsyncTask<String, Integer, Void> m_task=null;
    
    private IDownloadingFinishListener m_listener=null;
    
	protected ResourcesDownloader(Context context)
    {
		 m_context=context;
		 // This must happen before getFrames or getCollages, since both rely on
		 // DatabaseManager.getInstance.
		 DatabaseManager.initializeInstance(new ResourcesDbHalper(m_context));
    }
	
	 public  interface IDownloadingFinishListener {
	        public void onDownloadingFinish();
	 }



    /** Singleton instance */
    private static ResourcesDownloader m_Instance;

    /**
     * Calling this method will destroy the singleton instance
     */
    public static void freeInstance() {
    	// getInstance throws IllegalStateException when nothing is initialized, so calling
    	// freeInstance twice throws on the second call.
    	ResourcesDownloader s = getInstance();
        s.m_context = null;
        m_Instance = null;
    }

    /**
     * Return singleton instance
     */
    public static ResourcesDownloader getInstance() {
         if (m_Instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return m_Instance;
    }

    /**
     * Initialize singleton instance.
     *
     * @param context
     */
    public static void initializeInstance(Context context) {
        // Repeated calls keep the first instance and its context, so later contexts are ignored.
        if ( m_Instance == null) {
        	 m_Instance = new ResourcesDownloader(context);
        }
    }
    
    public void cancelDownloading()
    {
    	// Does nothing if no download has been started, and cancel(true) may interrupt the task's
    	// running thread.
    	if( m_task==null ) return;
    	m_task.cancel(true);
    }
    
    
	public void downloadCollages(String dwUrl,  int id, String saveDirName,
			ICollageDescription.IDownloadingInformer downloadingInformer) {
		// The listener is captured now, so setting it after this call does not reach this task.
		m_task=new DownloadCollageTask( m_context, id, saveDirName, downloadingInformer, m_listener );
		m_task.execute(dwUrl);
	}

	public void downloadFrames(String dwUrl,  int id, String saveDirName,
			IPicturesFrame.IDownloadingInformer downloadingInformer) {
		m_task=new DownloadFrameTask( m_context, id, saveDirName, downloadingInformer, m_listener );
		m_task.execute(dwUrl);
	}
	
	public IDownloadedCollages getCollages() {
		
		IDownloadedCollages collages=null;
		
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// Descending order puts the highest id at index 0, so ids 3, 5 and 9 become the list [9,
		// 5, 3].
		String query = "select * from "+ResourcesDbHalper.COLLAGES_TABLE_NAME+" order by "+ResourcesDbHalper.COLLAGES_COLUMN_NAME_ID+" desc";
		Cursor cursor = db.rawQuery(query, null);

		// An empty table yields null rather than an empty collection, so callers must check before
		// calling getResourcesCount.
		if (cursor != null)
			if( cursor.moveToFirst() ) 
			{
				ArrayList<Pair<Integer,Integer>> arr= new ArrayList<Pair<Integer,Integer>>();
                int idColIndex = cursor.getColumnIndexOrThrow( ResourcesDbHalper.COLLAGES_COLUMN_NAME_ID);
                int typeColIndex = cursor.getColumnIndexOrThrow( ResourcesDbHalper.COLLAGES_TYPE_FLAG );
                Pair<Integer,Integer> p;
				do
				{
					 // Each pair is (id, type), and only the id is used when DownloadedCollages
					 // builds file paths.
					 p = new Pair<Integer,Integer>(cursor.getInt(idColIndex),cursor.getInt(typeColIndex));
					 arr.add(p);
				}
				while (cursor.moveToNext());
				cursor.close();
				collages= new DownloadedCollages(m_context, arr);
			}
			else
				cursor.close();

		return collages;
	}
	
	public void setDownloadingFinishListener(IDownloadingFinishListener l)
	{
		m_listener=l;
	}
	
	public IDownloadedFrames getFrames() {
		
		IDownloadedFrames frames =null;
		
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// Same descending order as for collages, so frame index 0 is the highest stored id.
		String query = "select * from "+ResourcesDbHalper.FRAMES_TABLE_NAME+" order by "+ResourcesDbHalper.FRAMES_COLUMN_NAME_ID+" desc";
		Cursor cursor = db.rawQuery(query, null);

		if (cursor != null)
			if( cursor.moveToFirst() ) 
			{
				ArrayList<Pair<Integer,Integer>> arr= new ArrayList<Pair<Integer,Integer>>();
                int idColIndex = cursor.getColumnIndexOrThrow( ResourcesDbHalper.FRAMES_COLUMN_NAME_ID);
                int flagColIndex = cursor.getColumnIndexOrThrow( ResourcesDbHalper.FRAMES_COLUMN_NAME_SCALABLE_FLAG );
                Pair<Integer,Integer> p;
				do
				{
					 // The second value is the scalable flag, which DownloadedFrames treats as
					 // true only when it equals 1.
					 p = new Pair<Integer,Integer>(cursor.getInt(idColIndex),cursor.getInt(flagColIndex));
					 arr.add(p);
				}
				while (cursor.moveToNext());
				cursor.close();
				frames= new DownloadedFrames( m_context, arr);
			}
			else
				cursor.close();

		// Like getCollages, this returns null when the frames table has no rows.
		return frames;
	}
	
}
