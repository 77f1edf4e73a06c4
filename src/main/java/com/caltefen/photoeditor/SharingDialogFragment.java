/*
 * Shows a share sheet that previews one image and lists apps that can receive it; tapping an app
 * sends the image to that app's component with an ACTION_SEND intent. One Callback object takes
 * adapter load events, item clicks, bottom-sheet callbacks and Handler messages, and passes each
 * to the fragment through a weak reference. onCreate builds the adapter, setupDialog inflates the
 * layout, onActivityCreated binds the adapter to the list, and onDestroyView unbinds it. When
 * loading starts, a delayed message 0 is queued to show the progress bar; when loading ends, that
 * message is cancelled, the bar is hidden and the title switches to its activated full-screen
 * look.
 */
package com.caltefen.photoeditor;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.lang.ref.WeakReference;

public class SharingDialogFragment extends AppCompatDialogFragment {
    private static final String TAG = "SharingDialogFragment";

    /**
     * This one instance serves every listener role and holds the fragment only weakly, so a
     * delayed message still queued in mHandler does not keep a dropped fragment reachable.
     */
    private final Callback mCallback = new Callback(this);
    /**
     * The Handler has no explicit Looper, so it uses the looper of the thread that constructs the
     * fragment.
     */
    private final Handler mHandler = new Handler(mCallback);

    private       ShareAppsAdapter mAdapter  = null;
    private       ProgressBar      mProgressBar = null;
    private       LinearLayout     mTitle       = null;
    /**
     * Holds the last value given to setFullScreen, so repeated calls with the same value do
     * nothing.
     */
    private       boolean          mFullScreen  = false;
    private       Bitmap           mSharingBitmap;

    public SharingDialogFragment() { setRetainInstance(true); }

    private static final class Callback extends BottomSheetBehavior.BottomSheetCallback implements RecyclerViewAdapter.OnLoaderListener, Handler.Callback, View.OnClickListener {
        private final WeakReference<SharingDialogFragment> mFragment;
        Callback(SharingDialogFragment fragment) { mFragment = new WeakReference<>(fragment); }
        /**
         * Returns false once the fragment has been collected, so the Handler treats the message as
         * unhandled.
         */
        @Override public final boolean handleMessage(Message msg)                                {
            SharingDialogFragment fragment = mFragment.get();
            return fragment != null && fragment.handleMessage(msg); }

        @Override public final void onLoadFinished() {
            SharingDialogFragment fragment = mFragment.get();
            if (null == fragment) return;
            fragment.onLoadFinished();
        }
        @Override public final void onLoadStarted() {
            SharingDialogFragment fragment = mFragment.get();
            if (null == fragment) return;
            fragment.onLoadStarted();
        }

        @Override public final void onClick(View v) {
            SharingDialogFragment fragment = mFragment.get();
            if (null == fragment) return;
            fragment.onAppClicked(v);
        }

        @Override
        public final void onSlide(@NonNull View bottomSheet, float slideOffset) {
            SharingDialogFragment fragment = mFragment.get();
            if (null == fragment) return;
            fragment.onSlide(bottomSheet, slideOffset);
        }

        @Override
        public final void onStateChanged(@NonNull View bottomSheet, int newState) {
            SharingDialogFragment fragment = mFragment.get();
            if (null == fragment) return;
            fragment.onStateChanged(bottomSheet, newState);
        }
    }

    private           void             onCloseClicked(View view) { dismiss(); }

