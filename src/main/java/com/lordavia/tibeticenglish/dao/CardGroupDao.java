/*
 * Manages the CARD_GROUP table of id and name rows, mapping them to CardGroup objects through the
 * helper held by BaseDao. initFavoriteGroup ensures a row with the fixed id FAVORITE_ID exists,
 * inserting it with an explicit key. Other groups are inserted without an id and get one assigned
 * by SQLite, which is read back and stored on the group. Rename, delete and single lookup all
 * match on the group id.
 */
package com.lordavia.tibeticenglish.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordavia.tibeticenglish.domain.CardGroup;

import java.util.ArrayList;
import java.util.List;

public class CardGroupDao extends BaseDao {
    /**
     * ID is INTEGER PRIMARY KEY, so it aliases the rowid and inserts without an ID get the next
     * free key.
     */
    static final String CREATE_TABLE_GROUPS = "CREATE TABLE " + Tables.CARD_GROUP + "("
            + Columns.ID + " INTEGER PRIMARY KEY,"
            + Columns.NAME + " TEXT)";

    private static final String FAVORITE_NAME = "FAVORITE";

    public CardGroupDao(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * The check matches on ID only, so any row holding FAVORITE_ID counts as the favorite group
     * whatever its name. Calling this repeatedly is harmless, since the insert runs only when that
     * id is absent.
     */
    public void initFavoriteGroup() {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        Cursor c = db.query(Tables.CARD_GROUP, new String[]{Columns.NAME},
                "ID=" + Integer.toString(FAVORITE_ID), null, null, null, null);
        boolean hasFavoriteGroup = c.moveToNext();

        c.close();

        if (!hasFavoriteGroup) {
            ContentValues values = new ContentValues();
            values.put(Columns.ID, FAVORITE_ID);
            values.put(Columns.NAME, FAVORITE_NAME);

            db.insert(Tables.CARD_GROUP, null, values);
        }
    }

    /**
     * The favorite row is included. Order is not specified and an empty table gives an empty list.
     */
    public List<CardGroup> getAllGroups() {
        List<CardGroup> groups = new ArrayList<CardGroup>();

        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        String cols[] = new String[]{Columns.ID, Columns.NAME};

        Cursor c = db.query(Tables.CARD_GROUP, cols, null, null, null, null, null);

        while (c.moveToNext()) {
            String name = c.getString(c.getColumnIndex(Columns.NAME));
            int id = c.getInt(c.getColumnIndex(Columns.ID));
            CardGroup group = new CardGroup();
            group.setId(id);
            group.setName(name);
            groups.add(group);
        }

        c.close();

        return groups;
    }

    /**
     * Works like CardDao.insertCard: the group is changed in place, receiving the assigned key, or
     * 0 when the rowid query yields no row.
     */
    public int insertCardGroup(CardGroup group) {
        int id = 0;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(Columns.NAME, group.getName());

        db.insert(Tables.CARD_GROUP, null, values);

        Cursor c = db.rawQuery("select last_insert_rowid() from " + Tables.CARD_GROUP, null);

        if (c.moveToNext()) {
            id = c.getInt(0);
        }

        group.setId(id);

        c.close();

        return id;
    }

    /**
     * Only NAME is written; returns the number of rows changed, 0 when the id is not stored.
     */
    public int updateCardGroupName(CardGroup group) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(Columns.NAME, group.getName());

        return db.update(Tables.CARD_GROUP, values, Columns.ID + "=" + Integer.toString(group.getId()), null);
    }

    /**
     * Removes only the CARD_GROUP row. CARD rows whose GROUP_ID pointed at it are left unchanged.
     */
    public int deleteCardGroup(CardGroup group) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        return db.delete(Tables.CARD_GROUP, Columns.ID + "=" + Integer.toString(group.getId()), null);
    }

    public CardGroup getCardGroup(int groupId) {
        CardGroup group = null;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        String[] cols = new String[]{Columns.NAME};

        Cursor c = db.query(Tables.CARD_GROUP, cols, Columns.ID + "=" + Integer.toString(groupId), null, null, null, null);

        if (c.moveToNext()) {
            group = new CardGroup();
            group.setId(groupId);
            // Index 0 is NAME because it is the only selected column.
            group.setName(c.getString(0));
        }

        c.close();

        return group;
    }

    interface Tables {
        String CARD_GROUP = "CARD_GROUP";
    }

    interface Columns {
        String ID = "ID";
        String NAME = "NAME";
    }

    /**
     * Fixed key of the group created by initFavoriteGroup. It is public so other code can refer to
     * that group directly.
     */
    public static final int FAVORITE_ID = 1;
}
