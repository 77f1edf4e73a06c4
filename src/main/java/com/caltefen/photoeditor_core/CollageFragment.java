/*
 * Shows the collage toolbar over the parent PhotoEditorActivity's GL renderer. On a fresh start,
 * onActivityCreated builds a CollageEnhance at once. After recreation, only the selected collage
 * name is kept, and the rebuild waits until the activity-scoped ViewModel reports a GL surface
 * update; onGlSurfaceUpdated then calls restoreEnhance, which works through numbered stages.
 * Images picked from the gallery come back as the activity's galleryResult string, which onResume
 * or restore stage 2 passes to the enhance and then clears. onDestroy discards any applied filter,
 * and onDetach closes the enhance.
 */
package com.caltefen.photoeditor_core;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.caltefen.photoeditor_core.collage.CollageEnhance;
import com.caltefen.photoeditor_core.filters.customizable.IPictureEnhance;
import com.caltefen.photoeditor_core.renderer.IPictureRenderer;
import com.caltefen.photoeditor_core.renderer.IPictureUpdater;
import com.caltefen.photoeditor_core.renderer.PhotoGLSurfaceViewInvalidateCallback;

import java.util.Locale;

public class CollageFragment extends Fragment {
    private static final String TAG = "Collage Fragment";

    private static final int LOG_LEVEL = 3;
    private static final Locale DEFAULT_LOCALE = Locale.getDefault();
    private PhotoEditorActivity mParentActivity;
    private CollageEnhance mCollageEnhance;
    private PhotoGLSurfaceViewInvalidateCallback photoGLSurfaceIvalidateCallback;
    private IPictureRenderer m_picRenderer;
    private String collageName = "";
    /**
     * Set only when the fragment is recreated from saved state, and cleared once restoreEnhance
     * reaches stage 3.
     */
    private boolean needToRestoreEnhance = false;

    /**
     * The next restore stage: 0 builds and applies the enhance, 1 selects the saved collage, 2
     * consumes a pending gallery result, and 3 requests a render and finishes.
     */
    private int restoreEnhanceStep = 0;

    public CollageFragment() {
        // Required empty public constructor
    }

