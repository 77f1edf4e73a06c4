/*
 * SQLite helper for resources.db, which holds two integer-keyed tables: frames (id, isscalable)
 * and collages (id, type). In both tables the second column defaults to 0. onCreate makes both
 * tables on a fresh database, and onUpgrade adds the collages table when moving from version 1.
 */
package com.caltefen.photoeditor_core.downloader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ResourcesDbHalper extends SQLiteOpenHelper {
	
	
	// Database Version
	public static final int DATABASE_VERSION = 2;

	// Database Name
	public static final String DATABASE_NAME ="resources.db";
	
	//======================================================================================================
	public static final String FRAMES_TABLE_NAME = "frames";
   public static final String FRAMES_COLUMN_NAME_ID = "id";
	public static final String FRAMES_COLUMN_NAME_SCALABLE_FLAG = "isscalable";
	
	private static final String SQL_CREATE_FRAMES_TABLE =
	    "create table " + FRAMES_TABLE_NAME + " ( " + FRAMES_COLUMN_NAME_ID
         + " integer primary key,"+
 		  FRAMES_COLUMN_NAME_SCALABLE_FLAG+ " integer default 0);";
	private static final String SQL_DELETE_FRAMES_TABLE =
	    "DROP TABLE IF EXISTS " + FRAMES_TABLE_NAME;
	
	//=========================================================================================================
	public static final String COLLAGES_TABLE_NAME = "collages";
   public static final String COLLAGES_COLUMN_NAME_ID = "id";
	public static final String COLLAGES_TYPE_FLAG = "type";
	
	private static final String SQL_CREATE_COLLAGES_TABLE =
	    "create table " + COLLAGES_TABLE_NAME + " ( " + COLLAGES_COLUMN_NAME_ID
         + " integer primary key," + COLLAGES_TYPE_FLAG +
		       " integer default 0);";
	
	public ResourcesDbHalper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * The name, factory and version arguments are ignored, so this behaves exactly like the
	 * one-argument constructor.
	 */
	public ResourcesDbHalper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sdb) {
		sdb.execSQL(SQL_CREATE_FRAMES_TABLE);
		sdb.execSQL(SQL_CREATE_COLLAGES_TABLE);

	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int prevVersion, int nextVersion) {
	    // Only the collages table is created here, and the existing frames table is left
	    // untouched.
	    if( prevVersion==1 )
	    	db.execSQL(SQL_CREATE_COLLAGES_TABLE);
	}
	
	
	
}
