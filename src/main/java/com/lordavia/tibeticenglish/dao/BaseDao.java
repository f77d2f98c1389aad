/*
 * Base for DAOs: it keeps the shared SQLiteOpenHelper passed to its constructor, from which
 * subclasses open their databases.
 */
package com.lordavia.tibeticenglish.dao;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the DAOs: holds the database helper they all open their connections from.
 * TibeticEnglishAService.createDao builds each subclass through its (SQLiteOpenHelper) constructor.
 */
public abstract class BaseDao {
    protected SQLiteOpenHelper mDBHelper;

    public BaseDao(SQLiteOpenHelper dbHelper) {
        mDBHelper = dbHelper;
    }
}
