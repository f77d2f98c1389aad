/*
 * Stores phrases in one SQLite table and maps its rows to and from Phrase objects. The table
 * definition and every query use the same nested name constants. insertPhrase writes a row and
 * copies the new key back into the phrase. getAllPhrase rebuilds every row into a new list.
 * updateFavoriteState rewrites only the favorite flag of the row whose ID matches the phrase. All
 * three open the database through the inherited helper field.
 */
package com.lordavia.tibeticenglish.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordavia.tibeticenglish.domain.Phrase;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用语专用的DAO
 */
public class PhraseDao extends BaseDao {
    /**
     * 表的定义
     */
    interface Tables {
        String PHRASE = "PHRASE";
    }

    /**
     * 字段的定义
     */
    interface Columns {
        String ID = "ID";                     //常用语ID
        String SRC_TXT = "SRC_TXT";           //源文本
        String SRC_LANG = "SRC_LANG";         //源语言
        String DST_TXT = "DST_TXT";           //目标文本
        String DST_LANG = "DST_LANG";         //目标语言
        String OTHER_TEXT = "OTHER_TEXT";     //第三种语言的源文本
        String OTHER_LANG = "OTHER_LANG";     //第三种语言
        String CATEGORY = "CATEGORY";         //常用语的类别
        String FAVORITE = "FAVORITE";         //是否收藏
    }

    /**
     * 创建TABLE语句
     */
    static final String CREATE_TABLE_PHRASE = "CREATE TABLE " +
            Tables.PHRASE + "(" +
            Columns.ID + " INTEGER PRIMARY KEY," +
            Columns.SRC_TXT + " TEXT," +
            Columns.SRC_LANG + " INTEGER," +
            Columns.DST_TXT + " TEXT," +
            Columns.DST_LANG + " INTEGER," +
            Columns.OTHER_TEXT + " TEXT," +
            Columns.OTHER_LANG + " INTEGER," +
            Columns.CATEGORY + " INTEGER," +
            Columns.FAVORITE + " INTEGER)";

    /**
     * 构造函数
     * @param helper 数据库帮助类
     */
    public PhraseDao(SQLiteOpenHelper helper) {
        super(helper);
    }

    /**
     * 插入一个常用语
     * @param phrase 要插入的常用语
     * @return 返回新增加的ID
     */
    public int insertPhrase(Phrase phrase) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Columns.SRC_LANG, phrase.getmSrcLang());
        values.put(Columns.SRC_TXT, phrase.getmSrcTxt());
        values.put(Columns.DST_LANG, phrase.getmDstLang());
        values.put(Columns.DST_TXT, phrase.getmDstTxt());
        values.put(Columns.OTHER_LANG, phrase.getmOtherLang());
        values.put(Columns.OTHER_TEXT, phrase.getmOtherText());
        values.put(Columns.CATEGORY, phrase.getmCategory());
        // The boolean is stored as an integer, true as 1 and false as 0; getAllPhrase treats only
        // 1 as true, so any other stored value reads back as false.
        values.put(Columns.FAVORITE, phrase.ismIsFavorite() ? 1 : 0);
        db.insert(Tables.PHRASE, null, values);
        // ID is declared INTEGER PRIMARY KEY, so SQLite makes it an alias of rowid, and
        // last_insert_rowid() gives the key of the row just inserted on this connection. The FROM
        // clause makes the query return that same value once for each row in the table, so only
        // the first row is read.
        Cursor c = db.rawQuery("select last_insert_rowid() from " + Tables.PHRASE, null);
        // Stays 0 if the query returns no row, which can happen only when the table is empty.
        int id = 0;
        if (c.moveToNext()) {
            id = c.getInt(0);
        }
        // The ID is set on the caller's phrase object as well as returned, so a caller can keep
        // using the same object afterwards.
        phrase.setmId(id);
        c.close();
        return id;
    }

    /**
     * 返回所有的常用语
     * @return List<Phrase> 常用语集合
     */
    public List<Phrase> getAllPhrase() {
        List<Phrase> phrases = new ArrayList<Phrase>();
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        Cursor c = db.query(Tables.PHRASE, new String[]{
                Columns.ID,
                Columns.SRC_TXT,
                Columns.SRC_LANG,
                Columns.DST_TXT,
                Columns.DST_LANG,
                Columns.OTHER_TEXT,
                Columns.OTHER_LANG,
                Columns.CATEGORY,
                Columns.FAVORITE
                }, null, null, null,
                null, null);
        // Each column is looked up by name on every row, so the order of the projection array does
        // not matter here. An empty table gives an empty list, not null.
        while (c.moveToNext()) {
            Phrase p = new Phrase();
            p.setmId(c.getInt(c.getColumnIndex(Columns.ID)));
            p.setmSrcLang(c.getInt(c.getColumnIndex(Columns.SRC_LANG)));
            p.setmSrcTxt(c.getString(c.getColumnIndex(Columns.SRC_TXT)));
            p.setmDstLang(c.getInt(c.getColumnIndex(Columns.DST_LANG)));
            p.setmDstTxt(c.getString(c.getColumnIndex(Columns.DST_TXT)));
            p.setmOtherLang(c.getInt(c.getColumnIndex(Columns.OTHER_LANG)));
            p.setmOtherText(c.getString(c.getColumnIndex(Columns.OTHER_TEXT)));
            p.setmCategory(c.getInt(c.getColumnIndex(Columns.CATEGORY)));
            p.setmIsFavorite(c.getInt(c.getColumnIndex(Columns.FAVORITE)) == 1);
            phrases.add(p);
        }
        c.close();
        return phrases;
    }

    /**
     * 修改收藏状态
     * @param phrase 要修改的常用语
     * @return 修改成功的记录数
     */
    public int updateFavoriteState(Phrase phrase) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Columns.FAVORITE, phrase.ismIsFavorite() ? 1 : 0);
        // Only FAVORITE is written. The return value is the number of rows changed, which is 0
        // when no row has this phrase's ID.
        return db.update(Tables.PHRASE, values, Columns.ID + "=" + Integer.toString(phrase.getmId()), null);
    }

}
