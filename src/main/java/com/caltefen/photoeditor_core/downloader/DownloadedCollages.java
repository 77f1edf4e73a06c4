/*
 * Turns a list of (id, type) pairs for downloaded collages into collage descriptions whose files
 * sit under the app's external files directory. getCollageDescrByNum builds the base path
 * "<externalFilesDir>/collages/<id>" and appends suffixes from getFileSuffix to get the button
 * image and JSON description paths. The button suffix depends on the screen density. The list
 * given to the constructor is kept as is and read on each call.
 */
package com.caltefen.photoeditor_core.downloader;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.caltefen.photoeditor_core.collage.ICollageDescription;

import java.util.ArrayList;

public class DownloadedCollages implements IDownloadedCollages
{
    public enum FileTypes
    {
        BUTTON_IMAGE, BACKGROUND_IMAGE, BACKGROUND_DESCR
    }
 	private  Context m_context;
	private  String m_fullDir;
	
	private 	ArrayList<Pair<Integer,Integer>> m_collages=null;
	
	
	public  DownloadedCollages( Context context, ArrayList<Pair<Integer,Integer>> collages )
	{
		 m_context = context;
		 m_collages=collages;
		 // Resolved once at construction, and every path built later starts from this directory.
		 m_fullDir=  m_context.getExternalFilesDir(null).getAbsolutePath() ;
	}
 	/**
 	 * Returns an empty string for a type with no case. For BUTTON_IMAGE the context is cast to
 	 * Activity, so a non-Activity context throws ClassCastException there.
 	 */
 	public	 static	String	getFileSuffix(Context context, FileTypes fileType )
	{
		String suffix= "";
		switch( fileType )
		{
		case BUTTON_IMAGE:
	    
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
	            // Any density not listed above, such as 400, also lands here and gets "_h.png".
	            default:
	                //will be used as base
	                //grab the 'hdpi' as the default
	                suffix = "_h.png";
	                break;
	        }
			break;
		case BACKGROUND_IMAGE:
			suffix = ".png";
			break;
		case BACKGROUND_DESCR:
			suffix = ".json";
			break;
		default:
			break;
		}
		return suffix;
	}

	public	String	getFileSuffix( FileTypes fileType )
	{
		return getFileSuffix(m_context, fileType);
	}

	public	ICollageDescription	getCollageDescrByNum( int num )
	{ 
		// Valid indices are 0 to size-1, and anything else yields null rather than an exception.
		if(num<0 || num>m_collages.size()-1 ) return null;
		
		Pair<Integer, Integer> collageDescr = m_collages.get(num);
		StringBuilder sb=new StringBuilder(m_fullDir);
		sb.append("/").append(ResourcesDownloader.COLLAGES_DIR).
		        append("/").append( collageDescr.first.toString() );
		
		// For id 7 on an xhdpi screen this gives ".../collages/7_xh.png", and the next line gives
		// ".../collages/7.json".
		String btnImagePath= sb.toString()+	getFileSuffix(FileTypes.BUTTON_IMAGE);
		String descrPath= sb.toString()+	getFileSuffix(FileTypes.BACKGROUND_DESCR);
		
		
		return new DownloadedCollage(m_context, collageDescr.first, btnImagePath, descrPath);
		
		 
		
	}
	 @Override 
	 public	 int	getResourcesCount()
		{
			return m_collages.size();
		}
}
