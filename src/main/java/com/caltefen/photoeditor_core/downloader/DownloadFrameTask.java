/*
 * Downloads three images for each frame listed in a JSON string, saves them in the external frames
 * directory, and adds one frames row per frame with its id and an optional scalable flag.
 * onPreExecute prepares the directory and sets m_isOnline from the network state, and
 * doInBackground does nothing when it is false. The database opened in the constructor is closed
 * by onCancelled or onPostExecute, and only onPostExecute calls the finish listener. Progress goes
 * to the informer as a percentage labelled with DOWNLOADING_STEP.
 */
package com.caltefen.photoeditor_core.downloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.caltefen.photoeditor_core.frames.IPicturesFrame;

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

class DownloadFrameTask extends AsyncTask<String, Integer, Void>
{
	static final int CONNECTION_TIMEOUT = 30000;
	static final String DOWNLOADING_STEP = "Downloading frame";
	/**
	 * A frame whose JSON element 1 equals this string is stored as scalable.
	 */
	static final String IS_SCALABLE_VALUE = "1";
	private int m_contentSize = 0;
	private IPicturesFrame.IDownloadingInformer m_informer;
	private File m_framesDir;
	private Context m_context;
	private boolean m_isOnline = false;
	private ResourcesDownloader.IDownloadingFinishListener m_finishListener;

	private int m_downloadedInfoSize = 0;
	/**
	 * Files written in this run, deleted by onCancelled.
	 */
	private ArrayList<File> m_downloadedFiles = new ArrayList<File>();
	private SQLiteDatabase m_database;

	// базовый адрес каталога с ресурсами на сервере
	final String BASE_URL;

	public DownloadFrameTask(Context _context, int contentSize, String _baseURL,
			IPicturesFrame.IDownloadingInformer _informer, ResourcesDownloader.IDownloadingFinishListener finishListener)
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
	 * Throws IOException for any name whose canonical path is not inside dir, such as ../x, which
	 * ends the run in doInBackground's catch.
	 */
	private static File resolveInDir(File dir, String name) throws IOException
	{
		File file = new File(dir, name);
		String basePath = dir.getCanonicalPath();
		if (!file.getCanonicalPath().startsWith(basePath + File.separator))
			throw new IOException("File name outside of directory: " + name);
		return file;
	}

	private void downloadBitmap(File file, String address) throws IOException
	{
		System.out.println("DownloadFrameTask.downloadBitmap() - "+address);
		URL url = new URL(address);
		Log.i("FRAME_DOWNLOAD", "url= " + url.toString());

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

			// Copies in 1 KB blocks and stops early on cancel; the partial file is still recorded
			// so onCancelled removes it.
			while ((currentLength = input.read(data)) != -1 && !isCancelled())
			{
				// The count accumulates across every image of the run, which matches m_contentSize
				// as the total for the whole batch.
				m_downloadedInfoSize += currentLength;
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
			// Each element of the outer array is an array with the frame id at 0 and the scalable
			// marker at 1.
			JSONArray array = new JSONArray(params[0]);
			String basePath = BASE_URL;
			m_downloadedInfoSize = 0;
			for (int i = 0; i < array.length(); i ++)
			{
				JSONArray jsonArray = array.getJSONArray(i);
				String frameId = jsonArray.getString(0);
				// Three images per frame, j from 0 to 2, each named by the frame id plus
				// DownloadedFrames.getBtnImgSuffix(m_context, j).
				for (int j = 0; j < 3; j ++)
				{
					// получаем имя файла - только числовое значение
					StringBuffer sbdata = new StringBuffer();
					sbdata.append(frameId);
					// получаем суффикс картинки
					sbdata.append(DownloadedFrames.getBtnImgSuffix(m_context, j));
					// получаем имя файла вместе со всем расширением
					File file = resolveInDir(m_framesDir, sbdata.toString());
					if (file.exists()) file.delete();

					// добавляем в начало базовый адрес
					sbdata.insert(0, basePath);
					// download the file
					downloadBitmap(file, sbdata.toString());
					m_downloadedFiles.add(file);
				}

				// A cancel during this frame's images leaves it without a database row.
				if (isCancelled())
					return null;
				// записываем id рамки и признак масштабируемости из JSON;
				// одной строке таблицы соответствуют 3 картинки
				m_database.beginTransaction();
				ContentValues cv = new ContentValues();
				cv.put("id", frameId);
				// Only "1" stores isscalable = 1; any other value leaves that column out of the
				// insert. A missing element 1 throws JSONException after the images are saved,
				// which ends the run.
				if(jsonArray.getString(1).equals(IS_SCALABLE_VALUE))
				{
					cv.put("isscalable",1);
				}
				m_database.insert("frames", null, cv);
				m_database.setTransactionSuccessful();
				m_database.endTransaction();
			}
			// Reports the full size so the informer shows 100 percent.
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
		for(File file : m_downloadedFiles)
		{
			if (file.exists())
				file.delete();
		}
	}

	@Override
	protected void onPostExecute(Void result)
	{
		m_framesDir = null;
		DatabaseManager.getInstance().closeDatabase();
		Runtime.getRuntime().gc();
		if (m_finishListener != null)
			m_finishListener.onDownloadingFinish();
	}

	@Override
	protected void onPreExecute()
	{
		m_framesDir = new File(m_context.getExternalFilesDir(null), "frames");
		// Create our directory if it doesn't exist
		if (m_framesDir == null)
		{
			m_isOnline = false;
			return;
		}
		else
		{
			// mkdir fails on an existing directory, so isDirectory accepts that case.
			boolean dirExist = (m_framesDir.mkdir() || m_framesDir.isDirectory());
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
	}

	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		if (m_informer != null && m_contentSize > 0)
		{
			// With 750 of 3,000 bytes, the informer gets 25 with this label; the long cast keeps
			// bytes*100 from overflowing int.
			m_informer.infoChange(DOWNLOADING_STEP, (int) (((long) progress[0] * 100) / m_contentSize));
		}
	}
}
