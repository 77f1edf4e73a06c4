/*
 * Represents a downloaded frame backed by a main image file and a mask image file on disk. Each
 * bitmap getter decodes its file again with BitmapFactory, so every call reads the disk and
 * returns a new Bitmap, or null if the file cannot be decoded.
 */
package com.caltefen.photoeditor_core.downloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.caltefen.photoeditor_core.frames.IGLPicturesFrame;
import com.caltefen.photoeditor_core.frames.IPicturesFrame;

class DownloadedFrame  extends  BaseDownloadedResource implements IPicturesFrame,IGLPicturesFrame
{
 
	 private 	 String  m_mainPic; 
 	 private 	 String  m_maskPic; 
   	 private 	 boolean  m_isScalable; 
   	 
	
	 public   DownloadedFrame( Context context, int id, String mainPicStr,  String maskPicStr, String btnImagePath, boolean isScaleble )
	 {
		 super( context, id, btnImagePath ); 
		 m_context=context;
		 m_mainPic=mainPicStr;
		 m_maskPic=maskPicStr;
		 // DownloadedFrames passes true only when the stored database flag equals 1.
		 m_isScalable=isScaleble;
	 }
	 
	 
	  @Override
	  public	 boolean  isScalable()
	  {
		  return m_isScalable;
	  }
	
	  @Override
	  public	Bitmap    getBitmap()
	  {
		  // Not cached, so callers that need the image repeatedly should keep the returned Bitmap.
		  return  BitmapFactory.decodeFile(m_mainPic);
	  }	
	  
	  @Override
	  public	Bitmap  getMask()
	  {
		  return  BitmapFactory.decodeFile(m_maskPic);
	  }
 


	@Override
	public void setDownloadingInformer(IPicturesFrame.IDownloadingInformer downloadingInformer) {
		
	}

		@Override
	public boolean isPremium() {
		// Downloaded frames are never reported as premium.
		return false;
	}


		@Override
		public void setDownloadingInformer(Handler downloadingInformer) {
			
		}


	 
	
}
