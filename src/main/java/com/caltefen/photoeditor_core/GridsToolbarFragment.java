/*
 * Runs the grid tool: it creates a CollageEnhance over the activity's grids collection and
 * renderer, builds its toolbar into this fragment's view, and registers it as the activity's
 * gallery-result receiver. The enhance opens the system image picker through openGallery. Its
 * state changes toggle the Done button. Each resume reapplies the enhance, redraws, and hands over
 * the gallery path the activity stored. onDestroy discards an applied filter and onDetach closes
 * the enhance.
 */
package com.caltefen.photoeditor_core;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.caltefen.photoeditor_core.collage.CollageEnhance;
import com.caltefen.photoeditor_core.filters.touchmanaged.IFocusableEnhance;
import com.caltefen.photoeditor_core.renderer.IPictureRenderer;
import com.caltefen.photoeditor_core.renderer.IPictureUpdater;

public class GridsToolbarFragment extends Fragment {

    private IPictureRenderer m_picRenderer;
    private IFocusableEnhance m_collages;
    private PhotoEditorActivity mParentActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every later call goes through this cast, so the host activity must be a
        // PhotoEditorActivity.
        mParentActivity = ((PhotoEditorActivity)activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photoeditor_toolbar_fragment, container, false);
    }

    private void openGallery (){
        Intent galryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Started from the activity, so the result goes to the activity's onActivityResult under
        // request code 5001, not to this fragment.
        mParentActivity.startActivityForResult(galryIntent, 5001);
    }

    private void setDoneButtonVisible(boolean visible){
        mParentActivity.setDoneButtonVisible(visible);
        // The options menu is rebuilt so that the Done change shows at once.
        mParentActivity.invalidateOptionsMenu();
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onCreateView, so getView() below returns the inflated
        // toolbar; the renderer must also implement IPictureUpdater for this cast.
        CollageEnhance gridsRresiver =  new
                CollageEnhance(mParentActivity, mParentActivity.gridsCollection, (IPictureUpdater) mParentActivity.pictureRenderer, true);
        mParentActivity.gallaryResultResiver = gridsRresiver;
        gridsRresiver.setGalleryExecutor(() -> { openGallery(); });
        m_collages = gridsRresiver;

        m_picRenderer = mParentActivity.pictureRenderer;

        gridsRresiver.setOnEnchanceChangedStateListener(state -> {
            setDoneButtonVisible(state);
        });

        m_collages.createToolBar(getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        // m_collages is null until onActivityCreated has run.
        if(m_collages != null){
            m_picRenderer.applyEnhance(m_collages);
            ((GLSurfaceView)mParentActivity.pictureRenderer).requestRender();
            ((CollageEnhance)m_collages).getGalleryResult(mParentActivity.galleryResult);
            // Clearing the path keeps a later resume from delivering the same image again.
            mParentActivity.galleryResult = "";
        }
    }

    @Override
    public void onDestroyView() {
        mParentActivity.hideFrameHint();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Only an applied filter is discarded, followed by a redraw.
        if(mParentActivity.pictureRenderer.isAppliedFilter()) {
            mParentActivity.pictureRenderer.discardFilter();
            ((GLSurfaceView)mParentActivity.pictureRenderer).requestRender();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if(m_collages != null)
            ((CollageEnhance)m_collages).close();

        super.onDetach();
    }
}
