/*
 * Fetches one named collage file from the frames folder of the given domain into the app's
 * external collages folder, on whatever thread runs it, and always ends with one
 * MSG_KEY_DOWNLOADING_FINISHED message. Its obj is the file's absolute path when the file was
 * already there or was fetched, and null when the folder can't be made, no network is connected or
 * the download fails.
 */
package com.caltefen.photoeditor_core.collage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadCollageTask implements Runnable {

	private File m_collagesDir;
	private int m_contentSize = 0;
	private int m_downloadedInfoSize = 0;

	private Handler m_handler;

	public static final String COLLAGES_DIR = "collages";
	public static final String COLLAGES_URL = "http://downloads.example/frames/";
	private Context m_context;
	private String m_fileName;

	static final int CONNECTION_TIMEOUT = 30000; // 30 sec
	public static final int MSG_KEY_DOWNLOADING_PROGRESS = 121212;
	public static final int MSG_KEY_DOWNLOADING_FINISHED = 131313;
	static final String DOWNLOADING_STEP = "Downloading collage";
	final String BASE_URL;

	public DownloadCollageTask(Context context, int contentSize, String domain, String name, Handler handler) {
		this.m_context = context;
		this.m_contentSize = contentSize;
		BASE_URL = "http://" + domain + "/frames/";
		m_handler = handler;
		m_fileName = name;
	}

	@Override
	public void run() {
		m_collagesDir = new File(m_context.getExternalFilesDir(null), COLLAGES_DIR);
		Message m;
		// mkdir returns false for a folder that already exists, so isDirectory accepts it.
		if (m_collagesDir != null && (m_collagesDir.mkdir() || m_collagesDir.isDirectory())) {

			ConnectivityManager connMgr = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

			// This check comes before the file check, so without a connection even a file already
			// on disk is reported with no path.
			if (networkInfo == null || !networkInfo.isConnected()) {
				m = m_handler.obtainMessage(MSG_KEY_DOWNLOADING_FINISHED);
				m_handler.sendMessage(m);
				return;
			}

			File file = new File(m_collagesDir, m_fileName);
			if (!file.exists()) {
				// DOWNLOAD FILE
				File tmpFile = new File(m_collagesDir, m_fileName + ".part");
				// Bytes go to a .part file, renamed to the real name only once the whole body is
				// written, so the exists() check above never sees a partial download.
				InputStream input = null;
				OutputStream output = null;
				try {
					URL url = new URL(BASE_URL + m_fileName);
					Log.i("COLLAGE_DOWNLOAD", "url= " + url.toString());
					URLConnection conection = url.openConnection();
					// Thirty seconds allowed for each read that stalls; the connect step keeps the
					// connection's default.
					conection.setReadTimeout(CONNECTION_TIMEOUT);
					conection.connect();
					input = new BufferedInputStream(conection.getInputStream());
					output = new FileOutputStream(tmpFile);
					byte[] data = new byte[16383];
					int count;
					while ((count = input.read(data)) != -1) {
						// Running total of bytes received, kept across the whole task.
						m_downloadedInfoSize += count;
						output.write(data, 0, count);
					}
					output.flush();
					output.close();
					// renameTo reports failure by returning false, so it is turned into an
					// IOException to reach the clean-up below.
					if (!tmpFile.renameTo(file)) {
						throw new IOException("Cannot rename " + tmpFile.getAbsolutePath());
					}
					if (m_handler != null) {
						m = m_handler.obtainMessage(MSG_KEY_DOWNLOADING_FINISHED, file.getAbsolutePath());
						m_handler.sendMessage(m);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// The stream is closed before deleting the .part file; closing it again in
					// finally is harmless.
					CollageProvider.closeQuietly(output);
					tmpFile.delete();
					if (m_handler != null) {
						m = m_handler.obtainMessage(MSG_KEY_DOWNLOADING_FINISHED);
						m_handler.sendMessage(m);
					}
				} finally {
					CollageProvider.closeQuietly(input);
					CollageProvider.closeQuietly(output);
				}
			} else {
				m = m_handler.obtainMessage(MSG_KEY_DOWNLOADING_FINISHED, file.getAbsolutePath());
				m_handler.sendMessage(m);
			}
		} else {
			m = m_handler.obtainMessage(MSG_KEY_DOWNLOADING_FINISHED);
			m_handler.sendMessage(m);
		}
	}
}
