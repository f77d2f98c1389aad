/*
 * Persists translation tasks in one SQLite table, flattening each task's parameters and optional
 * result into a single row and rebuilding both on read. insertTask stores a task and writes the
 * generated key back into it. The update, delete and lookup methods find rows by that ID, so they
 * only reach a task that was inserted or loaded from this table. Reads create a result object only
 * when DST_TXT holds text, matching insertTask, which leaves that column unset for a task without
 * a result.
 */
package com.lordavia.tibeticenglish.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordavia.tibeticenglish.domain.TranslateParams;
import com.lordavia.tibeticenglish.domain.TranslateResult;
import com.lordavia.tibeticenglish.domain.TranslateTask;

import java.util.ArrayList;
import java.util.List;

public class TranslateTaskDao extends BaseDao {

    /**
     * 表的定义
     */
    interface Tables {
        String TASKS = "TASKS";
    }

    /**
     * 字段的定义
     */
    interface Columns {
        String ID = "ID";                     //任务ID
        String CREATE_TIME = "CREATE_TIME";   //任务的创建时间
        String RESULT = "RESULT";             //任务的翻译结果，状态
        String SRC_TXT = "SRC_TXT";           //任务的原文
        String SRC_LANG = "SRC_LANG";         //任务的原文的语言
        String DST_TXT = "DST_TXT";           //任务的译文
        String DST_LANG = "DST_LANG";         //任务的目标语言
        String STEP = "STEP";                 //任务已进行的翻译步骤
        String FAVORITE = "FAVORITE";         //任务是否加入收藏
    }

    /**
     * 创建TABLE语句
     */
    static final String CREATE_TABLE_TASKS = "CREATE TABLE " +
            Tables.TASKS + "(" +
            Columns.ID + " INTEGER PRIMARY KEY," +
            Columns.CREATE_TIME + " DATETIME," +
            Columns.RESULT + " INTEGER," +
            Columns.SRC_TXT + " TEXT," +
            Columns.SRC_LANG + " INTEGER," +
            Columns.DST_TXT + " TEXT," +
            Columns.DST_LANG + " INTEGER," +
            Columns.STEP + " INTEGER," +
            Columns.FAVORITE + " INTEGER)";

    /**
     * 构造函数
     *
     * @param helper 数据库帮助类
     */
    public TranslateTaskDao(SQLiteOpenHelper helper) {
        super(helper);
    }

    /**
     * 添加一个新的任务
     * @param task 要添加的新任务
     * @return 返回新增加的任务的ID
     */
    public int insertTask(TranslateTask task) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        TranslateParams params = task.getParams();
        int dstLang = params.getDstLang();
        int srcLang = params.getSrcLang();
        String srcTxt = params.getSrcText();
        // Null for a task with no translation yet; in that case DST_TXT is left out of the values
        // and stays NULL in the new row.
        TranslateResult result = task.getTranslateResult();
        ContentValues values = new ContentValues();
        // CREATE_TIME is read back with getLong and orders both queries, so its value has to sort
        // correctly as a number.
        values.put(Columns.CREATE_TIME, task.getCreateTime());
        values.put(Columns.RESULT, task.getResult());
        values.put(Columns.SRC_TXT, srcTxt);
        values.put(Columns.SRC_LANG, srcLang);
        values.put(Columns.DST_LANG, dstLang);
        values.put(Columns.STEP, task.getFinishedStep());
        // The flag is stored as 1 or 0; the read methods treat only 1 as favorite.
        values.put(Columns.FAVORITE, task.isFavorite() ? 1 : 0);
        if(result != null) {
            values.put(Columns.DST_TXT, result.getDstText());
        }
        db.insert(Tables.TASKS, null,values);

