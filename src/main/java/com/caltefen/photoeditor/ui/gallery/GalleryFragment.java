/*
 * Shows the device's MediaStore images, newest first, in a grid backed by GalleryAdapter and
 * filled by a CursorLoader with id 0. onCreate builds the adapter with no cursor, registers a
 * Firebase token when Play services are available and none is stored, and on Android M and later
 * checks storage permission. The loader starts in onCreateView once permission is held, or in
 * onRequestPermissionsResult when it is granted. onLoadFinished attaches the adapter on first
 * delivery and swaps in each cursor. The host activity is cast to MainActivity and must implement
 * OnGalleryFragmentInteractionListener.
 */
package com.caltefen.photoeditor.ui.gallery;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.caltefen.photoeditor.FCMImpl.FCMHelper;
import com.caltefen.photoeditor.MainActivity;
import com.caltefen.photoeditor.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnGalleryFragmentInteractionListener}
 * interface.
 */
public class GalleryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * These are the argument keys written by newInstance; SPAN is read in onCreateView to set the
     * grid's column count.
     */
    private static final String PREVIEW_SIZE = "prevsize";
    private static final String SPAN = "span";
    /**
     * This starts as true because checkPermissions runs only on Android M and later, so earlier
     * devices load images at once.
     */
    private boolean mPermsGranted = true;
    private OnGalleryFragmentInteractionListener mListener;
    private GalleryAdapter mAdapter;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public GalleryFragment() {
    }

    /**
     * Returns true only if WRITE_EXTERNAL_STORAGE is already granted; otherwise it requests it
     * with request code 0 and returns false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private final boolean checkPermissions(MainActivity galleryActivity) {
        if (galleryActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // No explanation needed, we can request the permission.

            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);

            // The result arrives in onRequestPermissionsResult.
            return false;
        }
        return true;
    }

    public static GalleryFragment newInstance(int imagePreviewSize, int span) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putInt(PREVIEW_SIZE, imagePreviewSize);
        args.putInt(SPAN, span);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        // The cast is rethrown with a message that names the activity, so a host lacking the
        // interface fails at attach time.
        try {
            mListener = (OnGalleryFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnGalleryFragmentInteractionListener");
        }
    }

    /**
     * Calls are dropped once onDetach has cleared mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter starts with a null cursor so it exists before any view; data arrives through
        // swapCursor in onLoadFinished.
        mAdapter = new GalleryAdapter(null, this, getActivity().getLayoutInflater());

        // A new instance id is requested only when Play services are present and no token is
        // stored yet. The listener is scoped to the activity, and it passes the token to
        // FCMHelper.getToken.
        if (FCMHelper.checkPlayServices(getActivity())) {
            if (FCMHelper.loadGCMToken(getActivity()).isEmpty()) {
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnSuccessListener(getActivity(), new OnSuccessListener<InstanceIdResult>() {
                            @Override
                            public void onSuccess(InstanceIdResult instanceIdResult) {
                                String token = instanceIdResult.getToken();
                                FCMHelper.getToken(getActivity(), token, null);
                            }
                        });
            }
        } else {

            Log.e("GCM", "init failed");
        }
        // A false result defers loading until onRequestPermissionsResult reports a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPermsGranted = checkPermissions((MainActivity) getActivity());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only _ID is projected, which is why the adapter reads column 0 to build each image Uri.
        String[] projection = {MediaStore.Images.Media._ID};
        return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        mProgressBar = (ProgressBar) view.findViewById(R.id.loading_images_pb);
        mRecyclerView = view.findViewById(R.id.img_gallery_recycler_view);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            mRecyclerView.setTransitionGroup(true);
        }
        // This cast assumes fragment_gallery declares a GalleryLookupLayoutManager on the
        // RecyclerView.
        GalleryLookupLayoutManager layoutManager = ((GalleryLookupLayoutManager) mRecyclerView.getLayoutManager());
        layoutManager.setSpanCount(getArguments().getInt(SPAN));

        // When the view is recreated while the adapter still holds a cursor, the grid is shown at
        // once instead of waiting for the loader.
        if (mAdapter.getCursor() != null) {
            mAdapter.setImageSize(((MainActivity) getActivity()).getImageSize());
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mRecyclerView.setHasFixedSize(false);
        } else {
            mRecyclerView.setHasFixedSize(true);
        }
        // initLoader reuses an existing loader with id 0, and the progress bar shows only while
        // there is no data yet.
        if (mPermsGranted) {
            getLoaderManager().initLoader(0, null, this);
            if (mAdapter.getCursor() == null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The adapter is attached on the first delivery. setImageSize must come before setAdapter
        // because holders read the size when they are created.
        if (mRecyclerView != null && mRecyclerView.getAdapter() == null) {
            mProgressBar.setVisibility(View.GONE);
            mAdapter.setImageSize(((MainActivity) getActivity()).getImageSize());
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.setHasFixedSize(false);
        }
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor here lets the loader close its old data without the adapter reading
        // it afterwards.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.d("TAG", "onRequestPermissionsResult: " + grantResults.length);
        // This checks only the first result and permission name; a grant starts the loader and
        // shows progress until onLoadFinished.
        if (grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && TextUtils.equals(permissions[0], Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            mPermsGranted = true;
            getLoaderManager().initLoader(0, null, this);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mPermsGranted = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every visible item on each resume.
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onStart() {
        super.onStart();
        // getLoader returns null until initLoader has run; a loader that exists but is stopped is
        // restarted so it queries again.
        Loader loader = LoaderManager.getInstance(this).getLoader(0);
        if (loader != null && loader.isStarted() == false) {
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnGalleryFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
