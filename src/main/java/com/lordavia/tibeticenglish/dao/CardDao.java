/*
 * Stores flashcards as rows of the CARD table and turns each row back into a Card, using the
 * SQLiteOpenHelper passed to BaseDao. insertCard writes every field except ID, lets SQLite assign
 * the key, then reads it back with last_insert_rowid and stores it on the given card. The lookups
 * by id, history id and group id each build a fresh Card from the first or every matching row.
 * removeCardByHistoryId reads the card before deleting it so the caller still gets its data. Every
 * method opens its own database handle and closes its cursor before returning.
 */
package com.lordavia.tibeticenglish.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordavia.tibeticenglish.domain.Card;

import java.util.ArrayList;
import java.util.List;

public class CardDao extends BaseDao {
    /**
     * ID is declared INTEGER PRIMARY KEY, so it is the table's rowid and last_insert_rowid in
     * insertCard yields the new card's ID. Nothing makes HISTORY_ID unique, so several rows may
     * share one; the history-id lookups below use only the first row the cursor returns.
     */
    static final String CREATE_TABLE_CARD = "CREATE TABLE " + Tables.CARD + "("
            + Columns.ID + " INTEGER PRIMARY KEY,"
            + Columns.SRC_LANG + " INTEGER,"
            + Columns.SRC_TXT + " TEXT,"
            + Columns.DST_LANG + " INTEGER,"
            + Columns.DST_TXT + " TEXT,"
            + Columns.GROUP_ID + " INTEGER,"
            + Columns.HISTORY_ID + " INTEGER)";

    public CardDao(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * The schema string and every query build their SQL from these names, so a rename here changes
     * both together.
     */
    interface Tables {
        String CARD = "CARD";
    }

    interface Columns {
        String ID = "ID";
        String SRC_LANG = "SRC_LANG";
        String SRC_TXT = "SRC_TXT";
        String DST_LANG = "DST_LANG";
        String DST_TXT = "DST_TXT";
        String GROUP_ID = "GROUP_ID";
        String HISTORY_ID = "HISTORY_ID";
    }

    /**
     * The card is changed in place: its id is overwritten with the new key, or with 0 when the key
     * query returns no row.
     */
    public int insertCard(Card card) {
        int id = 0;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        ContentValues value = new ContentValues();
        value.put(Columns.SRC_LANG, card.getSrcLang());
        value.put(Columns.SRC_TXT, card.getSrcTxt());
        value.put(Columns.DST_LANG, card.getDstLang());
        value.put(Columns.DST_TXT, card.getDstTxt());
        value.put(Columns.GROUP_ID, card.getGroupId());
        value.put(Columns.HISTORY_ID, card.getHistoryId());

        // The result of insert is not checked; the key is taken from the rowid query that follows.
        db.insert(Tables.CARD, null, value);

        // last_insert_rowid is per connection, so it reports the row inserted just above on this
        // handle. Selecting it FROM CARD gives one identical row per table row; only the first is
        // read, and it is read as an int.
        Cursor c = db.rawQuery("select last_insert_rowid() from " + Tables.CARD, null);

        if (c.moveToNext()) {
            id = c.getInt(0);
        }

        card.setId(id);

        c.close();

        return id;
    }

    /**
     * Returns the first card with this history id as it was before removal, or null when none
     * exists; the delete runs either way. The read must come first, because once the rows are gone
     * there is nothing left to copy into the Card.
     */
    public Card removeCardByHistoryId(int historyId) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        // HISTORY_ID is not selected because it is already known and is set from the argument
        // below.
        String[] cols = new String[]{Columns.ID, Columns.SRC_LANG, Columns.SRC_TXT
                , Columns.DST_LANG, Columns.DST_TXT, Columns.GROUP_ID};
        Cursor c = db.query(Tables.CARD, cols,
                Columns.HISTORY_ID + "= " + Integer.toString(historyId), null, null, null, null);

        Card card = null;

        if (c.moveToNext()) {
            card = new Card();
            card.setId(c.getInt(c.getColumnIndex(Columns.ID)));
            card.setSrcLang(c.getInt(c.getColumnIndex(Columns.SRC_LANG)));
            card.setSrcTxt(c.getString(c.getColumnIndex(Columns.SRC_TXT)));
            card.setDstLang(c.getInt(c.getColumnIndex(Columns.DST_LANG)));
            card.setDstTxt(c.getString(c.getColumnIndex(Columns.DST_TXT)));
            card.setGroupId(c.getInt(c.getColumnIndex(Columns.GROUP_ID)));
            card.setHistoryId(historyId);
        }

        c.close();

        // Deletes every row with this history id, not only the one copied into the returned card.
        db.delete(Tables.CARD, Columns.HISTORY_ID + "= " + Integer.toString(historyId), null);

        return card;
    }

