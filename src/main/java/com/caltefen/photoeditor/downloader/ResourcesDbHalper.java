/*
 * An SQLite helper for resources.db, which holds a frames table and a collages table, each with an
 * integer primary key id and an integer flag column defaulting to 0. The schema is at version 2,
 * and onUpgrade brings version-1 databases up to date by adding the collages table.
 */
package com.caltefen.photoeditor.downloader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ResourcesDbHalper extends SQLiteOpenHelper
{

	public ResourcesDbHalper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public ResourcesDbHalper(Context context, String name,
							 SQLiteDatabase.CursorFactory cursorFactory, int version)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// A fresh install creates both tables directly at version 2, so onUpgrade never runs for
		// it.
		db.execSQL(SQL_CREATE_FRAMES_TABLE);
		db.execSQL(SQL_CREATE_COLLAGES_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		/*
		 * Database structure
		 * Version 2 added collages table
		 */

		if (oldVersion == 1)
		{
			// Create table for collages
			db.execSQL(SQL_CREATE_COLLAGES_TABLE);
			// Only version 1 needs a change; any other old version is left as it is.
			return;
		}
	}

	//
	// Frames
	//


	public static final String FRAMES_TABLE_NAME = "frames";
	public static final String FRAMES_COLUMN_NAME_ID = "id";
	public static final String FRAMES_COLUMN_NAME_SCALABLE_FLAG = "isscalable";

	//
	// Collages
	//

	public static final String COLLAGES_TABLE_NAME = "collages";
	public static final String COLLAGES_COLUMN_NAME_ID = "id";
	public static final String COLLAGES_TYPE_FLAG = "type";

	//
	// Create tables
	//

	private static final String SQL_CREATE_FRAMES_TABLE =
			"create table " + FRAMES_TABLE_NAME + " ( " +
					FRAMES_COLUMN_NAME_ID +        " integer primary key," +
					FRAMES_COLUMN_NAME_SCALABLE_FLAG + " integer default 0);";

	private static final String SQL_CREATE_COLLAGES_TABLE =
			"create table " + COLLAGES_TABLE_NAME + " ( " +
					COLLAGES_COLUMN_NAME_ID +       " integer primary key," +
					COLLAGES_TYPE_FLAG + " integer default 0);";

	// Drop table if it exist
	private static final String SQL_DELETE_FRAMES_TABLE =
			"DROP TABLE IF EXISTS " + FRAMES_TABLE_NAME;

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade the next time an older database is
	 * opened.
	 */
	public static final int		DATABASE_VERSION = 2;
	public static final String	DATABASE_NAME    = "resources.db";

}
