/*
 * Hosts the multi-sticker tool. After the activity is created it builds a MultiStickers object
 * over the activity's sticker collection and renderer, fills the inflated toolbar view and ties
 * the Done button to the tool's state; onResume installs the tool in the renderer and requests a
 * redraw, and onStop discards an applied filter. onAttach must run first, as every later callback
 * reads the activity it stores.
 */
package com.caltefen.photoeditor_core;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.caltefen.photoeditor_core.filters.customizable.IPictureEnhance;
import com.caltefen.photoeditor_core.multistickers.IMultiStikers;
import com.caltefen.photoeditor_core.multistickers.MultiStickers;
import com.caltefen.photoeditor_core.renderer.IPictureRenderer;
import com.caltefen.photoeditor_core.renderer.IPictureUpdater;

public class MultiStickerFragment extends Fragment {
	private PhotoEditorActivity	mParentActivity;
	private IMultiStikers				m_multistiIMultiStikers;
	private IPictureRenderer	m_picRenderer;

	@Override
	public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The renderer object must be both an IPictureUpdater and a GLSurfaceView, since it is
		// cast to each here and in onResume and onStop.
		m_multistiIMultiStikers = new MultiStickers(mParentActivity, //
				mParentActivity.stickersCollection, //
				(IPictureUpdater) mParentActivity.pictureRenderer);
		m_picRenderer = mParentActivity.pictureRenderer;
		((MultiStickers) m_multistiIMultiStikers).createToolBar(getView());
		
		// Done is shown only while the tool reports a true state; invalidateOptionsMenu then
		// rebuilds the menu so the change appears.
		m_multistiIMultiStikers
				.setOnEnchanceChangedStateListener(new IPictureEnhance.OnEnchanceChangedState() {
					
					@Override
					public void OnChangedState(final boolean state) {
						if (state) mParentActivity.setDoneButtonVisible(true);
						else mParentActivity.setDoneButtonVisible(false);
						mParentActivity.invalidateOptionsMenu();
					}
				});
	}
	
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		mParentActivity = (PhotoEditorActivity) activity;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.photoeditor_toolbar_fragment, container, false);
	}
	
	@Override
	public void onDestroyView() {
		mParentActivity.hideFrameHint();
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Depends on onActivityCreated having created the sticker tool before the first resume.
		m_picRenderer.applyEnhance(m_multistiIMultiStikers);
		((GLSurfaceView) mParentActivity.pictureRenderer).requestRender();
	}
	
	@Override
	public void onStop() {
		if (mParentActivity.pictureRenderer.isAppliedFilter()) {
			mParentActivity.pictureRenderer.discardFilter();
			((GLSurfaceView) mParentActivity.pictureRenderer).requestRender();
		}
		super.onStop();
	}

}