    /**
     * A positive limit becomes the SQL LIMIT (limit 5 is passed as "5"); zero or a negative value
     * returns every card in the group. No ORDER BY is given, so row order is whatever SQLite
     * returns. An empty list means the group has no cards.
     */
    public List<Card> getCardsByGroupId(int groupId, int limit) {
        List<Card> cards = new ArrayList<Card>();

        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        String[] cols = new String[]{Columns.ID, Columns.SRC_LANG, Columns.SRC_TXT
                , Columns.DST_LANG, Columns.DST_TXT, Columns.HISTORY_ID};

        Cursor c;

        if (limit > 0) {
            c = db.query(Tables.CARD, cols, Columns.GROUP_ID + "=" + Integer.toString(groupId), null, null, null, null,
                    Integer.toString(limit));
        } else {
            c = db.query(Tables.CARD, cols, Columns.GROUP_ID + "=" + Integer.toString(groupId), null, null, null, null);
        }


        while (c.moveToNext()) {
            Card card = new Card();
            card.setId(c.getInt(c.getColumnIndex(Columns.ID)));
            card.setSrcLang(c.getInt(c.getColumnIndex(Columns.SRC_LANG)));
            card.setSrcTxt(c.getString(c.getColumnIndex(Columns.SRC_TXT)));
            card.setDstLang(c.getInt(c.getColumnIndex(Columns.DST_LANG)));
            card.setDstTxt(c.getString(c.getColumnIndex(Columns.DST_TXT)));
            // GROUP_ID is not selected; every row matched the filter, so the argument is reused.
            card.setGroupId(groupId);
            card.setHistoryId(c.getInt(c.getColumnIndex(Columns.HISTORY_ID)));
            cards.add(card);
        }

        c.close();

        return cards;
    }

    /**
     * Matches on the card's ID alone and returns how many rows were removed, 0 if the id is not
     * stored.
     */
    public int deleteCard(Card card) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        return db.delete(Tables.CARD, Columns.ID + "=" + card.getId(), null);
    }

    /**
     * Both filters must match; returns the first such card, or null when there is none.
     */
    public Card findCardWithHistoryGroupId(int historyId, int groupId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        String[] cols = new String[]{Columns.ID, Columns.SRC_LANG, Columns.SRC_TXT
                , Columns.DST_LANG, Columns.DST_TXT, Columns.HISTORY_ID};
        Cursor c = db.query(Tables.CARD, cols, Columns.GROUP_ID + "=" + Integer.toString(groupId)
                + " and " + Columns.HISTORY_ID + "=" + Integer.toString(historyId), null, null, null, null);

        Card card = null;

        if (c.moveToNext()) {
            card = new Card();
            card.setId(c.getInt(c.getColumnIndex(Columns.ID)));
            card.setSrcLang(c.getInt(c.getColumnIndex(Columns.SRC_LANG)));
            card.setSrcTxt(c.getString(c.getColumnIndex(Columns.SRC_TXT)));
            card.setDstLang(c.getInt(c.getColumnIndex(Columns.DST_LANG)));
            card.setDstTxt(c.getString(c.getColumnIndex(Columns.DST_TXT)));
            card.setGroupId(groupId);
            card.setHistoryId(c.getInt(c.getColumnIndex(Columns.HISTORY_ID)));
        }

        c.close();

        return card;
    }

    /**
     * Same lookup as removeCardByHistoryId without the delete, and it reads GROUP_ID from the row
     * as well.
     */
    public Card findCardWithHistoryId(int historyId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        Card card = null;

        String[] cols = new String[]{Columns.ID, Columns.SRC_LANG, Columns.SRC_TXT,
                Columns.DST_LANG, Columns.DST_TXT, Columns.HISTORY_ID, Columns.GROUP_ID};

        Cursor c = db.query(Tables.CARD, cols, Columns.HISTORY_ID + "=" + Integer.toString(historyId), null, null, null, null);

        if (c.moveToNext()) {
            card = new Card();
            card.setId(c.getInt(c.getColumnIndex(Columns.ID)));
            card.setSrcLang(c.getInt(c.getColumnIndex(Columns.SRC_LANG)));
            card.setSrcTxt(c.getString(c.getColumnIndex(Columns.SRC_TXT)));
            card.setDstLang(c.getInt(c.getColumnIndex(Columns.DST_LANG)));
            card.setDstTxt(c.getString(c.getColumnIndex(Columns.DST_TXT)));
            card.setGroupId(c.getInt(c.getColumnIndex(Columns.GROUP_ID)));
            card.setHistoryId(c.getInt(c.getColumnIndex(Columns.HISTORY_ID)));
        }

        c.close();

        return card;
    }

    /**
     * Returns null when no row has this id. ID is left out of the column list and copied from the
     * argument.
     */
    public Card getCard(int id) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        Card card = null;

        String[] cols = new String[]{Columns.SRC_LANG, Columns.SRC_TXT,
                Columns.DST_LANG, Columns.DST_TXT, Columns.HISTORY_ID, Columns.GROUP_ID};


        Cursor c = db.query(Tables.CARD, cols, Columns.ID + "=" + Integer.toString(id), null, null, null, null);

        if (c.moveToNext()) {
            card = new Card();
            card.setId(id);
            card.setSrcLang(c.getInt(c.getColumnIndex(Columns.SRC_LANG)));
            card.setSrcTxt(c.getString(c.getColumnIndex(Columns.SRC_TXT)));
            card.setDstLang(c.getInt(c.getColumnIndex(Columns.DST_LANG)));
            card.setDstTxt(c.getString(c.getColumnIndex(Columns.DST_TXT)));
            card.setGroupId(c.getInt(c.getColumnIndex(Columns.GROUP_ID)));
            card.setHistoryId(c.getInt(c.getColumnIndex(Columns.HISTORY_ID)));
        }

        c.close();

        return card;
    }

    /**
     * Only GROUP_ID is written; the other fields of the card are ignored. The return value counts
     * the rows changed, so 0 means no card had that id.
     */
    public int updateCardGroup(Card card) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(Columns.GROUP_ID, card.getGroupId());

        return db.update(Tables.CARD, values, Columns.ID + "=" + Integer.toString(card.getId()), null);
    }
}
