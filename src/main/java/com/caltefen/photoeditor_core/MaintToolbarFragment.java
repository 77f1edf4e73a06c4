/*
 * Shows the editor's main toolbar and opens the matching tool when an item is tapped. onAttach
 * takes the toolbar manager and layout factory from the host activity, onCreateView has the
 * factory build the layout with this fragment as click listener and a nine-name tool order, and
 * onClick maps each item's integer tag to a show call on the manager and reports the chosen tool
 * to Logs. Each lifecycle callback traces itself through Logs.currentMethod at priority 3.
 */
package com.caltefen.photoeditor_core;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.util.Locale;

public class MaintToolbarFragment extends Fragment implements View.OnClickListener {
	private final static int	LOG_LEVEL = 3;
	private final static Locale	DEFAULT_LOCALE = Locale.getDefault();
	static final String	TAG = "Main Toolbar";

	private String[]			order = new String[] { "Effects", "Text",
			"Frames", "Stickers", "Grid",
			"Collage", "Enhance",
			"Crop", "Orient" };
	private PhotoEditorActivity	m_parentActivity;
	private PhotoEditorActivity.IToolbarsManager	m_toolbarsMng;
	private IMainToolbarFactory	m_mtbFactory;
	
	/**
	 * The manager's list replaces the current order only when it has the same length; a null or
	 * eight-name list keeps it. A replacement stays in the field for later calls.
	 */
	private String[] getMainToolbars() {
		final String[] result = m_toolbarsMng.getMainToolbars();
		if (result != null && result.length == order.length) {
			order = result;
		}
		return order;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// The host must be a PhotoEditorActivity; its toolbar manager and factory are captured for
		// the later callbacks.
		m_parentActivity = (PhotoEditorActivity) activity;
		m_toolbarsMng = m_parentActivity.toolbarsManager;
		m_mtbFactory = m_parentActivity.mainTbFactory;
		Logs.currentMethod(LOG_LEVEL, TAG);
	}

	@Override
	public void onClick(final View v) {
		// Non-image views are ignored; an unmatched tag such as 1005 or 1009 shows no toolbar and,
		// with toolName still null, logs nothing.
		if (!(v instanceof ImageView))
			return;
		String toolName = null;
		// the view tag holds the toolbar item id
		switch ((Integer) v.getTag()) {
			case 1007:
				m_toolbarsMng.showNotesToolbar();
				toolName = Logs.TOOL_NOTES;
				break;
			case 1006:
				m_toolbarsMng.showEnhancesToolbar();
				toolName = Logs.TOOL_ENHANCES;
				break;
			case 1004:
				m_toolbarsMng.showFramesToolbar();
				toolName = Logs.TOOL_FRAMES;
				break;
			case 1008:
				m_toolbarsMng.showMultiStickersToolbar();
				toolName = Logs.TOOL_STICKERS;
				break;
			case 1002:
				m_toolbarsMng.showCropToolbar();
				toolName = Logs.TOOL_CROP;
				break;
			case 1003:
				m_toolbarsMng.showFiltersToolbar();
				toolName = Logs.TOOL_FILTERS;
				break;
			case 1011:
				m_toolbarsMng.showGridsFragment();
				toolName = Logs.TOOL_GRIDS;
				break;
			case 1010:
				m_toolbarsMng.showCollagesFragment();
				toolName = Logs.TOOL_COLLAGES;
				break;
			case 1001:
				m_toolbarsMng.showRotationToolbar();
				toolName = Logs.TOOL_ROTATION;
				break;
		}
		if (!TextUtils.isEmpty(toolName))
			Logs.getInstance().toolSelected(toolName);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Logs.currentMethod(LOG_LEVEL, TAG);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		Logs.currentMethod(LOG_LEVEL, TAG);

		// Read again from the activity so the layout comes from the factory it holds at this
		// point.
		m_mtbFactory = m_parentActivity.mainTbFactory;

		return m_mtbFactory.getMainToolBarLayout(inflater, container, this, getMainToolbars());
	}

	@Override
	public void onDestroy() {
		Logs.currentMethod(LOG_LEVEL, TAG);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Logs.currentMethod(LOG_LEVEL, TAG);
		final IImageProcessor iProcessor = m_parentActivity.imageProcessor;
		// The gallery is hidden only when the activity has an image processor.
		if (null != iProcessor) iProcessor.hideGallery();
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		Logs.currentMethod(LOG_LEVEL, TAG);
		super.onDetach();
	}
}
