/*
 * Shows six aspect-ratio buttons for cropping and passes the chosen framing to the ICropPicture
 * that the host PhotoEditorActivity exposes. A click applies the framing, logs the choice, shows
 * the host's done button, and moves the selected highlight to the clicked button. Each button's
 * tag holds its framing code. The tag of the selected button is written to the saved-state bundle,
 * and when the view is recreated that button is clicked again so the framing is reapplied.
 * onCreateView reads the crop picture from the activity stored in onAttach, and onDestroy hides
 * the crop frame.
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

import com.caltefen.photoeditor_core.renderer.ICropPicture;

public class CropToolbarFragment extends Fragment implements View.OnClickListener {
	/**
	 * Framing codes: they are stored as button tags and saved in the bundle, and the switch in
	 * onCreateView maps them back to buttons.
	 */
	private final static int FREE_FRAMING = 0;
	private final static int SQUARE_FRAMING = 1;
	private final static int R3x4_FRAMING = 2;
	private final static int R9x16_FRAMING = 3;
	private final static int R4x3_FRAMING = 4;
	private final static int R16x9_FRAMING = 5;
	/**
	 * The currently selected framing button, or null until one is chosen or restored.
	 */
	private View m_curView;
	private static final String CUR_BTN_KEY = "curbtn";
	
	private ImageView m_freeFramingBtn;
	private ImageView m_squareFramingBtn;
	private ImageView m_3x4FramingBtn;
	private ImageView m_9x16RectFramingBtn;
	private ImageView m_4x3FramingBtn;
	private ImageView m_16x9RectFramingBtn;
	
	private ICropPicture m_cropPicture;
	private PhotoEditorActivity mParentActivity;
	private ICropPicture.CropRect m_cropRect;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This cast requires the host to be a PhotoEditorActivity; any other host throws
		// ClassCastException.
		mParentActivity = (PhotoEditorActivity)activity;
	}

	@Override
	public void onClick(View view) {
		// Clear the previous highlight before the clicked view becomes the current one.
		if(m_curView != null)
			m_curView.setSelected(false);
		// The name stays empty for a view that is not one of the six buttons, so logging is
		// skipped for it.
		String framingName = "";

		if(view == m_freeFramingBtn)
		{
			m_cropPicture.setFreeFraming();
			framingName = "Free";
		}
		else if(view == m_squareFramingBtn)
		{
			m_cropPicture.setSquareFraming();
			framingName = "Square";

		}
		else if(view == m_3x4FramingBtn)
		{
			m_cropPicture.set3x4RectangleFraming();
			framingName = "3x4";

		}
		else if(view == m_9x16RectFramingBtn)
		{
			m_cropPicture.set9x16RectangleFraming();
			framingName = "9x16";

		}
		else if(view == m_4x3FramingBtn)
		{
			m_cropPicture.set4x3RectangleFraming();
			framingName = "4x3";

		}
		else if(view == m_16x9RectFramingBtn)
		{
			m_cropPicture.set16x9RectangleFraming();
			framingName = "16x9";

		}

		if(!TextUtils.isEmpty(framingName))
			Logs.getInstance().toolInstanceSelected("Crop", framingName);

		// Invalidating the options menu rebuilds it so the newly visible done button appears.
		mParentActivity.setDoneButtonVisible(true);
		mParentActivity.invalidateOptionsMenu();
		// Remembered so that onResume can re-highlight it and onSaveInstanceState can save its
		// tag.
		m_curView = view;
		view.setSelected(true);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photoeditor_croptoolbar_fragment, container, false);
		// onClick and onDestroy both use this crop picture reference.
		m_cropPicture = mParentActivity.cropPicture;

		m_freeFramingBtn = view.findViewById(R.id.phedt_free_framing_btn);
		m_freeFramingBtn.setOnClickListener(this);
		// The framing code stored as the tag is the value onSaveInstanceState later writes.
		m_freeFramingBtn.setTag(FREE_FRAMING);

		m_squareFramingBtn = view.findViewById(R.id.phedt_square_framing_btn);
		m_squareFramingBtn.setOnClickListener(this);
		m_squareFramingBtn.setTag(SQUARE_FRAMING);

		m_3x4FramingBtn = view.findViewById(R.id.phedt_3x4_framing_btn);
		m_3x4FramingBtn.setOnClickListener(this);
		m_3x4FramingBtn.setTag(R3x4_FRAMING);

		m_9x16RectFramingBtn = view.findViewById(R.id.phedt_9x16_framing_btn);
		m_9x16RectFramingBtn.setOnClickListener(this);
		m_9x16RectFramingBtn.setTag(R9x16_FRAMING);

		m_4x3FramingBtn = view.findViewById(R.id.phedt_4x3_framing_btn);
		m_4x3FramingBtn.setOnClickListener(this);
		m_4x3FramingBtn.setTag(R4x3_FRAMING);
		
		m_16x9RectFramingBtn = view.findViewById(R.id.phedt_16x9_framing_btn);
		m_16x9RectFramingBtn.setOnClickListener(this);
		m_16x9RectFramingBtn.setTag(R16x9_FRAMING);
		
		if(savedInstanceState != null)
		{
			// A missing key yields -1, which matches no case, so m_curView stays null and nothing
			// is replayed.
			int curBtn = savedInstanceState.getInt(CUR_BTN_KEY, -1);
			switch(curBtn)
			{
			case FREE_FRAMING: 
				m_curView = m_freeFramingBtn;
				break;
			case SQUARE_FRAMING: 
				m_curView = m_squareFramingBtn;
				break;
			case R3x4_FRAMING: 
				m_curView = m_3x4FramingBtn;
				break;
			case R9x16_FRAMING:
				m_curView = m_9x16RectFramingBtn;
				break;
			case R4x3_FRAMING: 
				m_curView = m_4x3FramingBtn;
				break;
			case R16x9_FRAMING:
				m_curView = m_16x9RectFramingBtn;
				break;
			}

			// Replaying onClick reapplies the framing, logs the selection again and shows the done
			// button, just as a real tap does.
			if(m_curView != null)
				onClick(m_curView);
		}
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		// Hides the crop overlay so it does not stay on the picture once this toolbar is gone.
		m_cropPicture.hideCropFrame();
		super.onDestroy();
	}
	
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		//add highlight on pressed button
		if(m_curView != null)
			m_curView.setSelected(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(m_curView != null) {
			// The tag was set from an int, so it holds an Integer that unboxes here; nothing is
			// saved when no button was chosen.
			outState.putInt(CUR_BTN_KEY, (int) m_curView.getTag());
		}
		super.onSaveInstanceState(outState);
	}
}
