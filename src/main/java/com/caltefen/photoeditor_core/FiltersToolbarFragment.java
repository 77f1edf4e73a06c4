/*
 * Filter toolbar: builds a row of image buttons, starting with a cancel button tagged -1 and
 * followed by one button per filter in the parent activity's collection, each tagged with its
 * index. A click either discards the current filter (tag -1) or applies the mapped filter to the
 * shared renderer. Clicks are ignored while the renderer is still processing a filter. Back
 * presses and onApplied both go through the cancel button's click, so every reset follows the same
 * path. The selection survives recreation through the saved index and the retained instance,
 * onResume re-applies it with a delay, and onDestroy discards any applied filter.
 */
package com.caltefen.photoeditor_core;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.caltefen.photoeditor_core.filters.IPicturesFilter;
import com.caltefen.photoeditor_core.filters.IPicturesFiltersCollection;
import com.caltefen.photoeditor_core.filters.serversfilters.IServerFilter;
import com.caltefen.photoeditor_core.renderer.IPictureRenderer;
import com.caltefen.photoeditor_core.renderer.PhotoGLSurfaceView;

import java.io.File;
import java.util.LinkedHashMap;

public class FiltersToolbarFragment extends CancelableFragment implements View.OnClickListener {
	protected static String KEY_CURRENT_FILTER = "cur_filter";
	/**
	 * Name of a file kept in the app's private files directory.
	 */
	private static final String RESULT_FILE_NAME = "servfltres";

	protected PhotoEditorActivity mParentActivity;
	protected LinkedHashMap<ImageView, IPicturesFilter> m_tolbarBottons;
	protected IPicturesFiltersCollection m_filtersColl;
	protected View m_curView;
	protected int appliedFilterNum = -1;
	protected IPictureRenderer m_picRenderer;
	protected View m_cancelFilterBtn;
	protected IResourcesBaseCollection<IServerFilter> servFiltersColl;
	protected IServerFilter mCurrentFilter;
	protected File mResImage;


	private void loadServerFilters(LinearLayout toolBarPlace, LinearLayout.LayoutParams params) {
		int filtersNum = servFiltersColl.getToolCount();
		for (int i = 0; i < filtersNum; i++) {
			IServerFilter filter = servFiltersColl.getResourceByNum(i);
			final ImageView imageButton = new ImageView(getActivity());
			// These tags also start at 0, the same as the local filter buttons. A match only
			// records m_curView and does not mark it selected.
			imageButton.setTag(new Integer(i));
			imageButton.setImageDrawable(filter.getButtonImage());
			imageButton.setOnClickListener(this);
			if (i == appliedFilterNum) {
				m_curView = imageButton;
			}
			toolBarPlace.addView(imageButton, params);
			m_tolbarBottons.put(imageButton, filter);
		}
	}

	private final void reset ()
	{
		// Resetting is a simulated click on the cancel button, so it shares onClick's discard
		// path.
		onClick(m_cancelFilterBtn);
	}

	public void cancelFilter() {
		onClick(m_cancelFilterBtn);
	}

	public IPicturesFilter getCurrentFilter() {
		return mCurrentFilter;
	}

	public IPictureRenderer getPictureRenderer() {
		return m_picRenderer;
	}

	@Override
    void onApplied() {
    	reset();
	}

