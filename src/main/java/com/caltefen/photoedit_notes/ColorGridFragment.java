/*
 * Shows a fixed palette of 36 opaque colors in a GridView and passes the tapped color to the
 * listener given to newInstance. The adapter builds the palette once, in its constructor. Each
 * cell's background and view id are both set to its color, and the click handler reads the color
 * back from the id. The listener is held only in a field, so a fragment recreated by the system
 * reports nothing.
 */
package com.caltefen.photoedit_notes;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.caltefen.photoedit_notes.ColorDialog.ColorSelectedListener;
import com.caltefen.photoeditor_filters.R;

import java.util.ArrayList;
import java.util.List;

public class ColorGridFragment extends Fragment {
	
	private ColorSelectedListener m_listener;
	
	static ColorGridFragment newInstance(ColorSelectedListener listener) {
		ColorGridFragment f = new ColorGridFragment();
		f.m_listener = listener;
        return f;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.photoeditor_colopickerdialog_presetcolors, null);

		GridView colorsGrid = (GridView)v.findViewById(R.id.phedt_colors_grid);
		// getParentFragment() is non-null only while this fragment is nested, as ColorDialog nests
		// it.
		colorsGrid.setAdapter(new ColorsAdapter(getParentFragment().getActivity()));
		colorsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The cell's id holds its color, set in getView; the position is not used.
				if (m_listener != null)
					m_listener.onColorSelected(view.getId());
			}
		});
		
		return v;
	}
	
	class ColorsAdapter extends BaseAdapter {
		
		private Context context;
		private List<Integer> colorList = new ArrayList<Integer>();
		/**
		 * Used as both width and height of each cell, in the pixel units that LayoutParams take.
		 */
		int colorGridColumnWidth;
		
		public ColorsAdapter(Context c) {
	        context = c;
	        colorGridColumnWidth = context.getResources().getInteger(R.integer.photoeditor_color_grid_width);
	        //make color matrix
	        int rc = 255, gc = 0, bc = 0;
	        // Six loops of six steps of 50 each walk the hue ring: red to yellow, to green, to
	        // cyan, to blue, to magenta, and then grays. For example, the first loop gives
	        // (255,0,0) up to (255,250,0), and the second gives red 255, 205, … down to 5.
	        for(int i = gc; i <= 255; i += 50)
	        	colorList.add(Color.rgb(rc, i, bc));
	        gc = 255;
	        for(int i = rc; i >= 0; i -= 50)
	        	colorList.add(Color.rgb(i, gc, bc));
	        rc = 0;
	        for(int i = bc; i <= 255; i += 50)
	        	colorList.add(Color.rgb(rc, gc, i));
	        bc = 255;
	        for(int i = gc; i >= 0; i -= 50)
	        	colorList.add(Color.rgb(rc, i, bc));
	        gc = 0;
	        for(int i = rc; i <= 255; i += 50)
	        	colorList.add(Color.rgb(i, gc, bc));
	        for(int i = 255; i >= 0; i -= 50)
	        	colorList.add(Color.rgb(i, i, i));
		}

		@Override
		public int getCount() {
			return colorList.size();
		}

		/**
		 * getItem returns null and every item id is 0, which is why clicks rely on the view id
		 * instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        ImageView imageView;
	        // Only a new view gets its size set; a recycled one keeps the size it was given, and
	        // gets its color and id overwritten.
	        if (convertView == null) {
	            imageView = new ImageView(context);
	            imageView.setLayoutParams(new AbsListView.LayoutParams(colorGridColumnWidth, colorGridColumnWidth));
	        } else {
	            imageView = (ImageView) convertView;
	        }
	        imageView.setBackgroundColor(colorList.get(position));
	        imageView.setId(colorList.get(position));
	        return imageView;
		}
	}
	
}