        // ID is INTEGER PRIMARY KEY, so it aliases rowid, and last_insert_rowid() returns the key
        // just written. The query yields that value once per table row, so reading the first row
        // is enough.
        Cursor c = db.rawQuery("select last_insert_rowid() from " + Tables.TASKS,null);
        // Stays 0 only if the table is empty and the query returns no row.
        int rowId = 0;
        if(c.moveToNext()){
            rowId = c.getInt(0);
        }
        c.close();
        // Sets the key on the caller's task so that later updates and deletes on the same object
        // address this row.
        task.setId(rowId);
        return rowId;
    }

    /**
     * 删除一个任务
     * @param task 要删除的任务
     * @return 删除成功的个数
     */
    public int deleteTranslateTask(TranslateTask task) {
        int id = task.getId();
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // ID is the primary key, so the return value is 1 when the row existed and 0 otherwise.
        return db.delete(Tables.TASKS, Columns.ID + " = " + Integer.toString(id), null);
    }

    /**
     * 更新任务的翻译结果
     * @param task 要更新的任务及结果
     * @return 更新成功的个数
     */
    public int updateTranslateTaskResult(TranslateTask task) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        TranslateResult translateResult = task.getTranslateResult();
        // Without a result nothing is written, so RESULT, DST_TXT and STEP keep their stored
        // values and the method returns 0.
        if(translateResult != null ) {
            int id = task.getId();
            int result = task.getResult();
            String dstTxt = translateResult.getDstText();
            ContentValues values = new ContentValues();
            values.put(Columns.RESULT, result);
            values.put(Columns.DST_TXT, dstTxt);
            // STEP is saved together with the result, so a separate updateTranslateTaskStep call
            // is not needed after this one.
            values.put(Columns.STEP, task.getFinishedStep());
            return db.update(Tables.TASKS, values, Columns.ID + "=" + Integer.toString(id), null);
        }
        return 0;
    }

    /**
     * 更新任务执行的步骤
     * @param task 要更新的任务
     * @return 执行成功的个数
     */
    public int updateTranslateTaskStep(TranslateTask task) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        int step = task.getFinishedStep();
        int id = task.getId();
        ContentValues values = new ContentValues();
        values.put(Columns.STEP, step);
        // Only STEP changes, so RESULT, DST_TXT and FAVORITE keep their stored values. Returns 0
        // when no row has the task's ID.
        return db.update(Tables.TASKS, values,Columns.ID + " = "+ Integer.toString(id),null);
    }

    /**
     * 根据条件查询出一个翻译任务
     * @param taskId 要查询的任务ID
     * @return 返回的翻译任务
     */
    public TranslateTask getTranslateTask(int taskId) {
        TranslateTask task;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // ID is the primary key, so at most one row matches. ID is not fetched because taskId
        // already supplies it.
        Cursor c = db.query(Tables.TASKS,new String[] {
                Columns.CREATE_TIME,
                Columns.RESULT,
                Columns.SRC_TXT,
                Columns.SRC_LANG,
                Columns.DST_TXT,
                Columns.DST_LANG,
                Columns.STEP,
                Columns.FAVORITE
                },
                Columns.ID + " = " + Integer.toString(taskId), null, null,
                null, Columns.CREATE_TIME + " DESC");
        // moveToNext fails only when no row has this ID, and then the method returns null.
        if(c.moveToNext()){
            task = new TranslateTask();
            task.setId(taskId);
            task.setFinishedStep(c.getInt(c.getColumnIndex(Columns.STEP)));
            task.setCreateTime(c.getLong(c.getColumnIndex(Columns.CREATE_TIME)));
            task.setResult(c.getInt(c.getColumnIndex(Columns.RESULT)));

            TranslateParams params = new TranslateParams();
            params.setDstLang(c.getInt(c.getColumnIndex(Columns.DST_LANG)));
            params.setSrcLang(c.getInt(c.getColumnIndex(Columns.SRC_LANG)));
            params.setSrcText(c.getString(c.getColumnIndex(Columns.SRC_TXT)));
            task.setParams(params);

            String dstTxt = c.getString(c.getColumnIndex(Columns.DST_TXT));
            // A NULL DST_TXT means no result was stored, so the task keeps whatever result a new
            // TranslateTask starts with.
            if(dstTxt != null) {
                TranslateResult result = new TranslateResult();
                // DST_LANG and RESULT are read twice: the same columns fill the params and task
                // fields and also the result object. For example, a RESULT of 2 sets both
                // task.getResult() and the result's own result code to 2.
                result.setDstLang(c.getInt(c.getColumnIndex(Columns.DST_LANG)));
                result.setDstText(dstTxt);
                result.setResult(c.getInt(c.getColumnIndex(Columns.RESULT)));
                task.setTranslateResult(result);
            }
            task.setFavorite(c.getInt(c.getColumnIndex(Columns.FAVORITE)) == 1);
        }else{
            task = null;
        }
        c.close();
        return task;
    }

    /**
     * 获取所有的翻译任务
     * @return List<TranslateTask> 所有的翻译任务
     */
    public List<TranslateTask> getAllTasks() {
        List<TranslateTask> tasks = new ArrayList<TranslateTask>();
        TranslateTask task;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor c = db.query(Tables.TASKS,new String[] {
                        Columns.ID,
                        Columns.CREATE_TIME,
                        Columns.RESULT,
                        Columns.SRC_TXT,
                        Columns.SRC_LANG,
                        Columns.DST_TXT,
                        Columns.DST_LANG,
                        Columns.STEP,
                        Columns.FAVORITE
                },
                null, null, null,
                null, Columns.CREATE_TIME + " ASC");
        // Rows arrive oldest first by CREATE_TIME. An empty table gives an empty list, not null.
        while(c.moveToNext()){
            task = new TranslateTask();
            // Unlike getTranslateTask, the ID comes from the row itself, since no single ID is
            // requested.
            task.setId(c.getInt(c.getColumnIndex(Columns.ID)));
            task.setFinishedStep(c.getInt(c.getColumnIndex(Columns.STEP)));
            task.setCreateTime(c.getLong(c.getColumnIndex(Columns.CREATE_TIME)));
            task.setResult(c.getInt(c.getColumnIndex(Columns.RESULT)));

            TranslateParams params = new TranslateParams();
            params.setDstLang(c.getInt(c.getColumnIndex(Columns.DST_LANG)));
            params.setSrcLang(c.getInt(c.getColumnIndex(Columns.SRC_LANG)));
            params.setSrcText(c.getString(c.getColumnIndex(Columns.SRC_TXT)));
            task.setParams(params);

            // This follows the same rule as getTranslateTask: a result object is attached only
            // when translated text was stored.
            String dstTxt = c.getString(c.getColumnIndex(Columns.DST_TXT));
            if(dstTxt != null) {
                TranslateResult result = new TranslateResult();
                result.setDstLang(c.getInt(c.getColumnIndex(Columns.DST_LANG)));
                result.setDstText(dstTxt);
                result.setResult(c.getInt(c.getColumnIndex(Columns.RESULT)));
                task.setTranslateResult(result);
            }
            task.setFavorite(c.getInt(c.getColumnIndex(Columns.FAVORITE)) == 1);

            tasks.add(task);
        }

        c.close();
        return tasks;
    }

    /**
     * 修改收藏状态
     * @param task 要修改的任务
     * @return 执行成功的个数
     */
    public int updateFavoriteState(TranslateTask task) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Columns.FAVORITE, task.isFavorite() ? 1:0);
        // Only FAVORITE changes. Returns the number of rows updated, which is 0 when the task's ID
        // is not in the table.
        return db.update(Tables.TASKS, values, Columns.ID + "=" + Integer.toString(task.getId()), null);
    }
}