	@Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
		mParentActivity = (PhotoEditorActivity) activity;
	}

	@Override
    final boolean onBackPressed()
    {
		// With a filter selected, back clears it and consumes the event; otherwise the parent
		// class handles it.
		if (appliedFilterNum != -1) {
			reset();
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
    	// Clicks are dropped while a filter is still processing, so a second filter cannot start
    	// mid-run.
    	if ((m_curView == v) || (mParentActivity.pictureRenderer.isFilterProcessing())) {
    		return; // The requested filter is already selected or processing
    	}
    	if (m_curView != null) {
    		m_curView.setSelected(false);
    	}
    	appliedFilterNum = (Integer)v.getTag();
    	if (appliedFilterNum == -1) {
    		m_picRenderer.discardFilter();
			((GLSurfaceView)m_picRenderer).requestRender();
    		// The done button is hidden only when the renderer reports no earlier operation to
    		// keep.
    		if (!((PhotoGLSurfaceView)m_picRenderer).isPrevOperation()) {
    			mParentActivity.setDoneButtonVisible(false);
    		}
        } else {
        	IPicturesFilter filter = m_tolbarBottons.get(v);
        	if (filter != null) {
        		m_picRenderer.applyFilter(filter);
        		((GLSurfaceView)m_picRenderer).requestRender();

        		Logs.getInstance().toolInstanceSelected("Filters", filter.getFilterName());
        	}
    		// Done is shown for any non-cancel button, even one with no mapped filter.
    		mParentActivity.setDoneButtonVisible(true);
        }
		mParentActivity.invalidateOptionsMenu();
    	m_curView = v;
    	m_curView.setSelected(true);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			// A retained instance keeps its fields across configuration changes, so mResImage is
			// set only on the first creation.
			setRetainInstance(true);
			mResImage = new File(getContext().getFilesDir(), RESULT_FILE_NAME);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.photoeditor_toolbar_fragment, container, false);
		LinearLayout toolBarPlace = (LinearLayout)layout.findViewById(R.id.phedt_toolbar_buttons_lo);
		m_picRenderer = mParentActivity.pictureRenderer;
		
		m_tolbarBottons = new LinkedHashMap<>();
		m_filtersColl = mParentActivity.filtersCollection;
		servFiltersColl = mParentActivity.serverFiltersCollection;

		int margin = (int) getActivity().getResources().getDimension(R.dimen.photoeditor_buttons_margin_2);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, margin, 0, margin);
		
		if (savedInstanceState != null) {
			appliedFilterNum = savedInstanceState.getInt(KEY_CURRENT_FILTER, - 1);
		}
		
		// The retained instance may still point at a button from the old view, so the reference is
		// dropped before rebuilding.
		m_curView = null;
		m_cancelFilterBtn = new ImageView(getActivity());
		// The -1 tag tells onClick to discard instead of apply.
		m_cancelFilterBtn.setTag(new Integer(-1));
		((ImageView)m_cancelFilterBtn).setImageDrawable(getResources().getDrawable(R.drawable.photoeditor_cancel_filter_btn));
		m_cancelFilterBtn.setOnClickListener(this);
		toolBarPlace.addView(m_cancelFilterBtn, params);
		
		int filtersNum = m_filtersColl.getToolCount();
		for (int i = 0; i < filtersNum; i++) {
			IPicturesFilter filtr = (IPicturesFilter)m_filtersColl.getFilterByNum(i);
			final ImageView imageButton = new ImageView(getActivity());
			imageButton.setTag(new Integer(i));
			imageButton.setImageDrawable(filtr.getButtonImage());
			imageButton.setOnClickListener(this);
			if (i == appliedFilterNum) {
				m_curView = imageButton;
			}
			toolBarPlace.addView(imageButton, params);
			m_tolbarBottons.put(imageButton, filtr);
		}

		// With no restored selection, the cancel button is shown as selected.
		if (m_curView == null) {
			m_curView = m_cancelFilterBtn;
		}
		m_curView.setSelected(true);

		return layout;
	}

	@Override
	public void onDestroy() {
		if (((PhotoGLSurfaceView)m_picRenderer).isAppliedFilter()) {
			m_picRenderer.discardFilter();
			((GLSurfaceView)m_picRenderer).requestRender();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (appliedFilterNum != -1) {
			// The cancel button is never put in the map, so values() holds only the filters and
			// the index maps directly to filter i.
			Object objects[] = m_tolbarBottons.values().toArray();
			m_picRenderer.applyFilterWithDelay((IPicturesFilter)objects[appliedFilterNum]);
			((GLSurfaceView)m_picRenderer).requestRender();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// When the cancel button is current, -1 is saved, so nothing is re-applied after a
		// restore.
		if (m_curView != null) {
			appliedFilterNum = (Integer)m_curView.getTag();
			bundle.putInt(KEY_CURRENT_FILTER, appliedFilterNum);
		}
		super.onSaveInstanceState(bundle);
	}
}
