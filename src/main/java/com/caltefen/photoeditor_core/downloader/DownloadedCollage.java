/*
 * Describes a collage loaded from a text file: the constructor reads the whole file once and keeps
 * it as the JSON layout, and builds the collage name from the id.
 */
package com.caltefen.photoeditor_core.downloader;

import android.content.Context;
import android.os.Handler;

import com.caltefen.photoeditor_core.collage.ICollageDescription;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

class DownloadedCollage extends BaseDownloadedResource implements ICollageDescription
{
	private static final String COLLAGE_NAME_BASE = "collage_";
	private String m_collageName;
	private String m_data;

	public DownloadedCollage(Context _context, int _id, String _thumb,
							 String txtFilePath)
	{
		super(_context, _id, _thumb);
		// For id 7 the name is collage_7.
		m_collageName = COLLAGE_NAME_BASE + _id;
		StringBuilder builder = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new FileReader(txtFilePath)))
		{
			String line = "";
			while((line = reader.readLine()) != null)
			{
				// Lines are joined with no separator, so line breaks are dropped.
				builder.append(line);
			}
		}
		catch (IOException e)
		{
			// On a read failure the error is only printed, and m_data keeps whatever was read
			// before it, possibly nothing.
			e.printStackTrace();
		}
		m_data = builder.toString();
	}

	@Override
	public String getCollageName()
	{
		return m_collageName;
	}

	@Override
	public int getMaskId()
	{
		// Both resource ids are -1; the layout is held in m_data.
		return -1;
	}

	@Override
	public int getJSONResId()
	{
		return -1;
	}

	@Override
	public String getJsonString()
	{
		return m_data;
	}

	@Override
	public void setDownloadingInformer(
			com.caltefen.photoeditor_core.collage.ICollageDescription.IDownloadingInformer downloadingInformer)
	{
	}

	@Override
	public void setDownloadingInformer(Handler downloadingHandler)
	{
	}
}
