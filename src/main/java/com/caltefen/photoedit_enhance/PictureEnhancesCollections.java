/*
 * Keeps one shared registry of picture enhance filters. The constructor builds six filters and
 * indexes each by tool ID and by filter name in two insertion-ordered maps. getInstance returns
 * the cached registry unless it is asked to rebuild it or is given a different context. Lookups by
 * ID, name or list position call reInitialize on the filter they find before returning it.
 */
package com.caltefen.photoedit_enhance;

import android.content.Context;

import com.caltefen.photoedit_notes.ImageNote;
import com.caltefen.photoedit_touch_enhance.LineTiltShift;
import com.caltefen.photoedit_touch_enhance.PointTiltShift;
import com.caltefen.photoeditor_core.filters.customizable.IPictureEnhance;
import com.caltefen.photoeditor_core.filters.customizable.IPictureEnhancesCollections;
import com.caltefen.photoeditor_core.renderer.IPictureUpdater;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class PictureEnhancesCollections implements IPictureEnhancesCollections {
	protected IPictureUpdater m_updater;
	protected static IPictureEnhancesCollections instance = null;
	protected LinkedHashMap<Integer, IPictureEnhance> m_filtersArray;
	protected LinkedHashMap<String, IPictureEnhance> m_filtersArrayByName;
	/**
	 * This field is static, so it belongs to the class rather than to any one instance;
	 * getInstance compares the incoming context against it to decide whether to rebuild.
	 */
	protected static Context m_context = null;
	
	protected PictureEnhancesCollections (Context _context, IPictureUpdater _updater) {
		m_context = _context;
		m_updater = _updater;
		m_filtersArray = new LinkedHashMap<Integer, IPictureEnhance>();
		m_filtersArrayByName = new LinkedHashMap<String, IPictureEnhance>();
		initialization();
	}
	
	/**
	 * @param _context контекст приложения
	 * @param _recreate пересоздать коллекцию
	 * @param _updater объект перерисовки изображения
	 * @return IPictureEnhancesCollections*/
	public static IPictureEnhancesCollections getInstance(Context _context, boolean _recreate, IPictureUpdater _updater) {
		// The registry is rebuilt when none exists yet, when _recreate is true, or when _context
		// is a different object from the stored one. A rebuild creates new filter objects with
		// default state.
		if( instance == null || _recreate || _context != m_context) {
			instance = new PictureEnhancesCollections(_context, _updater);
		}
		
		return instance;
	}
	
	/**
	 * Получить фильтр по ID			
	 * @param _toolID ID фильтра
	 * @return IPictureEnhance
	 */
	public IPictureEnhance getFilterByID(int _toolID) {
		// _toolID must be one of the IDs registered in initialization; the filter is reinitialized
		// on every lookup.
		IPictureEnhance mFilter = m_filtersArray.get(_toolID);
		mFilter.reInitialize();
		return mFilter;
	}

	/**
	 * Получить фильтр по имени фильтра			
	 * @param _fltName  имя фильтра
	 * @return IPictureEnhance
	 */
	public IPictureEnhance getFilterByName(String _fltName) {
		// _fltName must match a name registered in initialization, that is, a value returned by a
		// filter's getFilterName.
		IPictureEnhance mFilter = m_filtersArrayByName.get(_fltName);
		mFilter.reInitialize();
		return mFilter;
	}

	
	/** Получить фильтр по номеру(порядковому номеру фильтра в списке).
     * Если номер больше номера последнего фильтра - возвращается null.*/
    public IPictureEnhance getFilterByNum(int _number) {
    	// Positions run from 0 to size minus 1, so with six filters any number from 6 upward
    	// returns null.
    	if( _number > m_filtersArray.size() - 1) {
    		return null;
    	}
    	
    	Iterator<Integer> mFiltersNames = m_filtersArray.keySet().iterator();
    	IPictureEnhance mresult = null;
    	
    	// Walks the keys in insertion order and stops on the key at _number. For example, with
    	// _number 2 the loop runs three times and lands on HueSaturationEnhance, the third filter
    	// registered.
    	for(int i=0; i<=_number; i++) {
    		mresult = m_filtersArray.get(mFiltersNames.next());
    	}
    	
    	mresult.reInitialize();
    	return mresult;
    }

	public int getToolCount() {
		return m_filtersArray.size();
	}

	/**
	 * The order of registration fixes the positions used by getFilterByNum. Each filter gets the
	 * shared updater before it is stored, so that its controls can request a repaint. A later
	 * filter with a duplicate ID or name replaces the earlier one in that map.
	 */
	protected void initialization() {
		BrightnessContrastEnhance mBightnessContrastFilter = new BrightnessContrastEnhance(m_context);
		mBightnessContrastFilter.setUpdeter(m_updater);
		m_filtersArrayByName.put(mBightnessContrastFilter.getFilterName(), mBightnessContrastFilter);
		m_filtersArray.put(mBightnessContrastFilter.getToolID(), mBightnessContrastFilter);
		
		SharpenEnhance mSharpenFilter = new SharpenEnhance(m_context);
		mSharpenFilter.setUpdeter(m_updater);
		m_filtersArrayByName.put(mSharpenFilter.getFilterName(), mSharpenFilter);
		m_filtersArray.put(mSharpenFilter.getToolID(), mSharpenFilter);
		
		HueSaturationEnhance mHueSaturationFilter = new HueSaturationEnhance(m_context);
		mHueSaturationFilter.setUpdeter(m_updater);
		m_filtersArrayByName.put(mHueSaturationFilter.getFilterName(), mHueSaturationFilter);
		m_filtersArray.put(mHueSaturationFilter.getToolID(), mHueSaturationFilter);
		
		LineTiltShift mLineTiltShiftFilter = new LineTiltShift(m_context);
		mLineTiltShiftFilter.setUpdeter(m_updater);
		m_filtersArrayByName.put(mLineTiltShiftFilter.getFilterName(), mLineTiltShiftFilter);
		m_filtersArray.put(mLineTiltShiftFilter.getToolID(), mLineTiltShiftFilter);
		
		PointTiltShift mPointTiltShiftFilter = new PointTiltShift(m_context);
		mPointTiltShiftFilter.setUpdeter(m_updater);
		m_filtersArrayByName.put(mPointTiltShiftFilter.getFilterName(), mPointTiltShiftFilter);
		m_filtersArray.put(mPointTiltShiftFilter.getToolID(), mPointTiltShiftFilter);
		
		ImageNote mImageNote = new ImageNote(m_context);
		mImageNote.setUpdeter(m_updater);
		m_filtersArrayByName.put(mImageNote.getFilterName(), mImageNote);
		m_filtersArray.put(mImageNote.getToolID(), mImageNote);
	}

}
