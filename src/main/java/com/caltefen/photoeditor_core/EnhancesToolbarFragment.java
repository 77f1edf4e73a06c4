/*
 * Enhancement toolbar: builds one table row of image buttons, one per enhancement in the parent
 * activity's collection. Each button is tagged with its index and mapped to its enhancement. A
 * click deselects the previous button, shows the enhancement's own controls in a popup, applies it
 * to the shared renderer and requests a redraw. The selected index is saved to the bundle,
 * restored in onCreateView and re-applied in onResume, and onDestroy discards any applied filter.
 * onAttach has to run before onCreateView, because the renderer and the collection are read from
 * the parent activity.
 */
package com.caltefen.photoeditor_core;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.fragment.app.Fragment;

import com.caltefen.photoeditor_core.filters.customizable.IPictureEnhance;
import com.caltefen.photoeditor_core.filters.customizable.IPictureEnhancesCollections;
import com.caltefen.photoeditor_core.renderer.IPictureRenderer;

import java.util.LinkedHashMap;

public class EnhancesToolbarFragment extends Fragment implements View.OnClickListener {

	private static final String KEY_CURRENT_FILTER = "cur_filter";

	private PhotoEditorActivity mParentActivity;
	/**
	 * Insertion order matches the button indexes, which lets onResume look up an enhancement by
	 * index through values().
	 */
	private LinkedHashMap<ImageView, IPictureEnhance> m_tolbarBottons;
	private PopupWindow m_popUp;
	private View m_curView;
	/**
	 * -1 means no enhancement is selected.
	 */
	private int appliedFilterNum = -1;
	private IPictureEnhancesCollections m_enhancesColl;
	private IPictureRenderer m_picRenderer;


	@Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
		mParentActivity = (PhotoEditorActivity) activity;
	}

	@Override
	public void onClick(View v) {
    	// Re-clicking the selected button does nothing, so the enhancement is not re-applied and
    	// its popup is not rebuilt.
    	if (m_curView == v) {
    		return; // The requested tool is already selected
    	}
    	if (m_curView != null) {
    		m_curView.setSelected(false);
    	}

		// The tag is the index set in onCreateView.
		appliedFilterNum = (Integer)v.getTag();

		IPictureEnhance newEnhance = m_tolbarBottons.get(v);
		if (newEnhance != null) {
			Logs.getInstance().toolInstanceSelected("Enhances", newEnhance.getFilterName());
		}

		if (m_popUp != null) {
			// Only one popup exists at a time; the new tool's controls replace the old ones.
			m_popUp.dismiss();	// close previous tool's controls 
		}
		if (newEnhance != null) {
			View filterToolBar = newEnhance.getToolBar();
			if (filterToolBar != null) {
				// Measuring gives the toolbar a height to size the popup. As raw measure specs,
				// these values carry the unspecified mode.
				filterToolBar.measure(200, 100);
				m_popUp = new PopupWindow(getActivity()); 
				m_popUp.setTouchable(true);
				m_popUp.setFocusable(false);
				m_popUp.setWidth(getView().getWidth());
				m_popUp.setHeight(filterToolBar.getMeasuredHeight());
				m_popUp.setContentView(filterToolBar);
				// The popup is anchored to the bottom-left and raised by 1.5 times this fragment's
				// height.
				m_popUp.showAtLocation(getView(), Gravity.BOTTOM | Gravity.LEFT, 0, Math.round(getView().getHeight() * 1.5f));
			}
		}

		newEnhance.setFilterOptions(null);
		m_picRenderer.applyEnhance(newEnhance);
		((GLSurfaceView)mParentActivity.pictureRenderer).requestRender();
		mParentActivity.setDoneButtonVisible(true);
		mParentActivity.invalidateOptionsMenu();
    	m_curView = v;
    	m_curView.setSelected(true);
    	
    	if (newEnhance.getToolID() == 11004) {
    		mParentActivity.showPhotoeditorTiltHint();
    	}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.photoeditor_toolbar_fragment, container, false);
		
		LinearLayout toolBarPlace = (LinearLayout)layout.findViewById(R.id.phedt_toolbar_buttons_lo);
    	final TableLayout filtersLo = new TableLayout(getActivity());
    	final TableLayout.LayoutParams tlLo = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
    													TableLayout.LayoutParams.WRAP_CONTENT);
    	filtersLo.setLayoutParams(tlLo);
    	filtersLo.setStretchAllColumns(true);
    	toolBarPlace.addView(filtersLo);
    	
        final int margin = (int) getActivity().getResources().getDimension(R.dimen.photoeditor_buttons_margin_2);
        
        final TableRow buttonsLo = new TableRow(getActivity());
    	buttonsLo.setLayoutParams(tlLo);
    	// tlLo is the same object given to both the table and the row.
    	tlLo.gravity = Gravity.CENTER_HORIZONTAL;
    	tlLo.setMargins(margin, 0, 0, 0);
		filtersLo.addView(buttonsLo);

    	final TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
																	TableRow.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		params.setMargins(margin, margin, 0, 0);
		m_picRenderer = mParentActivity.pictureRenderer;
		m_tolbarBottons = new LinkedHashMap<ImageView, IPictureEnhance>();
		
		m_enhancesColl = mParentActivity.enhancesCollection;
		if (savedInstanceState != null) {
			// Falls back to -1 when no selection was saved.
			appliedFilterNum = savedInstanceState.getInt(KEY_CURRENT_FILTER, - 1);
		}
		
		int filtersNum = m_enhancesColl.getToolCount();
		for (int i = 0; i < filtersNum; i++) {
			IPictureEnhance enhance = (IPictureEnhance)m_enhancesColl.getFilterByNum(i);
			final ImageView imageButton = new ImageView(getActivity());
			imageButton.setPadding(0, 0, 0, margin);
			imageButton.setTag(new Integer(i));
			imageButton.setImageDrawable(enhance.getButtonImage());
			imageButton.setOnClickListener(this);
			// The restored selection is marked while the buttons are built.
			if (i == appliedFilterNum) {
				m_curView = imageButton;
				imageButton.setSelected(true);
			}
			buttonsLo.addView(imageButton, params);
			m_tolbarBottons.put(imageButton, enhance);
		}

		return layout;
	}

	@Override
	public void onDestroy() {
		// Leaving the tool removes any enhancement still shown on the picture.
		if (mParentActivity.pictureRenderer.isAppliedFilter()) {
			mParentActivity.pictureRenderer.discardFilter();
			((GLSurfaceView)mParentActivity.pictureRenderer).requestRender();
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// The popup is dismissed together with the view it is anchored to.
		if (m_popUp != null) {
			m_popUp.dismiss();
			m_popUp = null;
		}
		
		mParentActivity.hideFrameHint();

		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (appliedFilterNum != -1) {
			// values() follows insertion order, so the index restores the enhancement of the
			// matching button.
			Object objects[] = m_tolbarBottons.values().toArray();
			m_picRenderer.applyEnhance((IPictureEnhance)objects[appliedFilterNum]);
			((GLSurfaceView)mParentActivity.pictureRenderer).requestRender();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Nothing is written when no button was chosen, so a later restore reads the -1 default.
		if (m_curView != null) {
			appliedFilterNum = (Integer)m_curView.getTag();
			bundle.putInt(KEY_CURRENT_FILTER, appliedFilterNum);
		}
		super.onSaveInstanceState(bundle);
	}
}
