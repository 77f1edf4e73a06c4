/*
 * Builds one shared registry of the module's picture filters and lets callers find a filter by
 * tool ID, by name or by position. The constructor creates each filter with the given Context and
 * records it in two LinkedHashMaps, one keyed by getToolID() and one by getFilterName(), so both
 * keep registration order. getInstance hands out a single static instance, rebuilding it when none
 * exists or when asked. Filters are only constructed here; nothing in this class calls their
 * initialize().
 */
package com.caltefen.photoedit_filters;

import android.content.Context;

import com.caltefen.photoeditor_core.filters.IPicturesFilter;
import com.caltefen.photoeditor_core.filters.IPicturesFiltersCollection;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class PictureFiltersCollection implements IPicturesFiltersCollection {

	/**
	 * Filters keyed by tool ID, in registration order. This order defines the positions used by
	 * getFilterByNum, and its size is what getToolCount reports.
	 */
	private LinkedHashMap<Integer, IPicturesFilter> m_filtersArray;
	/**
	 * The same filters keyed by name, so a lookup by name and a lookup by ID can reach the same
	 * object.
	 */
	private LinkedHashMap<String, IPicturesFilter> m_filtersArrayByName;
	private Context m_context;
	
	/**
	 * Static holder shared by all callers; it keeps the Context of whichever call built it last.
	 */
	private static IPicturesFiltersCollection instance;
	
	/**
	 * Returns the cached collection, building one when none exists yet. Passing needAll true
	 * always builds a new collection with new filter objects and replaces the shared one, while
	 * references taken earlier keep pointing at the old filters.
	 */
	public static IPicturesFiltersCollection getInstance(Context context, boolean needAll) {
		if(instance == null || needAll == true) instance = new PictureFiltersCollection(context);
		return instance;
	}
	
	private PictureFiltersCollection(Context _context) {
		m_context = _context;
		m_filtersArray = new LinkedHashMap<Integer, IPicturesFilter>();
		m_filtersArrayByName = new LinkedHashMap<String, IPicturesFilter>();
		
		// Each filter is registered under both keys in turn. A put with a key already present
		// replaces the stored filter, but a LinkedHashMap keeps that key at its first position in
		// iteration order.
		IPicturesFilter imageFxFilter = new SepiaFilter(_context);
		m_filtersArrayByName.put(imageFxFilter.getFilterName(), imageFxFilter);
		m_filtersArray.put(imageFxFilter.getToolID(), imageFxFilter);
		
		imageFxFilter = new VividFilter(_context);
		m_filtersArrayByName.put(imageFxFilter.getFilterName(), imageFxFilter);
		m_filtersArray.put(imageFxFilter.getToolID(), imageFxFilter);
	
		imageFxFilter = new F80SFilter(_context);
		m_filtersArrayByName.put(imageFxFilter.getFilterName(), imageFxFilter);
		m_filtersArray.put(imageFxFilter.getToolID(), imageFxFilter);
		
		imageFxFilter = new ArcticFilter(_context);
		m_filtersArrayByName.put(imageFxFilter.getFilterName(), imageFxFilter);
		m_filtersArray.put(imageFxFilter.getToolID(), imageFxFilter);

		imageFxFilter = new NevadaFilter(_context);
		m_filtersArrayByName.put(imageFxFilter.getFilterName(), imageFxFilter);
		m_filtersArray.put(imageFxFilter.getToolID(), imageFxFilter);
		
		imageFxFilter = new F70SFilter(_context);
		m_filtersArrayByName.put(imageFxFilter.getFilterName(), imageFxFilter);
		m_filtersArray.put(imageFxFilter.getToolID(), imageFxFilter);
		
		imageFxFilter = new LomoFilter(_context);
		m_filtersArrayByName.put(imageFxFilter.getFilterName(), imageFxFilter);
		m_filtersArray.put(imageFxFilter.getToolID(), imageFxFilter);
		
		imageFxFilter = new SunsetFilter(_context);
		m_filtersArrayByName.put(imageFxFilter.getFilterName(), imageFxFilter);
		m_filtersArray.put(imageFxFilter.getToolID(), imageFxFilter);
		
		imageFxFilter = new BlackAndWhiteFilter(_context);
		m_filtersArrayByName.put(imageFxFilter.getFilterName(), imageFxFilter);
		m_filtersArray.put(imageFxFilter.getToolID(), imageFxFilter);
		
		imageFxFilter = new SketchFilter(_context);
		m_filtersArrayByName.put(imageFxFilter.getFilterName(), imageFxFilter);
		m_filtersArray.put(imageFxFilter.getToolID(), imageFxFilter);
		
		imageFxFilter = new ColorInvertFilter(_context);
		m_filtersArrayByName.put(imageFxFilter.getFilterName(), imageFxFilter);
		m_filtersArray.put(imageFxFilter.getToolID(), imageFxFilter);

		imageFxFilter = new SobelEdgeDetectionFilter(_context);
		m_filtersArrayByName.put(imageFxFilter.getFilterName(), imageFxFilter);
		m_filtersArray.put(imageFxFilter.getToolID(), imageFxFilter);
		
		imageFxFilter = new PosterizeFilter(_context);
		m_filtersArrayByName.put(imageFxFilter.getFilterName(), imageFxFilter);
		m_filtersArray.put(imageFxFilter.getToolID(), imageFxFilter);
		
		imageFxFilter = new PixellateFilter(_context);
		m_filtersArrayByName.put(imageFxFilter.getFilterName(), imageFxFilter);
		m_filtersArray.put(imageFxFilter.getToolID(), imageFxFilter);
		
		imageFxFilter = new DilationFilter(_context);
		m_filtersArrayByName.put(imageFxFilter.getFilterName(), imageFxFilter);
		m_filtersArray.put(imageFxFilter.getToolID(), imageFxFilter);
		
		imageFxFilter = new ErosionFilter(_context);
		m_filtersArrayByName.put(imageFxFilter.getFilterName(), imageFxFilter);
		m_filtersArray.put(imageFxFilter.getToolID(), imageFxFilter);
		
		imageFxFilter = new ToonFilter(_context);
		m_filtersArrayByName.put(imageFxFilter.getFilterName(), imageFxFilter);
		m_filtersArray.put(imageFxFilter.getToolID(), imageFxFilter);
		
		imageFxFilter = new PolaroidFilter(_context);
		m_filtersArrayByName.put(imageFxFilter.getFilterName(), imageFxFilter);
		m_filtersArray.put(imageFxFilter.getToolID(), imageFxFilter);
		
		imageFxFilter = new SoftFilter(_context);
		m_filtersArrayByName.put(imageFxFilter.getFilterName(), imageFxFilter);
		m_filtersArray.put(imageFxFilter.getToolID(), imageFxFilter);
		
		imageFxFilter = new RetroFilter(_context);
		m_filtersArrayByName.put(imageFxFilter.getFilterName(), imageFxFilter);
		m_filtersArray.put(imageFxFilter.getToolID(), imageFxFilter);
						
		imageFxFilter = new PaleFilter(_context);
		m_filtersArrayByName.put(imageFxFilter.getFilterName(), imageFxFilter);
		m_filtersArray.put(imageFxFilter.getToolID(), imageFxFilter);
		
		imageFxFilter = new PurpleFilter(_context);
		m_filtersArrayByName.put(imageFxFilter.getFilterName(), imageFxFilter);
		m_filtersArray.put(imageFxFilter.getToolID(), imageFxFilter);
		
		imageFxFilter = new SunsetFilter(_context);
		m_filtersArrayByName.put(imageFxFilter.getFilterName(), imageFxFilter);
		m_filtersArray.put(imageFxFilter.getToolID(), imageFxFilter);
		
		imageFxFilter = new VintageFilter(_context);
		m_filtersArrayByName.put(imageFxFilter.getFilterName(), imageFxFilter);
		m_filtersArray.put(imageFxFilter.getToolID(), imageFxFilter);
		
	}
	
	/**
	 * Returns null when no filter has that ID.
	 */
	@Override
	public IPicturesFilter getFilterByID(int _id) {		
		return m_filtersArray.get(_id);
	}

	/**
	 * Returns null when no filter has that name.
	 */
	@Override
	public IPicturesFilter getFilterByName(String _name) {
		return m_filtersArrayByName.get(_name);
	}

	/**
	 * Walks the ID map's keys in registration order and returns the filter at a zero-based
	 * position. For example, _number 2 advances the iterator three times and returns the third
	 * registered filter. The cost grows with the position.
	 */
	@Override
	public IPicturesFilter getFilterByNum(int _number) {
		// A position past the end returns null. A negative position skips the loop and also
		// returns null.
		if (_number > m_filtersArray.size() - 1) return null;
		
		Iterator<Integer> it = m_filtersArray.keySet().iterator();
		int i = 0;
		IPicturesFilter filter = null;
		
		while (i <= _number) {
			filter = m_filtersArray.get(it.next());
			i++;
		}
		return filter;
	}
	
	/**
	 * Counts distinct IDs, so the result can be lower than the number of registrations in the
	 * constructor when IDs repeat.
	 */
	@Override
	public int getToolCount() {
		return m_filtersArray.size();
	}
}
