/*
 * Toolbar fragment with four image buttons that rotate the picture clockwise or anticlockwise or
 * flip it horizontally or vertically through the parent activity's pictureRotation. onAttach keeps
 * the host activity, onCreateView wires each button to this fragment's onClick, and every click
 * logs the action and shows the done button. When the fragment is destroyed, a rotation still
 * marked as changed on the renderer is discarded and the picture is redrawn.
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

import com.caltefen.photoeditor_core.renderer.PhotoGLSurfaceView;

public class RotationToolbarFragment extends Fragment implements View.OnClickListener {

	private PhotoEditorActivity mParentActivity;
	private ImageView m_clockwiseBtn;
	private ImageView m_anticlockwiseBtn;
	private ImageView m_hFlipBtn;
	private ImageView m_vFlipBtn;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a PhotoEditorActivity; onClick and onDestroy both use
		// this reference.
		mParentActivity = (PhotoEditorActivity) activity;
	}

	@Override
	public void onClick(View v) {
		// An empty command means the click came from none of the four buttons, so nothing is
		// logged, though the done button is still shown below.
		String command = "";
		if (v == m_clockwiseBtn) {
			mParentActivity.pictureRotation.rotataPictureClockwise();
			command = "Clockwise";
		} else if (v == m_anticlockwiseBtn) {
			mParentActivity.pictureRotation.rotatePictureAnticlockwise();
			command = "AntiClockwise";
		} else if (v == m_hFlipBtn) {
			mParentActivity.pictureRotation.hFlipPicture();
			command = "HorFlip";
		} else if (v == m_vFlipBtn) {
			mParentActivity.pictureRotation.vFlipPicture();
			command = "VerFlip";
		}

		if (!TextUtils.isEmpty(command)) Logs.getInstance().toolInstanceSelected("Rotation", command);

		mParentActivity.setDoneButtonVisible(true);
		mParentActivity.invalidateOptionsMenu();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.photoeditor_rotationtoolbar_fragment, container, false);

		m_clockwiseBtn = (ImageView) fragmentView.findViewById(R.id.phedt_rotate_img_right_btn);
		m_clockwiseBtn.setOnClickListener(this);

		m_anticlockwiseBtn = (ImageView) fragmentView.findViewById(R.id.phedt_rotate_img_left_btn);
		m_anticlockwiseBtn.setOnClickListener(this);

		m_hFlipBtn = (ImageView) fragmentView.findViewById(R.id.phedt_horiz_flip_img_btn);
		m_hFlipBtn.setOnClickListener(this);

		m_vFlipBtn = (ImageView) fragmentView.findViewById(R.id.phedt_vert_flip_img_btn);
		m_vFlipBtn.setOnClickListener(this);

		return fragmentView;
	}

	@Override
	public void onDestroy() {
		// Leaving the toolbar drops any rotation still marked as changed, and requestRender
		// redraws the picture without it.
		if (mParentActivity.pictureRenderer.isRitationChanged()) {
			mParentActivity.pictureRenderer.discardRotation();
			((PhotoGLSurfaceView) mParentActivity.pictureRenderer).requestRender();
		}

		super.onDestroy();
	}
}
