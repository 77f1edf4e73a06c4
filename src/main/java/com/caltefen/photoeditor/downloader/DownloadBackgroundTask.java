package com.caltefen.photoeditor.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.caltefen.photoeditor.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

class DownloadBackgroundTask extends AsyncTask<String, Integer, Void> {
    static final String DOWNLOADING_STEP = "Downloading frame";
    static final String IS_SCALABLE_VALUE = "1";
    final String BASE_URL;
    /**
     * Read timeout in milliseconds; it is the only timeout set on the connection.
     */
    static final int CONNECTION_TIMEOUT = 30000;

    private Context m_context;
    private File m_framesDir;
    private boolean m_isOnline = false;
    private ResourcesDownloader.IDownloadingInformer m_informer;
    private ResourcesDownloader.IDownloadingFinishListener m_finishListener;
    /**
     * Expected total bytes for all files, given by the caller; it marks 100% for progress.
     */
    private int m_contentSize = 0;
    /**
     * Counts the bytes read so far across every file, not per file.
     */
    private int m_downloadedInfoSize = 0;
    /**
     * Kept so that onCancelled knows which files to delete.
     */
    private ArrayList<File> m_downloadedFiles = new ArrayList<>();
    private Boolean m_isSticker;
    private String folder;

    private SQLiteDatabase m_database;



    public DownloadBackgroundTask(Context context, int size, String domain, ResourcesDownloader.IDownloadingInformer informer,
                                  ResourcesDownloader.IDownloadingFinishListener finishListener, boolean isSticker) {
        m_context = context;
        m_informer = informer;
        m_isSticker = isSticker;
        m_contentSize = size;
        folder = isSticker == true ? "/stickers/" : "/backgrounds/";
        BASE_URL = "https://" + domain +folder;
        m_finishListener = finishListener;
    }

    @Override
    protected void onPreExecute() {

        // The local folder name differs from the remote one for backgrounds, which are saved in
        // frames.
        String folderName = m_isSticker ? "stickers" : "frames";
        m_framesDir = new File(m_context.getExternalFilesDir(null), folderName);
        if(m_framesDir == null) {
            m_isOnline = false;
            return;
        }
        else if(!m_framesDir.mkdir() && !m_framesDir.isDirectory()) {
            // mkdir returns false when the folder already exists, so an existing directory still
            // passes.
            m_isOnline = false;
            return;
        }

        ConnectivityManager connMgr = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            m_isOnline = true;
        }
        else {
            m_isOnline = false;
        }
    }

    @Override
    protected void onPostExecute(Void res) {
        m_framesDir = null;

        Runtime.getRuntime().gc();

        // This runs only when the task was not cancelled, which includes the offline case and runs
        // that ended in a caught error. So the listener also hears about runs that fetched
        // nothing.
        if(m_finishListener != null) {
            m_finishListener.onDownloadingFinish();
        }

    }

    @Override
    protected void onCancelled(Void res) {
        // Remove all downloaded images, and their IDs from the list kept in the preferences
        SharedPreferences sharedPreferences = m_context.getSharedPreferences(m_context.getString(R.string.app_name), Context.MODE_PRIVATE);
        String strPrefs = m_isSticker ? "ST_IDS" : "BG_IDS";
        String pref = sharedPreferences.getString(strPrefs, "");
        for(File imageToDelete : m_downloadedFiles) {
            if(imageToDelete.exists()) {
                imageToDelete.delete();
            }
            // The lookbehind lets only whole entries match, so removing "12" from "112,12," yields
            // "112,". Pattern.quote keeps dots in names literal.
            pref = pref.replaceAll("(?<=^|,)" + Pattern.quote(imageToDelete.getName()) + ",", "");
        }
        sharedPreferences.edit().putString(strPrefs, pref).apply();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Converts cumulative bytes into percent, so 512 of 2048 gives 25. The initial -1 maps
        // to 0 whenever the content size is above 100. Without a size there is no percent.
        if(m_informer != null && m_contentSize > 0) {
            m_informer.infoChange(DOWNLOADING_STEP, (int) ((long) progress[0] * 100 / m_contentSize));
        }
    }

    private boolean isInsideFramesDir(File file) throws IOException {
        // Canonical paths resolve ".." and links, and the trailing separator keeps a sibling
        // folder such as frames2 from passing as inside frames.
        String base = m_framesDir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    private void downloadBitmap(File bitmapFile, String imagePath) throws IOException {
        System.out.println("DownloadFrameTask.downloadBitmap() - " + imagePath);

        URL url = new URL(imagePath);
        Log.i("FRAME_DOWNLOAD", "url= " + url.toString());

        URLConnection uConn = url.openConnection();
        uConn.setReadTimeout(CONNECTION_TIMEOUT);
        uConn.connect();
        InputStream inputStream = new BufferedInputStream(uConn.getInputStream());
        try {
            OutputStream outputStream = new FileOutputStream(bitmapFile);
            try {
                byte[] data = new byte[1024];
                int count;
                // Reads up to 1024 bytes per chunk, publishes the running total after each one,
                // and stops early once the task is cancelled.
                while((count = inputStream.read(data)) != -1 && isCancelled() == false) {
                    m_downloadedInfoSize += count;
                    publishProgress(m_downloadedInfoSize);
                    outputStream.write(data, 0, count);
                }

                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    @Override
    protected Void doInBackground(String... params) {
        if(m_isOnline == false) {
            return null;
        }

        publishProgress(-1);

        try {
            // Expects an array of arrays whose first element is the file id, used both as the
            // local file name and as the path after BASE_URL.
            JSONArray serverFrames = new JSONArray(params[0]);
            m_downloadedInfoSize = 0;
            for(int i = 0; i < serverFrames.length(); i++) {
                JSONArray frameInfo = serverFrames.getJSONArray(i);

                String frameIdStr = frameInfo.getString(0);
                for(int framePrecision = 0; framePrecision < 3; ++framePrecision) {
                    StringBuffer photoRef = new StringBuffer();
                    photoRef.append(frameIdStr);

                    File frameImage = new File(m_framesDir, photoRef.toString());
                    // A name that leads outside the folder aborts the whole run through the
                    // IOException catch below, leaving earlier files and ids in place.
                    if(!isInsideFramesDir(frameImage)) {
                        throw new IOException("Invalid frame name: " + frameIdStr);
                    }
                    if(frameImage.exists()) {
                        frameImage.delete();
                    }

                    photoRef.insert(0, BASE_URL);
                    downloadBitmap(frameImage, photoRef.toString());
                    m_downloadedFiles.add(frameImage);
                }

                // Checked before the id is recorded, so an id whose download was cut short never
                // reaches the preferences.
                if (isCancelled()) {
                    return null;
                }
                // Append the downloaded ID to the list kept in the preferences
                final String ST_KEY = "ST_IDS";
                final String BG_KEY = "BG_IDS";

                String strPrefs = m_isSticker ? ST_KEY : BG_KEY;

                SharedPreferences sharedPreferences = m_context.getSharedPreferences(m_context.getString(R.string.app_name), Context.MODE_PRIVATE);
                String pref = sharedPreferences.getString(strPrefs,"");
                // Each entry ends in a comma, the form the removal pattern in onCancelled expects,
                // and a repeated id is appended again.
                pref += frameIdStr + ",";
                sharedPreferences.edit().putString(strPrefs,pref).apply();

            }

            // Set progress bar to max
            publishProgress(m_contentSize);
        }
        catch(JSONException e) {
            e.printStackTrace();
        }
        catch(IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
