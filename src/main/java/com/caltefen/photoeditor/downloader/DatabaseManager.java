/*
 * Shares one SQLiteDatabase among callers through a reference count. initializeInstance must run
 * before getInstance, and each openDatabase needs a matching closeDatabase.
 */
package com.caltefen.photoeditor.downloader;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

class DatabaseManager {
    private AtomicInteger mOpenCounter = new AtomicInteger();

    private static DatabaseManager instance;
    private static SQLiteOpenHelper m_databaseHelper;
    private SQLiteDatabase mDatabase;

    /**
     * Only the first call stores a helper; any later helper is ignored.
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
        // The count going from 0 to 1 opens the database, and every further open returns that same
        // database.
        if(mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = m_databaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        // Only the close that brings the count back to 0 closes the database, so two opens need
        // two closes.
        if(mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            mDatabase.close();

        }
    }
}
