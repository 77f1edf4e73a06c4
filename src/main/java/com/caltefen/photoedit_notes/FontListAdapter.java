/*
 * Lists every file in the assets "fonts" folder as a row drawing the note's text in that typeface,
 * so fonts can be compared on the actual text. The constructor loads all typefaces up front into a
 * list of name–typeface pairs. Each getter indexes that list by position, and getFont or
 * getFontName then give the caller the chosen row. The list never changes after construction,
 * which is why observer registration does nothing.
 */
package com.caltefen.photoedit_notes;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class FontListAdapter implements ListAdapter {

	private Context m_context;
	private String m_noteText;
	private ArrayList<Pair<String, Typeface>> m_typesList = new ArrayList<Pair<String, Typeface>>();
	
	public FontListAdapter(Context context, String noteText) {
		super();
		m_context = context;
		m_noteText = noteText;
		
		
		String[] fontsList = null;
		try {
		// If listing fails, the exception is only printed and the adapter stays empty, so isEmpty
		// reports true.
		fontsList = context.getAssets().list("fonts");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		if((fontsList == null) || (fontsList.length == 0))
			return;
		for(int i = 0; i < fontsList.length; i++) {
			Typeface fontType = Typeface.createFromAsset(m_context.getAssets(), "fonts/" + fontsList[i]);
			m_typesList.add(new Pair<String, Typeface>(fontsList[i], fontType));
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public int getCount() {
		return m_typesList.size();
	}

	@Override
	public Object getItem(int position) {
		// The item is the asset file name, the same value getFontName returns.
		return m_typesList.get(position).first;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new TextView is built for every row and convertView is ignored. Padding is in pixels,
		// while setTextSize(26) is in sp.
		TextView font = new TextView(parent.getContext());
		font.setPadding(4, 2, 4, 2);
		font.setText(m_noteText);
		font.setTypeface(m_typesList.get(position).second);
		font.setTextSize(26);
		
		return font;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	
	public Typeface getFont(int position) {
		return m_typesList.get(position).second;
	}
	
	public String getFontName(int position) {
		return m_typesList.get(position).first;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return !(m_typesList.size() > 0);
	}

}
