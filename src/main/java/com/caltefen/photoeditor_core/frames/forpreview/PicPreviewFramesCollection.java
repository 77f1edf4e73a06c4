/*
 * Fixed set of sixteen bundled preview frames. updateFrames, run from the constructor, fills a
 * vector by asking initFrames for positions 0 to 15, and the getters read that vector either by
 * position or by each frame's tool ID. Position and tool ID differ, so getFrameByNum(0) and
 * getFrameByID(2) return the same PreviewFrame2.
 */
package com.caltefen.photoeditor_core.frames.forpreview;

import android.content.Context;

import com.caltefen.photoeditor_core.frames.IPicturesFrame;
import com.caltefen.photoeditor_core.frames.IPicturesFramesCollection;
import com.caltefen.photoeditor_core.frames.PicturesFrame;

import java.util.Vector;

public class PicPreviewFramesCollection implements IPicturesFramesCollection {
	private Vector<IPicturesFrame> m_framesArray;
	private Context m_context;
	/**
	 * Must equal the number of cases in initFrames; getToolCount and the bounds check in
	 * getFrameByNum both read it.
	 */
	protected final int FRAMES_COUNT = 16;
	
	public PicPreviewFramesCollection(Context context) {
		m_context = context;
		updateFrames();
	}
	
	@Override
	public IPicturesFrame getFrameByID(int id) {
		// Linear scan returning the first frame whose tool ID matches, or null when none does.
		for (int i = 0; i < m_framesArray.size(); i ++) {
			if (m_framesArray.get(i).getToolID() == id) {
				return m_framesArray.get(i);
			}
		}
		return null;
	}

	@Override
	public IPicturesFrame getFrameByNum(int i) {
		// Only the upper bound is checked; a negative index reaches Vector.get, which throws
		// ArrayIndexOutOfBoundsException.
		if (i >= FRAMES_COUNT)
			return null;
		return ((IPicturesFrame)m_framesArray.get(i));
	}
	
	protected IPicturesFrame initFrames(int id_) {
    	PicturesFrame frame = null;
    	// A position outside 0 to 15 matches no case and yields null, but updateFrames passes only
    	// 0 to 15.
    	switch (id_) {
    	case 0 : frame = new PreviewFrame2(m_context);
        		break;
    	case 1 : frame = new PreviewFrame3(m_context);
        		break;
    	case 2 : frame = new PreviewFrame4(m_context);
        		break;
    	case 3 : frame = new PreviewFrame5(m_context);
        		break;
    	case 4 : frame = new PreviewFrame6(m_context);
        		break;
    	case 5 : frame = new PreviewFrame9(m_context);
        		break;
    	case 6 : frame = new PreviewFrame11(m_context);
        		break;
    	case 7 : frame = new PreviewFrame12(m_context);
        		break;
    	case 8 : frame = new PreviewFrame15(m_context);
        		break;
    	case 9 : frame = new PreviewFrame16(m_context);
        		break;
    	case 10 : frame = new PreviewFrame17(m_context);
        		break;
    	case 11 : frame = new PreviewFrame33(m_context);
        		break;
    	case 12 : frame = new PreviewFrame34(m_context);
        		break;
    	case 13 : frame = new PreviewFrame35(m_context);
        		break;
    	case 14 : frame = new PreviewFrame36(m_context);
        		break;
    	case 15 : frame = new PreviewFrame26(m_context);
        		break;
    	}
    	return frame;
    }

	@Override
	public void updateFrames() {
		// Replaces the vector instead of clearing it, so frames fetched before the call are not
		// the ones held afterwards.
		m_framesArray = new Vector<IPicturesFrame>(FRAMES_COUNT);
		for (int i = 0; i < FRAMES_COUNT; i ++) {
			m_framesArray.add(initFrames(i));
		}
	}
	@Override
	public void setRandom(boolean random) {
		
	}

	@Override
	public int getToolCount() {
		return FRAMES_COUNT;
	}
}
