/*
 * Builds a free color picker with an alpha slider, starting at the color in the arguments, and
 * adds an Ok button after it inside the inflated LinearLayout. Moving the picker reports nothing.
 * Only pressing Ok sends the picker's current color to the listener. The color survives recreation
 * through the arguments, but the listener lives only in a field.
 */
package com.caltefen.photoedit_notes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import colorpicker.ColorPickerView;

import com.caltefen.photoedit_notes.ColorDialog.ColorSelectedListener;
import com.caltefen.photoeditor_filters.R;

public class ColorPickerFragment extends Fragment {
	
	private ColorSelectedListener m_listener;
	private int m_color;
	private ColorPickerView m_colorPicker;
	private static final String COLOR = "color";
	
	static ColorPickerFragment newInstance(ColorSelectedListener listener, int color) {
		ColorPickerFragment f = new ColorPickerFragment();
		f.m_listener = listener;
		Bundle arg = new Bundle();
		arg.putInt(COLOR, color);
		f.setArguments(arg);		
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		LinearLayout view = 
				(LinearLayout)inflater.inflate(R.layout.photoeditor_colopickerdialog_ext, null);
		
		m_colorPicker = new ColorPickerView(getActivity());
		m_colorPicker.setAlphaSliderVisible(true);
		// Falls back to 0 when the arguments carry no color.
		m_color = getArguments().getInt(COLOR, 0);
		m_colorPicker.setColor(m_color);
		
        Button ok = new Button(getActivity());
        ok.setText("Ok");
        LinearLayout.LayoutParams buttonLp = 
        		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        // The picker is added before the button, so the button follows it in the layout.
        view.addView(m_colorPicker);
        view.addView(ok, buttonLp);
        
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// m_color is refreshed only here, on Ok, not while the picker is dragged.
            	m_color = m_colorPicker.getColor();
            	if (m_listener != null)
            		m_listener.onColorSelected(m_color);
            }
        });
		
		return view;
	}

}
