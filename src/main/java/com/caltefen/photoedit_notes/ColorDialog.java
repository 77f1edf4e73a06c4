/*
 * Shows a dialog where the user picks a color, either from a preset grid or from a free picker, by
 * swapping one of two child fragments into a single container. The dialog passes its listener to
 * whichever child it creates, and that child reports the pick straight to the listener. The dialog
 * itself never calls onColorSelected. A toggle button's tag records which child is currently
 * showing.
 */
package com.caltefen.photoedit_notes;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.caltefen.photoeditor_filters.R;

public class ColorDialog extends DialogFragment {

	/**
	 * Callback that receives the chosen color as a packed ARGB int; grid colors are opaque, while
	 * the picker can also return a custom alpha.
	 */
	public interface ColorSelectedListener {
		abstract void onColorSelected(int color);
	}
	
	/**
	 * Tag values stored on the toggle button: GRID means the grid is showing, so the next click
	 * switches to the picker.
	 */
	private final int COLOR_GRID_STYLE = 0;
	private final int COLOR_PICKER_STYLE = 1;
	private static final String COLOR = "color";
	
	private ColorSelectedListener m_listener;
	
	/**
	 * The listener is kept in a field, while the starting color goes into the arguments Bundle and
	 * is read back when the picker view is shown. A field is not saved with the state, so a dialog
	 * that the system recreates has no listener and closes itself in onCreate.
	 */
	static ColorDialog newInstance(ColorSelectedListener listener, int color) {
		ColorDialog f = new ColorDialog();
		f.m_listener = listener;
		Bundle arg = new Bundle();
		arg.putInt(COLOR, color);
		f.setArguments(arg);
        return f;
    }
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	if (m_listener == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// Inflated with a null root, so layout params on the XML root are ignored.
    	View v = inflater.inflate(R.layout.photoeditor_colopickerdialog_main, null);
    	
    	Button extButton = (Button)v.findViewById(R.id.phedt_colordlg_extbtn);
		extButton.setTag(COLOR_GRID_STYLE);
		extButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	FragmentManager fm = ColorDialog.this.getChildFragmentManager();
	    		FragmentTransaction ft = fm.beginTransaction();
	    		// The tag is the only record of which child fills the container, so it is flipped
	    		// together with each replace.
	    		int tag = (Integer) v.getTag();
	    		Fragment fragment;
	    		if(tag == COLOR_GRID_STYLE) {
	    			v.setTag(COLOR_PICKER_STYLE);
	    			((Button)v).setText(getResources().getString(
	    					R.string.photoeditor_notecolors_gridstyle));
	    			// The picker is created fresh on each switch from the arguments' color, so it
	    			// does not keep a color picked earlier in the grid or picker.
	    			fragment = ColorPickerFragment.newInstance(m_listener, 
	    					getArguments().getInt(COLOR, 0));
	    		}
	    		else {
	    			v.setTag(COLOR_GRID_STYLE);
	    			((Button)v).setText(getResources().getString(
	    					R.string.photoeditor_notecolors_extstyle));
	    			fragment = ColorGridFragment.newInstance(m_listener);
	    		}
	    		// The replace is not added to the back stack, so toggling back and forth adds no
	    		// entries.
	    		ft.replace(R.id.phedt_colordlg_cont, fragment);
	    		ft.commit();
            }
        });
    	
    	FragmentManager fm = getChildFragmentManager();
    	FragmentTransaction ft = fm.beginTransaction();
    	// The grid is the first child, which matches the button's starting tag; only this
    	// transaction goes on the back stack.
    	ft.replace(R.id.phedt_colordlg_cont, ColorGridFragment.newInstance(m_listener));
    	ft.addToBackStack(null);
    	ft.commit();
    	// requestFeature must come before the window's content is set, which DialogFragment does
    	// after onCreateView returns.
    	getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);    	
		
		return v;
	}
    
    @Override
    public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
    
    

}