    /**
     * Called by the LiveData observer on each surface update; exceptions from restoring are
     * printed and swallowed, so later updates still arrive.
     */
    private void onGlSurfaceUpdated(Boolean result) {
        Log.d("CollageFragment", "GLSurface updated");
        if ( needToRestoreEnhance )
        {
            try {
                restoreEnhance();
            } catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
    }

    private void createCollageEnhance()
    {
        mCollageEnhance = new CollageEnhance(mParentActivity, mParentActivity.collagesCollection, (IPictureUpdater) mParentActivity.pictureRenderer, false);
        // The enhance opens the gallery through this executor.
        mCollageEnhance.setGalleryExecutor(new IImageGalleryExecutor() {
            @Override
            public void openImageGallery() {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The picker is started from the activity, so the result goes to the activity's
                // onActivityResult with request code 5001 rather than to this fragment.
                mParentActivity.startActivityForResult(photoPickerIntent, 5001);

            }
        });
        mCollageEnhance.setOnEnchanceChangedStateListener(new IPictureEnhance.OnEnchanceChangedState() {
            @Override
            public void OnChangedState(boolean allowApply) {
                // The Done button's visibility follows whether the enhance allows applying, and
                // invalidateOptionsMenu rebuilds the menu so the change appears.
                if (allowApply)
                    mParentActivity.setDoneButtonVisible(true);
                else
                    mParentActivity.setDoneButtonVisible(false);
                mParentActivity.invalidateOptionsMenu();
            }
        });
        // Registers the enhance on the activity as the receiver of gallery results.
        mParentActivity.gallaryResultResiver = mCollageEnhance;
        // getView() is non-null here because onActivityCreated runs after onCreateView.
        mCollageEnhance.createToolBar(getView());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        m_picRenderer = mParentActivity.pictureRenderer;

        if ( savedInstanceState == null )
        {
            createCollageEnhance();
            needToRestoreEnhance = false;
        }
        else
        {
            collageName = savedInstanceState.getString("selected_collage");
            restoreEnhanceStep = 0;
            // The rebuild is deferred to onGlSurfaceUpdated.
            needToRestoreEnhance = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PhotoEditorActivity, or this cast throws ClassCastException.
        mParentActivity = (PhotoEditorActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ViewModel is scoped to the activity, so surface updates posted there reach this
        // fragment; the observer is active only while the fragment is started.
        photoGLSurfaceIvalidateCallback = ViewModelProviders.of(getActivity()).get(PhotoGLSurfaceViewInvalidateCallback.class);
        photoGLSurfaceIvalidateCallback.getSelected().observe(this , result-> {
            onGlSurfaceUpdated(result);
                }
        );

        setRetainInstance(true);
        hasOptionsMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.photoeditor_toolbar_fragment, container, false);
        return v;
    }

    @Override
    public void onDestroy() {
        // Discards an applied but unconfirmed filter so that leaving the collage screen leaves the
        // picture unchanged, then redraws.
        if ( mParentActivity.pictureRenderer.isAppliedFilter() ) {
            mParentActivity.pictureRenderer.discardFilter();
            ((GLSurfaceView)mParentActivity.pictureRenderer).requestRender();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        mParentActivity.hideFrameHint();

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (mCollageEnhance != null)
            mCollageEnhance.close();
        // Cleared after closing so that onResume and onSaveInstanceState do not use a closed
        // enhance.
        mCollageEnhance = null;
        super.onDetach();

    }

    @Override
    public void onResume() {

        super.onResume();
        if (mCollageEnhance != null)
        {
            // Re-applies the enhance after each resume, then passes the pending gallery result
            // (which may be empty) and clears it so that it is used only once.
            m_picRenderer.applyEnhance(mCollageEnhance);
            ((GLSurfaceView)mParentActivity.pictureRenderer).requestRender();
            mCollageEnhance.getGalleryResult(mParentActivity.galleryResult);
            mParentActivity.galleryResult = "";
        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        super.onSaveInstanceState(outState);
        // Falls back to the stored collageName while the enhance is not yet rebuilt, so a second
        // recreation before restoring keeps the selection.
        outState.putString("selected_collage", mCollageEnhance != null ? mCollageEnhance.getSelectedCollageName() : collageName);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    // Restores the collage state step by step; each step falls through to the next
    void restoreEnhance()
    {
        // Trace for saved name "grid" starting at stage 0: the enhance is built and applied, and
        // the stage becomes 1; the switch falls into case 1, which selects "grid", clears the name
        // and sets the stage to 2; case 2 consumes any gallery result and sets 3; case 3 clears
        // the flag, requests a render and returns.
        switch (restoreEnhanceStep)
        {
            case 0:
            {
                createCollageEnhance();
                m_picRenderer.applyEnhance(mCollageEnhance);
                restoreEnhanceStep = 1;
                Log.d("CollageFragment", "Restoring step 0");
            }
            case 1:
            {
                // With no enhance or an empty name, this case sets the stage to 0, but execution
                // still falls through to cases 2 and 3.
                if ( mCollageEnhance != null && !collageName.isEmpty() ) {
                    mCollageEnhance.selectCollageByName(collageName);
                    collageName = "";
                    restoreEnhanceStep = 2;
                }
                else
                {
                    restoreEnhanceStep = 0;
                }
                Log.d("CollageFragment", "Restoring step 0");
            }
            case 2:
                // An empty string means no image is waiting from the picker.
                if ( ! mParentActivity.galleryResult.isEmpty() ) {
                    mCollageEnhance.getGalleryResult(mParentActivity.galleryResult);
                    mParentActivity.galleryResult = "";
                }

                restoreEnhanceStep = 3;
                Log.d("CollageFragment", "Restoring step 0");
            case 3:
                needToRestoreEnhance = false;
                ((GLSurfaceView)mParentActivity.pictureRenderer).requestRender();
                return;
            default:
                ((GLSurfaceView) mParentActivity.pictureRenderer).requestRender();
                break;
        }

    }
}
