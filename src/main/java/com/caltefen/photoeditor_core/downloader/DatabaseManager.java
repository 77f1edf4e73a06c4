/*
 * Reference-counted access to one shared SQLite database, whose helper is set once by
 * initializeInstance. Each openDatabase must be matched by one closeDatabase, and only the first
 * open and the last close touch the helper.
 */
package com.caltefen.photoeditor_core.downloader;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

    private AtomicInteger mOpenCounter = new AtomicInteger();

    private static DatabaseManager instance;
    private static SQLiteOpenHelper m_databaseHelper;
    private SQLiteDatabase mDatabase;

    /**
     * Later calls keep the first helper.
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
            m_databaseHelper = helper;
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // The count going from 0 to 1 opens the database; later opens reuse mDatabase.
        if(mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = m_databaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        // The database closes only when the last holder releases it, so with two open tasks the
        // first close leaves it open.
        if(mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            mDatabase.close();
        }
    }
}
