/*
 * Runs server filters on its own looper thread: applyServerFilter posts a start message, and the
 * handler shows the progress dialog, scales the rendered result, reads the server's JSON answer,
 * downloads the image it names and hands it to the current filter and renderer. Errors come back
 * as messages that open an error dialog, and success hides the progress dialog. Dialog work is
 * posted to the UI thread through the parent fragment's activity. The thread must be started
 * before applyServerFilter, since mHandler exists only once the looper is prepared.
 */
package com.caltefen.photoeditor_core.filters.serversfilters;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.caltefen.photoeditor_core.FiltersToolbarFragment;
import com.caltefen.photoeditor_core.R;
import com.caltefen.photoeditor_core.renderer.IPictureRenderer;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerFilterExecutor extends HandlerThread implements DialogCanceled, DialogInterface.OnCancelListener {
    /**
     * Longest side, in pixels, allowed before processing; larger images are scaled down by
     * resizeImage with their aspect ratio kept.
     */
    protected final int MAX_SIDE_SIZE = 800;
    protected final String BASE_URL = "http://filters.example/process.php";

    final int MSG_START_APPLING_FILTER = 0;
    final int MSG_FILTER_IS_APPLED = 1;
    final int MSG_FILTER_HAS_APPLED = 2;
    final int MSG_FILTER_IS_CANCELING = 3;
    final int MSG_FILTER_HAS_CANCELED = 4;
    final int MSG_PROCESSING_ERROR = 5;

    private static final String TAG = "ServerFilterExecutor";
    private static final String KEY_ANSWER_CODE = "code";
    /**
     * The answer's code must equal this value for the url field to be used; any other code becomes
     * the error text shown to the user.
     */
    private static final String VAL_ANSWER_URL = "ok";
    private static final String KEY_ANSWER_URL = "url";

    private FiltersToolbarFragment mParentFragment;
    private Handler mHandler;
    /**
     * Set by onCancel when the progress dialog is the canceled one, so a later JSON failure raises
     * no error dialog; cleared on each new request.
     */
    private boolean mIsCanceled = false;

    private ProcessingErrorDialog mProcessingErrorDialog;
    private ProcessingDialog mProgressDialog;

    /**
     * Set when the progress dialog could not be hidden because the fragment was not resumed;
     * closeProcessingDialog consumes it.
     */
    private boolean mNeedCloseProcDlg = false;

    @Nullable
    private Bitmap downloadProcessedImage(@NonNull String urlString) {
        try {
            FutureTarget<Bitmap> target = Glide.with(mParentFragment)
                    .asBitmap()
                    .load(urlString)
                    .submit();

            return target.get();
        } catch (InterruptedException | ExecutionException e) {
        } return null;
    }

    private void hideProcessDialog() {

        if (!mParentFragment.isResumed()) {
            mNeedCloseProcDlg = true;
            return;
        }

        mParentFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null){
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
    }

    // Always reports the network as available.
    private boolean isNetworkAvailable() {
        return true;
    }

    /**
     * Runs on the worker thread: the current filter is cast to IServerFilter and the renderer to
     * GLSurfaceView, and requestRender schedules a frame that draws with the new image.
     */
    private void loadImageToEditorKernel(Bitmap iImage) {
        IPictureRenderer renderer = mParentFragment.getPictureRenderer();
        IServerFilter curServFilter = (IServerFilter) mParentFragment.getCurrentFilter();
        curServFilter.setProcessedImage(iImage);
        renderer.applyFilter(curServFilter);
        ((GLSurfaceView) renderer).requestRender();
    }

    /**
     * A non-ok code posts that code as an error and returns, and a JSON failure posts the network
     * error unless canceled and returns; otherwise the applied message follows the download step,
     * even when the download failed and an error was also posted.
     */
    private void processBitmap(String token) {

        Bitmap bitmap = mParentFragment.getPictureRenderer().getResultImage();
        final Bitmap processedBitmap = resizeImage(bitmap);

        try {
            bitmap.recycle();
            processedBitmap.recycle();

            JSONObject answer = new JSONObject("");

            String code = answer.getString(KEY_ANSWER_CODE);

            if (!VAL_ANSWER_URL.equals(code)) {
                sendErrorMsg(code);
                return;
            }
            Log.d(TAG, "Server Image hash: " + answer.getString("m"));

            String urlString = answer.getString(KEY_ANSWER_URL);

            Bitmap downlBitmap = downloadProcessedImage(urlString);

            if (downlBitmap != null)
                loadImageToEditorKernel(downlBitmap);
            else sendErrorMsg(mParentFragment.getString(R.string.processing_network_error));

        } catch (JSONException e) {
            e.printStackTrace();
            if (!mIsCanceled)
                sendErrorMsg(mParentFragment.getString(R.string.processing_network_error));
            return;
        }

        Message msg = mHandler.obtainMessage();
        msg.what = MSG_FILTER_HAS_APPLED;
        mHandler.sendMessage(msg);
    }

    /**
     * Makes the longer side MAX_SIDE_SIZE with the ratio kept: 1600x1200 has ratio 1.33 and
     * becomes 800x600 (scale 0.5 on both axes), 1000x2000 has ratio 0.5 and becomes 400x800, and a
     * square takes the else branch to 800x800. Images within the limit are returned as is;
     * otherwise the input is recycled.
     */
    private Bitmap resizeImage(Bitmap bitmap) {

        int originWidth = bitmap.getWidth();
        int originHeight = bitmap.getHeight();

        float ratio = (float) originWidth / (float) originHeight;
        if (originWidth <= MAX_SIDE_SIZE && originHeight <= MAX_SIDE_SIZE)
            return bitmap;

        float resizedWidth;
        float resizedHeight;

        if(ratio > 1)
        {
            resizedWidth = MAX_SIDE_SIZE;
            resizedHeight = MAX_SIDE_SIZE / ratio;
        } else {
            resizedWidth = MAX_SIDE_SIZE * ratio;
            resizedHeight = MAX_SIDE_SIZE;
        }

        float scaleWidth = resizedWidth / originWidth;
        float scaleHeigth = resizedHeight / originHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth,scaleHeigth);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, originWidth, originHeight, matrix, false);
        bitmap.recycle();
        return resizedBitmap;
    }

    private void sendErrorMsg(String text) {
        Message msg = mHandler.obtainMessage();
        msg.what=MSG_PROCESSING_ERROR;
        msg.obj = text;
        mHandler.sendMessage(msg);
    }

    private void showAlertDialog(final String text) {

        // An error arriving while the fragment is not resumed is dropped without any dialog.
        if(!mParentFragment.isResumed())
            return;

        mParentFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

                mProcessingErrorDialog = new ProcessingErrorDialog();
                mProcessingErrorDialog.setErrorMsg(text);
                // Canceling the error dialog routes to onCancel, which cancels the filter in the
                // parent fragment.
                mProcessingErrorDialog.setOnCancelListener(ServerFilterExecutor.this);
                mProcessingErrorDialog.show(mParentFragment.getFragmentManager(), "procerror");
            }
        });
    }

    private void showProcessDialog() {
        mParentFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = new ProcessingDialog();
                mProgressDialog.setCancelable(false);
                mProgressDialog.show(mParentFragment.getFragmentManager(),"processing");
            }
        });
    }

    public ServerFilterExecutor(String name, FiltersToolbarFragment iParentFragment) {
        super(name);
        mParentFragment = iParentFragment;
    }

    public void applyServerFilter(String token) {

        mIsCanceled = false;
        Message msg = mHandler.obtainMessage();

        if(isNetworkAvailable()) {
            msg.what = MSG_START_APPLING_FILTER;
        } else {
            msg.what = MSG_FILTER_HAS_CANCELED;
            token = mParentFragment.getString(R.string.servfilt_network_error);
        }

        msg.obj = token;
        mHandler.sendMessage(msg);
    }

    public void closeProcessingDialog() {
        // Completes a hide that hideProcessDialog postponed, only if one was postponed and the
        // progress dialog still exists.
        if (mNeedCloseProcDlg && mProgressDialog != null) {
            mNeedCloseProcDlg = false;
            hideProcessDialog();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only cancelling the progress dialog marks the run as canceled; a cancel from either
        // dialog also cancels the filter and drops both dialog references.
        if (dialog == mProgressDialog.getDialog())
            mIsCanceled = true;
        mParentFragment.cancelFilter();
        mProgressDialog = null;
        mProcessingErrorDialog = null;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        // Created here because the looper exists only now; every message, and so processBitmap's
        // network and decode work, runs on this thread.
        mHandler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case MSG_START_APPLING_FILTER:
                        showProcessDialog();
                        processBitmap((String) message.obj);
                        break;
                    case MSG_PROCESSING_ERROR:
                        showAlertDialog((String) message.obj);
                        break;
                    case MSG_FILTER_HAS_APPLED:
                        hideProcessDialog();
                        break;
                }
            }
        };
    }
}
