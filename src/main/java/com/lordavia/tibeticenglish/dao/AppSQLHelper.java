/*
 * Opens the app's SQLite file and, only when the file is first created, runs the four DAOs' CREATE
 * statements in a fixed order.
 */
package com.lordavia.tibeticenglish.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: creates the CARD, CARD_GROUP, PHRASE and TASKS tables from the DAOs' CREATE
 * statements.
 */
public class AppSQLHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "tibeticenglish.db";
    /**
     * onUpgrade is empty, so raising this number leaves the existing tables as they are.
     */
    private static final int DB_VERSION = 1;

    public AppSQLHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file is new.
        db.execSQL(CardDao.CREATE_TABLE_CARD);
        db.execSQL(CardGroupDao.CREATE_TABLE_GROUPS);
        db.execSQL(PhraseDao.CREATE_TABLE_PHRASE);
        db.execSQL(TranslateTaskDao.CREATE_TABLE_TASKS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
