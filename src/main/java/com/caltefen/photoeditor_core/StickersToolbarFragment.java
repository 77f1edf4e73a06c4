/*
 * Toolbar fragment that lays the sticker tools of m_stickersColl out as buttons in a single
 * stretched table row and applies the clicked one to the picture renderer. Each ImageView is
 * tagged with its position and mapped to its tool in m_tolbarBottons, whose insertion order
 * matches those positions. appliedFilterNum carries the selected position through saved instance
 * state: onCreateView reselects that button and onResume reapplies its tool. Premium tools open
 * the paywall instead unless premium mode is on, and onDestroy discards any filter still applied.
 */
package com.caltefen.photoeditor_core;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;

import com.caltefen.photoeditor_core.filters.customizable.IPictureEnhance;
import com.caltefen.photoeditor_core.filters.customizable.IPictureEnhancesCollections;
import com.caltefen.photoeditor_core.renderer.IPictureRenderer;
import com.caltefen.photoeditor_core.renderer.IPicturesToolsCollection;

import java.util.LinkedHashMap;

public class StickersToolbarFragment extends Fragment implements View.OnClickListener {

	/** The Constant KEY_CURRENT_FILTER used for saving instance state */
	private static final String KEY_CURRENT_FILTER = "cur_filter";

	/** The IPictureEnhancesCollections. */
	private IPictureEnhancesCollections m_stickersColl;

	/** The picture renderer. */
	private IPictureRenderer m_picRenderer;

	/** The tolbar bottons. */
	private LinkedHashMap<ImageView, IPictureEnhance> m_tolbarBottons;

	/** The selected view. */
	private View m_curView;

	/** The activity. */
	private PhotoEditorActivity mParentActivity;

	/** The applied filter num - used for saving instance state */
	private int appliedFilterNum = -1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mParentActivity = (PhotoEditorActivity) activity;
	}

	@Override
	public void onClick(View view) {
		// Clicking the already selected button returns early, so its tool is not reset and applied
		// again.
		if (m_curView == view) return;

		// if selected view is not current - remove current flag from current
		// view, set current flag to selected view
		// and set current filter and apply it to renderer
		IPictureEnhance tool = m_tolbarBottons.get(view);

		// The premium check comes before the old selection is cleared, so a blocked click leaves
		// the current selection and filter untouched.
		if (tool.isPremium()) {
			if (!((PhotoEditorActivity) getActivity()).isPremiumMode()) {
				((PhotoEditorActivity) getActivity()).showPaywall();
				return;
			}
		}

		if (m_curView != null) {
			m_curView.setSelected(false);
		}

		// save current number of picture tool
		appliedFilterNum = (Integer) view.getTag();

		// The tool is reinitialized and its options set to null each time before it is handed to
		// the renderer.
		tool.reInitialize();
		tool.setFilterOptions(null);

		m_picRenderer.applyEnhance(tool);
		((GLSurfaceView) mParentActivity.pictureRenderer).requestRender();

		// Show save button
		mParentActivity.setDoneButtonVisible(true);
		mParentActivity.invalidateOptionsMenu();

		m_curView = view;
		view.setSelected(true);

		if (tool.getToolID() == 11004) {
			mParentActivity.showPhotoeditorTiltHint();
		}

		Logs.getInstance().toolInstanceSelected("Stickers", tool.getFilterName());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.photoeditor_toolbar_fragment, container, false);

		LinearLayout toolbarView = (LinearLayout) fragmentView.findViewById(R.id.phedt_toolbar_buttons_lo);

		// Stretching all columns spreads the buttons across the full width of the toolbar.
		TableLayout table = new TableLayout(getActivity());
		TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		table.setLayoutParams(tableParams);
		table.setStretchAllColumns(true);
		toolbarView.addView(table);

		TableRow row = new TableRow(getActivity());
		row.setLayoutParams(tableParams);
		table.addView(row);

		TableRow.LayoutParams btnParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);

		int n = (int) getActivity().getResources().getDimension(R.dimen.photoeditor_buttons_margin_2);

		// Each button gets margin n on the left, top and bottom and none on the right.
		btnParams.setMargins(n, n, 0, n);
		final float SCALE = 0.6f;

		m_picRenderer = mParentActivity.pictureRenderer;
		m_tolbarBottons = new LinkedHashMap<ImageView, IPictureEnhance>();

		// -1 means no sticker was selected; otherwise it is the index saved by
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			appliedFilterNum = savedInstanceState.getInt(KEY_CURRENT_FILTER, -1);
		}

		int toolCount = m_stickersColl.getToolCount();

		for (int i = 0; i < toolCount; i++) {
			IPicturesToolsCollection.IPicturesTool tool = m_stickersColl.getFilterByNum(i);

			ImageView imageview = new ImageView(getActivity());
			imageview.setTag(new Integer(i));

			// add premium icon, if it is available

			Drawable originalButton;
			// A premium tool's button is a LayerDrawable with the premium icon, scaled by SCALE
			// and pinned to the top-right corner, drawn over the plain button image.
			if (tool.isPremium()) {

				// the level is set on the inner drawable of the ScaleDrawable
				Drawable clearButton = tool.getButtonImage();
				ScaleDrawable premiumIcon = new ScaleDrawable(AppCompatResources.getDrawable(getContext(),
						R.drawable.premium_icon), Gravity.TOP | Gravity.RIGHT, SCALE, SCALE);
				premiumIcon.getDrawable().setLevel(1);
				Drawable[] layers = new Drawable[2];
				layers[0] = clearButton;
				layers[1] = premiumIcon;

				originalButton = new LayerDrawable(layers);
			} else {
				originalButton = tool.getButtonImage();
			}
			imageview.setImageDrawable(originalButton);

			imageview.setOnClickListener(this);

			// select applied view
			if (i == appliedFilterNum) {
				m_curView = imageview;
				imageview.setSelected(true);
			}

			row.addView(imageview, btnParams);

			((LinkedHashMap) m_tolbarBottons).put(imageview, tool);
		}

		return fragmentView;
	}

	@Override
	public void onDestroy() {
		// Leaving the toolbar removes the applied sticker, and requestRender redraws the picture
		// without it.
		if (mParentActivity.pictureRenderer.isAppliedFilter()) {
			mParentActivity.pictureRenderer.discardFilter();
			((GLSurfaceView) mParentActivity.pictureRenderer).requestRender();
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		mParentActivity.hideFrameHint();
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// apply previously applied filter
		if (appliedFilterNum != -1) {
			// values() follows insertion order, which is the tag index, so appliedFilterNum 2
			// picks the third tool added in onCreateView.
			Object[] values = m_tolbarBottons.values().toArray();

			m_picRenderer.applyEnhance((IPictureEnhance) values[appliedFilterNum]);
			((GLSurfaceView) mParentActivity.pictureRenderer).requestRender();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// save current filter number
		if (m_curView != null) {
			// The index is read again from the selected button so the saved value matches what is
			// shown; with no selection nothing is saved and the restore falls back to -1.
			appliedFilterNum = (Integer) m_curView.getTag();
			outState.putInt(KEY_CURRENT_FILTER, appliedFilterNum);
		}

		super.onSaveInstanceState(outState);
	}

}
