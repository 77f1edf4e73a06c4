/*
 * Fetches a frame or mask image by file name. Files are cached in a frames folder under the app's
 * external files directory and are downloaded from BASE_URL only when the file isn't cached and
 * the device reports an active network. Progress goes to the given Handler as
 * UPD_FRAME_DOWNLOADING messages that carry a step label and a percent. A frame download fills
 * 0–50 and a mask download fills 50–100, so one bar can cover both. get does blocking file and
 * network I/O on the calling thread and returns null on any failure.
 */
package com.caltefen.photoeditor_core.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.caltefen.photoeditor_core.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFrameTask
{

	/**
	 * Bundle keys read by the Handler: the step label string and the integer percent, which is -1
	 * when no percent is known.
	 */
	public static final String KEY_FRAME_DOWNLOADING_STEP = "step";
	public static final String KEY_FRAME_DOWNLOADING_PERCENT = "percent";
	private int m_mode;
	/**
	 * Read timeout for the connection, in milliseconds.
	 */
	static final int CONNECTION_TIMEOUT = 30000;
	/**
	 * Static, yet set from the Context in every constructor, so all instances share the labels of
	 * the most recently built one.
	 */
	static String DOWNLOADING_STEP;
	static String LOADING_STEP;
	static final String FRAMES_DIR = "frames";
	static final String BASE_URL = "http://frames-host.example/a-frames/";

	/**
	 * The message "what" code for every progress update this class sends.
	 */
	public static final int UPD_FRAME_DOWNLOADING = 44556;
	/**
	 * Mode values compared with m_mode. Any value other than DOWNLOADING_FRAME follows the mask
	 * path.
	 */
	public static final int DOWNLOADING_FRAME = 0;
	public static final int DOWNLOADING_MASK = 1;

	private Context m_context;
	private File m_framesDir;
	private Handler m_handler;
	private boolean m_isOnline = false;

	public DownloadFrameTask( Context context, Handler handler, int downloadingModel )
	{
		m_mode = downloadingModel;
		m_handler = handler;
		m_context = context;
		DOWNLOADING_STEP = m_context.getString( R.string.frame_downloading_step_text );
		LOADING_STEP = m_context.getString( R.string.frame_loading_step_text );

	}

	public Bitmap get( String imgName )
	{
		Bitmap bitmap = null;

		// Rebuilt on each call. mkdir returns false when the folder already exists, so isDirectory
		// decides whether a usable folder is there.
		m_framesDir = new File( m_context.getExternalFilesDir(null), FRAMES_DIR );
		boolean isExt = m_framesDir.mkdir();
		isExt = isExt || m_framesDir.isDirectory();
		if( !isExt )
		{
			m_isOnline = false;
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) m_context.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Connectivity only matters when no cached copy exists. A cached file is used even when
		// offline.
		if ( netInfo != null && netInfo.isConnected() )
			m_isOnline = true;
		else
			m_isOnline = false;

		try
 		{
			File file = new File( m_framesDir, imgName );
			// Half-written files are deleted in the finally block below, so a file that exists
			// here is a completed earlier download.
			if( !file.exists() )
			{
				if( m_isOnline )
				{
					// -1 tells the Handler that a download is starting before any percent is
					// known.
					if( m_mode == DOWNLOADING_FRAME )
						publishProgress( -1 );
					URL url = new URL( BASE_URL + imgName );
					Log.i( "FRAME_DOWNLOAD", "url= " + url.toString() );
					URLConnection ucon = url.openConnection();
					ucon.setReadTimeout( CONNECTION_TIMEOUT );
					ucon.connect();
					// The length is -1 when the server sends none. In that case no percents are
					// published and the completeness check is skipped.
					int fileLen = ucon.getContentLength();
					InputStream inputStream = null;
					OutputStream outputStream = null;
					boolean complete = false;
					try
					{
						inputStream = new BufferedInputStream( ucon.getInputStream() );
						outputStream = new FileOutputStream( file );

						// Read bytes to the Buffer until there is nothing more to read(-1).
						long total = 0;
						byte data[] = new byte[1024];
						int count;
						int progress;
						while ( ( count = inputStream.read( data ) ) != -1 )
						{
							total += count;
							if( fileLen > 0 )
							{
								// Scales the progress to 0–50. Example: 1024 of 2048 bytes gives
								// 1024*100/2048/2 = 25, published as 25 for a frame and as 75 for
								// a mask. total is a long, so total*100 does not overflow for
								// large files.
								progress = (int) ( total * 100 / fileLen / 2 );

								if( m_mode == DOWNLOADING_FRAME )
									// download frame: first half of the progress
									publishProgress( progress );
								else
									// download mask: second half of the progress
									publishProgress( 50 + progress );
							}

							outputStream.write( data, 0, count );
						}

						outputStream.flush();
						outputStream.close();
						// Reading fewer bytes than the declared length counts as a failure.
						// complete stays false, so the finally block deletes the partial file.
						if( fileLen > 0 && total < fileLen )
							throw new IOException( "incomplete download" );
						complete = true;
					}
					finally
					{
						if( inputStream != null )
							try { inputStream.close(); } catch( IOException ignored ) {}
						if( outputStream != null )
							try { outputStream.close(); } catch( IOException ignored ) {}
						// Runs on every failure path, including exceptions, so a broken file is
						// never left behind to be taken as cached.
						if( !complete )
							file.delete();
					}
				}
				else
					return null;
			}

			// In mask mode, -2 switches the label to the loading text before decoding starts.
			if( m_mode != DOWNLOADING_FRAME )
				publishProgress( -2 );

			// decodeFile returns null for a file it can't decode, and get passes that null
			// through.
			bitmap = BitmapFactory.decodeFile( file.getAbsolutePath() );

		}
 		catch( Exception e )
 		{
			// any download or decoding failure yields no bitmap
			return null;
		}

		// Dropped after a success only; the early returns leave it set.
		m_framesDir = null;
		Runtime.getRuntime().gc();

		return bitmap;

	}

	/**
	 * Has no effect when no Handler was given.
	 */
	protected void publishProgress( Integer values )
	{
		if( m_handler == null )
			return;
		Bundle bundle = new Bundle();

		// A value of 0 or more is sent as the percent with the downloading label.
		if( values >= 0)
		{
			bundle.putString( KEY_FRAME_DOWNLOADING_STEP, DOWNLOADING_STEP );
			bundle.putInt( KEY_FRAME_DOWNLOADING_PERCENT, values );
		}
		else
		{
			// -1 keeps the downloading label and every other negative value gets the loading
			// label; in both cases the percent is sent as -1.
			bundle.putString( KEY_FRAME_DOWNLOADING_STEP, (values == -1? DOWNLOADING_STEP : LOADING_STEP) );
			bundle.putInt( KEY_FRAME_DOWNLOADING_PERCENT, -1 );
		}

		Message msg = m_handler.obtainMessage( UPD_FRAME_DOWNLOADING );
		msg.setData( bundle );
		m_handler.sendMessage( msg );

	}



}
