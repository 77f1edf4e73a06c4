/*
 * Downloads every file variant of each collage listed in a JSON string on a worker thread, saves
 * the files in the app's external collages directory, and records each finished collage id in the
 * collages table. onPreExecute checks the directory and the network and sets m_isOnline, which
 * doInBackground reads before doing anything. The database opened in the constructor is closed
 * once, in whichever of onCancelled or onPostExecute AsyncTask runs. Byte counts go to
 * onProgressUpdate, which turns them into a percentage of m_contentSize for the informer.
 */
package com.caltefen.photoeditor_core.downloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.caltefen.photoeditor_core.collage.ICollageDescription;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DownloadCollageTask extends AsyncTask<String, Integer, Void>
{
	static final int CONNECTION_TIMEOUT = 30000;
	static final String DOWNLOADING_STEP = "Downloading collage";
	/**
	 * Used as the total for the progress percentage; at zero or below, no progress is reported.
	 */
	private int m_contentSize = 0;
	private ICollageDescription.IDownloadingInformer m_informer;
	private File m_collagesDir;
	private Context m_context;
	private boolean m_isOnline = false;
	private ResourcesDownloader.IDownloadingFinishListener m_finishListener;

	private int m_downloadedInfoSize = 0;
	/**
	 * Every file written so far, so that onCancelled can delete them all.
	 */
	private ArrayList<File> m_downloadedFiles = new ArrayList<File>();
	private SQLiteDatabase m_database;

	// базовый адрес каталога с ресурсами на сервере
	final String BASE_URL;

	public DownloadCollageTask(Context _context, int contentSize, String _baseURL,
							   ICollageDescription.IDownloadingInformer _informer,
							   ResourcesDownloader.IDownloadingFinishListener finishListener)
	{
		m_context = _context;
		m_informer = _informer;
		DatabaseManager dbManager = DatabaseManager.getInstance();
		m_database = dbManager.openDatabase();
		m_contentSize = contentSize;
		BASE_URL = "http://" + _baseURL + "/frames/";
		m_finishListener = finishListener;
	}

	/**
	 * Rejects names that resolve outside dir, such as one starting with ../, by comparing
	 * canonical paths. The separator appended to basePath also stops a sibling directory such as
	 * collages2 from passing.
	 */
	private static File resolveInDir(File dir, String name) throws IOException
	{
		File file = new File(dir, name);
		String basePath = dir.getCanonicalPath();
		if (!file.getCanonicalPath().startsWith(basePath + File.separator))
			throw new IOException("File name outside of directory: " + name);
		return file;
	}

	private void downloadFile(File file, String address) throws IOException
	{
		URL url = new URL(address);
		Log.i("COLLAGE_DOWNLOAD", "url= " + url.toString());

		URLConnection conection = url.openConnection();
		// Таймаут чтения в мс
		conection.setReadTimeout(CONNECTION_TIMEOUT);

		conection.connect();

		int currentLength;

		// this will be useful to save the file
		InputStream input = new BufferedInputStream(conection.getInputStream());
		OutputStream output = null;
		try
		{
			output = new FileOutputStream(file);

			byte data[] = new byte[1024];

			// A cancel stops the copy between 1 KB blocks, leaving a partial file that the caller
			// still adds to m_downloadedFiles.
			while ((currentLength = input.read(data)) != -1 && !isCancelled())
			{
				m_downloadedInfoSize += currentLength;
				// The running total spans all files of the run, not just this one.
				publishProgress(m_downloadedInfoSize);
				output.write(data, 0, currentLength);
			}

			output.flush();
		}
		finally
		{
			input.close();
			if (output != null)
				output.close();
		}
	}

	@Override
	protected Void doInBackground(String...params)
	{
		if (!m_isOnline)
			return null;

		publishProgress(-1);

		try
		{
			// params[0] is a JSON array of arrays whose element 0 is the collage id; a parse error
			// goes to the JSONException catch and ends the run.
			JSONArray array = new JSONArray(params[0]);
			String basePath = BASE_URL;
			m_downloadedInfoSize = 0;
			for (int i = 0; i < array.length(); i ++)
			{
				String frameId = array.getJSONArray(i).getString(0);

				// скачиваем с интернета все возможные разрешения хольсов для
				// одного коллажа
				for (DownloadedCollages.FileTypes type : DownloadedCollages.FileTypes.values())
				{
					// получаем имя файла - только числовое значение
					StringBuffer sbdata = new StringBuffer(frameId);
					// получаем разрешение хольсов
					sbdata.append(DownloadedCollages.getFileSuffix(m_context, type));
					// получаем имя файла вместе со всем расширением
					File file = resolveInDir(m_collagesDir, sbdata.toString());
					if (file.exists())
						file.delete();

					// добавляем в начало базовый адрес
					sbdata.insert(0, basePath);
					downloadFile(file, sbdata.toString());
					m_downloadedFiles.add(file);
				}

				// The row is written only if no cancel arrived during this collage's downloads, so
				// a cancelled collage gets no database entry.
				if (isCancelled())
					return null;
				// One transaction per collage; marking it successful before endTransaction commits
				// the single insert.
				m_database.beginTransaction();
				ContentValues cv = new ContentValues();
				cv.put("id", frameId);
				m_database.insert("collages", null, cv);
				m_database.setTransactionSuccessful();
				m_database.endTransaction();
			}
			// Sends the total so that the informer reaches 100 percent.
			publishProgress(m_contentSize);

		}
		catch (JSONException exc)
		{
			exc.printStackTrace();
		}
		catch (IOException exc)
		{
			exc.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onCancelled(Void result)
	{
		DatabaseManager.getInstance().closeDatabase();
		for (File file : m_downloadedFiles)
		{
			if (file.exists())
				file.delete();
		}
	}

	@Override
	protected void onPostExecute(Void result)
	{
		m_collagesDir = null;
		DatabaseManager.getInstance().closeDatabase();
		Runtime.getRuntime().gc();

		// The listener is told only on a normal finish, because a cancelled run ends in
		// onCancelled instead.
		if (m_finishListener != null)
			m_finishListener.onDownloadingFinish();
	}

	@Override
	protected void onPreExecute()
	{
		m_collagesDir = new File(m_context.getExternalFilesDir(null), "collages");
		// Create our directory if it doesn't exist
		if (m_collagesDir == null)
		{
			m_isOnline = false;
			return;
		}

		// True when the directory was just created or already existed.
		boolean dirExist = (m_collagesDir.mkdir() || m_collagesDir.isDirectory());

		if (!dirExist)
		{
			m_isOnline = false;
			return;
		}
		else
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) m_context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
			{
				m_isOnline = true;
			}
			else
			{
				m_isOnline = false;
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		if (m_informer != null && m_contentSize > 0)
		{
			// The long cast keeps bytes*100 from overflowing int, since 30,000,000 bytes would
			// give 3,000,000,000. With 500 of 2,000 bytes read, the informer gets 25.
			m_informer.infoChange((int) (((long) progress[0] * 100) / m_contentSize));
		}
	}
}
