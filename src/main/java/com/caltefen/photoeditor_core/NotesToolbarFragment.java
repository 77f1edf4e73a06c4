/*
 * Hosts the note tool: after the activity is created it fetches the enhance named "label" from the
 * activity's enhances collection, binds it to the renderer, resets it, links its state to the Done
 * button and builds its toolbar in the inflated view. onResume applies the note through the
 * renderer and requests a redraw; onDestroy discards an applied filter.
 */
package com.caltefen.photoeditor_core;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.caltefen.photoeditor_core.filters.customizable.IPictureEnhance;
import com.caltefen.photoeditor_core.filters.touchmanaged.ITouchManagedEnhance;
import com.caltefen.photoeditor_core.renderer.IPictureUpdater;

public class NotesToolbarFragment extends Fragment {
	
	private final int				COLOR_DIALOG_ID = 0;
	private final String			NOTE_LABEL		= "label";
	private PhotoEditorActivity			mParentActivity;
	private ITouchManagedEnhance	m_note;
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Done is visible as soon as the tool opens, before the note reports any state change.
		mParentActivity.setDoneButtonVisible(true);
		mParentActivity.invalidateOptionsMenu();
		
		// The enhance registered as "label" must implement ITouchManagedEnhance; the updater is
		// set before reInitialize, and the toolbar is built last.
		m_note = (ITouchManagedEnhance) mParentActivity.enhancesCollection.getFilterByName(NOTE_LABEL);
		m_note.setUpdeter((IPictureUpdater) mParentActivity.pictureRenderer);
		m_note.reInitialize();
		m_note.setOnEnchanceChangedStateListener(new IPictureEnhance.OnEnchanceChangedState() {
			
			@Override
			public void OnChangedState(final boolean state) {
				if (state) mParentActivity.setDoneButtonVisible(true);
				else mParentActivity.setDoneButtonVisible(false);
				mParentActivity.invalidateOptionsMenu();
			}
		});
		
		m_note.createToolBar(getView());
	}
	
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		mParentActivity = (PhotoEditorActivity) activity;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.photoeditor_notestoolbar_fragment, container, false);
	}
	
	@Override
	public void onDestroy() {
		// An applied filter is discarded only when the fragment is destroyed, not on stop, and the
		// view is then redrawn.
		if (mParentActivity.pictureRenderer.isAppliedFilter()) {
			mParentActivity.pictureRenderer.discardFilter();
			((GLSurfaceView) mParentActivity.pictureRenderer).requestRender();
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mParentActivity.pictureRenderer.applyEnhance(m_note);
		((GLSurfaceView) mParentActivity.pictureRenderer).requestRender();
	}
	
}
