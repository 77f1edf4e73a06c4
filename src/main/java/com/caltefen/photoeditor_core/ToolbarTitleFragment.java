/*
 * Shows a toolbar's title and an apply button above the picture editor. The caption is chosen in
 * onResume from the toolbar ID passed to newInstance, and the button's visibility comes from the
 * arguments on first creation or from saved state after re-creation. A button click reads the
 * parent activity's current toolbar ID, commits that tool's pending change through the activity's
 * renderer or crop object, and then calls backToMain. The one exception is a premium frame not yet
 * bought: a seller dialog opens and the editor stays on the frames tool. The fragment must be
 * attached to a PhotoEditorActivity, since onAttach casts to it.
 */
package com.caltefen.photoeditor_core;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caltefen.photoeditor_core.frames.IPremiumPictureFrame;
import com.caltefen.photoeditor_core.renderer.IPicturesToolsCollection;

public class ToolbarTitleFragment extends Fragment
{
	// PhotoEditor Activity - parent activity of the app
	private PhotoEditorActivity m_parentActivity;

	// Title TextView object
	private TextView m_caption;

	// Current active toolbar
	private Fragment m_currentToolbar;

	/**
	 * Public, so other classes can reach the apply button; it stays null until onCreateView runs,
	 * which is why onSaveInstanceState checks it.
	 */
	public Button doneBtn;

	/**
	 * Keys for the argument and saved-state bundles; SELLER_TAG is the fragment tag of the frames
	 * seller dialog.
	 */
	private static final String SHOW_BTN_KEY = "showbtn";
	private static final String SELLER_TAG = "SELLER_DLG_TAG";
	private static final String TB_ID_KEY = "tbID";
	private static final String BUTTON_STATE = "btnstate";

	public ToolbarTitleFragment() {

	}

	/**
	 * Stores the toolbar ID and the initial button visibility as arguments, so the framework can
	 * hand them back when it re-creates the fragment.
	 */
	public static ToolbarTitleFragment newInstance(int num, boolean showBtn) {
		ToolbarTitleFragment f = new ToolbarTitleFragment();

		Bundle args = new Bundle();
		args.putInt(TB_ID_KEY, num);
		args.putBoolean(SHOW_BTN_KEY, showBtn);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onAttach(Activity actv) {
		super.onAttach(actv);
		// Attaching to any other activity type throws ClassCastException here; the click handler
		// and onResume both rely on this reference.
		m_parentActivity = (PhotoEditorActivity) actv;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.photoeditor_toolbar_title_fragment,
				container, false);

		m_caption = (TextView) v.findViewById(R.id.phedt_toolbar_title_txt);
		doneBtn = (Button) v.findViewById(R.id.phedt_apply_btn);
		//noinspection ResourceType
		if (savedInstanceState != null) {
			// After re-creation the saved visibility wins over the arguments, and a missing saved
			// value falls back to INVISIBLE.
			doneBtn.setVisibility(savedInstanceState.getInt(BUTTON_STATE, View.INVISIBLE));
		} else {
			// On first creation the button is made visible only when showBtn was true; otherwise
			// it keeps the visibility the layout gives it.
			if (getArguments().getBoolean(SHOW_BTN_KEY, false)) {
				doneBtn.setVisibility(View.VISIBLE);
			}
		}
		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The ID is read at click time from the activity's toolbar manager, not from this
				// fragment's arguments, so the action follows whichever toolbar is current.
				switch (m_parentActivity.toolbarsManager.getCurrentToolbarID()) {
					case 1001: // rotation
						m_parentActivity.pictureRenderer.applyRotation();
						break;
					case 1002: // crop
						m_parentActivity.cropPicture.cropPicture();
						break;
					case 1003:
					case 1006:
					case 1007:
					case 1008:
					case 1009:
					case 1010:
					case 1011:
						// A filter is added to the chain only if one is applied, so a click with
						// nothing applied just returns to the main screen.
						if (m_parentActivity.pictureRenderer.isAppliedFilter()) {
							m_parentActivity.pictureRenderer.addAppliedFilterToChain();
						}
						break;
					case 1004: // frames
						IPicturesToolsCollection.IPicturesTool currentFrame = m_parentActivity.pictureRenderer.getCurrentFrame();
						if (currentFrame != null) {
							// The frame is cast to IPremiumPictureFrame to ask whether it was
							// bought; returning here skips backToMain, so the user stays on the
							// frames tool while the dialog is open.
							if (currentFrame.isPremium() && !((IPremiumPictureFrame) currentFrame).hasBeenBought()) {
								FramesSellerDialog dlg = new FramesSellerDialog();
								dlg.show(m_parentActivity.getSupportFragmentManager(), SELLER_TAG);

								return;
							} else {
								m_parentActivity.pictureRenderer.applyCurrentFrame();
							}
						}
						break;
				}

				// Reached in every case but the unbought premium frame, including IDs that no case
				// lists.
				m_parentActivity.backToMain();
			}
		});

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Obtain the references to current toolbar
		m_currentToolbar = m_parentActivity.toolbarsManager.getCurrentToolbar();

		// Set the requested title
		switch (getArguments().getInt(TB_ID_KEY)) {
			case 1001:
				m_caption.setText(R.string.photoeditor_rotation_caption);
				break;
			case 1003:
				m_caption.setText(R.string.photoeditor_filters_caption);
				break;
			case 1004:
				m_caption.setText(R.string.photoeditor_frames_caption);
				break;
			case 1006:
				m_caption.setText(R.string.photoeditor_enhance_caption);
				break;
			case 1002:
				m_caption.setText(R.string.photoeditor_crop_caption);
				break;
			case 1007:
				m_caption.setText(R.string.photoeditor_text_caption);
				break;
			case 1009:
				m_caption.setText(R.string.photoeditor_multistickers_caption);
				break;
			case 1010:
				m_caption.setText(R.string.photoeditor_collages_caption);
				break;
			case 1011:
				m_caption.setText(R.string.photoeditor_grids_caption);
				break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The null check covers saving before onCreateView has run; nothing is then stored, and a
		// later restore falls back to INVISIBLE.
		if (doneBtn != null) {
			outState.putInt(BUTTON_STATE, doneBtn.getVisibility());
		}
		super.onSaveInstanceState(outState);
	}
}
