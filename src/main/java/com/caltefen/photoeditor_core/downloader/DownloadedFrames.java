/*
 * Wraps a list of (id, scalable flag) pairs for downloaded frames and builds a frame object for a
 * given index. getFrameByNum forms the base path "<externalFilesDir>/frames/<id>" and appends
 * three suffixes from getBtnImgSuffix. Index 0 gives the main JPEG, 1 gives the mask JPEG and 2
 * gives a density-specific button PNG.
 */
package com.caltefen.photoeditor_core.downloader;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.caltefen.photoeditor_core.frames.IPicturesFrame;

import java.util.ArrayList;

class DownloadedFrames implements IDownloadedFrames
{
 	private  Context m_context;
	private  String m_fullDir;
	
	private 	ArrayList<Pair<Integer,Integer>> m_frames=null;
	
	
	public  DownloadedFrames( Context context, ArrayList<Pair<Integer,Integer>> frames )
	{
		 m_context = context;
		 m_frames=frames;
		 m_fullDir=  m_context.getExternalFilesDir(null).getAbsolutePath() ;
	}
 	/**
 	 * The context is used only for index 2, where it is cast to Activity. Any index outside 0 to 2
 	 * returns null.
 	 */
 	public	 static	String	getBtnImgSuffix( Context context, int index )
	{
		String suffix= null;
		switch( index )
		{
		case 0:
			suffix=".jpg";
			break;
		case 1:
			suffix="_mask.jpg";
			break;
		case 2:
			DisplayMetrics metrics = new DisplayMetrics();
	        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
	        int densityDpi = metrics.densityDpi;
	        switch(densityDpi) 
	        {
	            case DisplayMetrics.DENSITY_LOW:
	                suffix = "_l.png";
	                break;
	            case DisplayMetrics.DENSITY_MEDIUM:
	                suffix = "_m.png";
	                break;
	            case DisplayMetrics.DENSITY_XHIGH:
	                suffix = "_xh.png";
	                break;
	            case DisplayMetrics.DENSITY_XXHIGH:
	                suffix = "_xxh.png";
	                break;
	            case DisplayMetrics.DENSITY_XXXHIGH:
	                suffix = "_xxxh.png";
	                break;
	            default:
	                //will be used as base
	                //grab the 'hdpi' as the default
	                suffix = "_h.png";
	                break;
	        }
			break;
		}
		return suffix;
	}

	public	IPicturesFrame	getFrameByNum( int num )
	{ 
		// Valid indices are 0 to size-1, and anything else yields null.
		if(num<0 || num>m_frames.size()-1 ) return null;
		
		Pair<Integer, Integer> frameDescr = m_frames.get(num);
		StringBuilder sb=new StringBuilder(m_fullDir);
		sb.append("/").append(ResourcesDownloader.FRAMES_DIR).
		        append("/").append( frameDescr.first.toString() );
		
		// FRM_IMGS_TYPES_COUNT is 3, matching the three suffix cases. Raising it without adding a
		// case would append the text "null" to the extra paths.
		String btnImagePathList[]= new String[ResourcesDownloader.FRM_IMGS_TYPES_COUNT];
		for( int i=0; i<ResourcesDownloader.FRM_IMGS_TYPES_COUNT; i++)
		    btnImagePathList[i]= sb.toString()+	getBtnImgSuffix(m_context,i);
		
		// For the pair (12, 1) on an mdpi screen, this passes frames/12.jpg, frames/12_mask.jpg
		// and frames/12_m.png, with scalable true. Any flag other than 1 means not scalable.
		return new DownloadedFrame( m_context,frameDescr.first, btnImagePathList[0], btnImagePathList[1], btnImagePathList[2] , frameDescr.second==1 );
 
		
	}
	
	
	 @Override 
	 public	 int	getResourcesCount()
	{
		return m_frames.size();
	}
	
}