    /** Sends the image to the tapped app: a content Uri as it is, a plain path as a file. */
    private void onAppClicked(View view) {
        // The adapter stores a ShareApp on each item view under R.id.item_data; its id is used as
        // the package name and its name as the class name.
        final ShareAppsAdapter.ShareApp app = (ShareAppsAdapter.ShareApp) view.getTag(R.id.item_data);
        Uri image = Uri.parse(getArguments().getString("imgpath"));
        if (null == image.getScheme()) image = Uri.fromFile(new File(image.getPath()));
        // The read-grant flag lets the target app open a content Uri that it could not read on its
        // own.
        startActivity(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, image).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .setClassName(app.getId(), app.getName()));
    }

    @Override
    public final void onDestroy() {
        // onDestroyView runs before this and has already unbound the adapter, so clearing the
        // reference here is the last step.
        mAdapter = null;
        super.onDestroy();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the adapter from onCreate and the content view set in setupDialog, because binding
        // looks up the list by its view id.
        mAdapter.bindRecyclerView(this, R.id.recyclerView_sharingDialog_content);
    }

    @Override
    public final void setupDialog(Dialog dialog, int style) {
        AppCompatDialog sharingDialog = (AppCompatDialog) dialog;
        sharingDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features and flags must be set before setContentView; the full-screen flag hides
        // the status bar while the sheet is shown.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sharingDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_sharing);

        mProgressBar = dialog.findViewById(R.id.progressBar_sharingDialog_title);
        mTitle = dialog.findViewById(R.id.title);
        mTitle.findViewById(R.id.sharing_dlg_close_btn).setOnClickListener((v -> onCloseClicked(v)));
        String imgpath = getArguments().getString("imgpath");
        int size = getArguments().getInt("imgsize");
        ImageView smileImg = dialog.findViewById(R.id.smile_id);
        // override(size) uses the value for both width and height, and the placeholder shows until
        // the bitmap is loaded into the view.
        Glide.with(this).asBitmap().load(imgpath).apply(new RequestOptions().placeholder(R.drawable.empty_photo).centerCrop().override(size)).into(smileImg);
    }

    @Override
    public final void onDestroyView() {
        // Drops a pending show-progress message so it cannot reach a progress bar whose view is
        // being destroyed.
        mHandler.removeMessages(0);
        mAdapter.unbindRecyclerView();
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            // With a retained fragment, clearing the dismiss message stops the dialog teardown
            // from sending a dismiss back to this fragment.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // setStyle only takes effect when called before the dialog is created, which is why it is
        // called in onCreate.
        setStyle(STYLE_NO_TITLE, 0);
        mAdapter = new ShareAppsAdapter(mCallback, mCallback);
    }

    private boolean handleMessage(Message message) {
        switch (message.what) {
            // Only message 0, the delayed progress-bar show, is handled; any other message is left
            // to the Handler.
            case 0: mProgressBar.setVisibility(View.VISIBLE); return true;
            default: return false;
        }
    }

    private void onLoadFinished() {
        // Cancelling here means a load that finishes within 200 ms never shows the bar.
        mHandler.removeMessages(0);
        mProgressBar.setVisibility(View.INVISIBLE);
        // StateListAnimator exists only from API 21; on older versions the title keeps its default
        // elevation.
        if (Build.VERSION.SDK_INT >= 21) {
            final StateListAnimator animator = AnimatorInflater.loadStateListAnimator(getContext(), R.drawable.sharetitle_all_elevation_small);
            mTitle.setStateListAnimator(animator);
            // Applies the elevation for the current state at once, without animating from the
            // previous one.
            mTitle.getStateListAnimator().jumpToCurrentState();
        }
        setFullScreen(true);
    }

    // The progress bar is shown only if loading takes longer than 200 ms.
    private void onLoadStarted() { mHandler.sendEmptyMessageDelayed(0, 200); }
    private void onSlide(@NonNull View bottomSheet, float slideOffset) { }

    private void onStateChanged(@NonNull View bottomSheet, int newState) {
        // While the progress bar is visible, sheet state changes neither toggle full screen nor
        // dismiss the dialog.
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        switch (newState) {
            case BottomSheetBehavior.STATE_EXPANDED : setFullScreen(true ); break;
            // The state change can arrive after state has been saved, so a plain dismiss could
            // throw.
            case BottomSheetBehavior.STATE_HIDDEN   : dismissAllowingStateLoss(); break;
            default                                 : setFullScreen(false); break;
        }
    }

    private void setFullScreen(boolean enabled) {
        if (mFullScreen == enabled) return;
        mFullScreen = enabled;
        // The flag is set before this check, so a call made before the views exist records the
        // state without updating the title.
        if (null == mTitle || null == mProgressBar) return;
        mTitle.setActivated(enabled);
    }

    public interface OnDismissListener { void onDismiss(DialogInterface dialog); }
    private OnDismissListener mDismissListener;

    /**
     * The base class handles the dismissal first, then the optional listener is told.
     */
    @Override public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (null != mDismissListener) {
            mDismissListener.onDismiss(dialog);
        }
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    @Override
    public void onResume() {
        // Each resume makes the window full width with a transparent background, so only the
        // layout's own background is drawn.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.onResume();
    }

    /**
     * For a display 1920 px tall this returns 1920 * 9 / 16 = 1080; it returns -1 when the dialog
     * has no window.
     */
    private static int getBottomSheetDefaultHeight(@NonNull Dialog dialog) {
        DisplayMetrics metrics = new DisplayMetrics();
        final Window  window  = dialog.getWindow();
        if (null == window) {
            return -1;
        }
        window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (metrics.heightPixels * 9) / 16;
    }

    private static void setupDialogHeight(@NonNull Dialog dialog, @IdRes int layoutResId, int height) {
        View view = dialog.findViewById(layoutResId);
        // The view's parent must be the FrameLayout that carries the BottomSheetBehavior;
        // BottomSheetBehavior.from throws otherwise.
        final BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) view.getParent());
        behavior.setPeekHeight(height);
        // The view's layout height is set to the same value as the peek height.
        setupViewHeight(dialog.findViewById(layoutResId), height);
    }

    private static void setupViewHeight(View view, int height) {
        if (null == view) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }

    /**
     * Shows the sharing sheet for the image at the given Uri (a file path or a content Uri).
     */
    public static void open(FragmentManager fragmentManager, Uri imageUri, boolean isPremium) {
        // The constructor already marks the instance as retained before it is shown.
        SharingDialogFragment fragment = new SharingDialogFragment();
        Bundle args = new Bundle();
        // The Uri is stored as a string under "imgpath"; setupDialog and onAppClicked parse it
        // again from there.
        args.putString("imgpath", imageUri.toString());
        fragment.setArguments(args);
        fragment.show(fragmentManager, TAG);
    }

    public void setSharingBitmap(Bitmap bitmap) {
        mSharingBitmap = bitmap;
    }

}
