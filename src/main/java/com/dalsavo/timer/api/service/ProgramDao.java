/*
 * Stores Program rows in the SQLite table program_t: it creates and upgrades the table, seeds five
 * starter programs, and reads, inserts, updates, reorders and wipes rows. Each async operation
 * runs its SQL in a DbTask on executor. It opens a database from DbHelper in doInBackground,
 * closes it when done, and passes a result with code 0 to the ResultCallback in onPostExecute.
 * insertDefaultPrograms is shared by table creation and deleteAllPrograms, so a wiped table is
 * refilled with the same seeds. Reads return only rows whose state is 0 or 2, sorted by the
 * mainOrder that updateProgramOrder writes.
 */
package com.dalsavo.timer.api.service;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;
import com.dalsavo.timer.api.DbHelper;
import com.dalsavo.timer.api.DbTask;
import com.dalsavo.timer.api.ResultCallback;
import com.dalsavo.timer.entity.Program;

import java.util.ArrayList;

/**
 * The createTable and upgradeTable hooks override DaoBase, and the executor used by every async
 * method is inherited, since nothing here declares it.
 */
public class ProgramDao extends DaoBase {
    @Override
    public void createTable(SQLiteDatabase mDb) {
        // 创建程序表格
        StringBuilder sql = new StringBuilder();
        // Column defaults matter because callers bind only some columns. insertProgram omits
        // isDefault and mainOrder, so a row added there gets isDefault 1 and mainOrder 0. tagId
        // falls back to 10 only when no value is bound.
        sql.append("CREATE table program_t(");
        sql.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("name TEXT,");
        sql.append("type INTEGER DEFAULT '0',");
        sql.append("state INTEGER DEFAULT '0',");
        sql.append("level INTEGER DEFAULT '0',");
        sql.append("completeNum INTEGER DEFAULT '0',");
        sql.append("completeUnitNum INTEGER DEFAULT '0',");
        sql.append("useTime INTEGER DEFAULT '0',");
        sql.append("useTimeWork INTEGER DEFAULT '0',");
        sql.append("useTimeRest INTEGER DEFAULT '0',");
        sql.append("downTime INTEGER DEFAULT '0',");
        sql.append("todoNum INTEGER DEFAULT '0',");
        sql.append("tagId INTEGER DEFAULT '10',");
        sql.append("isDefault INTEGER DEFAULT '1',");
        sql.append("lastUpdateTime INTEGER DEFAULT '0',");
        sql.append("mainOrder INTEGER DEFAULT '0'");
        sql.append(");");
        mDb.execSQL(sql.toString());
        // 插入默认数据
        insertDefaultPrograms(mDb);
    }

    /**
     * Writes five starter rows with levels 0 to 4 and tagIds 8, 9, 10, 6 and 6. Each block builds
     * a fresh Program, so fields it does not set keep whatever Program starts with. mainOrder is
     * never bound, so all five seeds share mainOrder 0 until updateProgramOrder runs. The caller
     * owns the connection; this method neither opens nor closes it.
     */
    private static void insertDefaultPrograms(SQLiteDatabase mDb) {
        Program program = null;
        StringBuilder sql = new StringBuilder();
        String[] bindArgs = null;
        // 工作
        program = new Program();
        // The name comes from a string resource via GApplication.appContext, so seeds are stored
        // in the language active when the table is created or wiped.
        program.setName(GApplication.appContext.getString(R.string.tag_work));
        program.setLastUpdateTime(System.currentTimeMillis());
        program.setType(Program.TYPE_POMODORO);
        program.setTagId(8);
        program.setLevel(0);
        // Every seed binds isDefault as "0": only a program of the user's own (1) is uploaded
        // and kept in a sync.
        bindArgs = new String[]{
                program.getName(),
                "" + program.getType(), "" + program.getState(),
                "" + program.getLevel(), "" + program.getCompleteNum(), "" + program.getCompleteUnitNum(),
                "" + program.getUseTime(), "" + program.getUseTimeRest(), "" + program.getUseTimeWork(),
                "" + program.getDownTime(), "" + program.getTodoNum(), "" + program.getTagId(),
                "" + program.getLastUpdateTime(), "0"
        };
        // The builder is reused for all five statements; clearing it keeps each INSERT from being
        // appended to the previous text. On this first block it is already empty.
        sql.delete(0, sql.length());
        sql.append("INSERT INTO program_t(");
        sql.append("name,type,state,level,completeNum,completeUnitNum," +
                "useTime,useTimeRest,useTimeWork,downTime,todoNum," +
                "tagId,lastUpdateTime,isDefault");
        // Fourteen placeholders, matching the fourteen bindArgs above in the same column order.
        sql.append(") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
        mDb.execSQL(sql.toString(), bindArgs);

        // 学习
        program = new Program();
        program.setName(GApplication.appContext.getString(R.string.tag_Learn));
        program.setLastUpdateTime(System.currentTimeMillis());
        program.setType(Program.TYPE_ADD);
        program.setTagId(9);
        program.setLevel(1);
        // Fourteen values in the same column order as the statement below; useTimeRest comes
        // before useTimeWork here, unlike the table definition.
        bindArgs = new String[]{
                program.getName(),
                "" + program.getType(), "" + program.getState(),
                "" + program.getLevel(), "" + program.getCompleteNum(), "" + program.getCompleteUnitNum(),
                "" + program.getUseTime(), "" + program.getUseTimeRest(), "" + program.getUseTimeWork(),
                "" + program.getDownTime(), "" + program.getTodoNum(), "" + program.getTagId(),
                "" + program.getLastUpdateTime(), "0"
        };
        sql.delete(0, sql.length());
        sql.append("INSERT INTO program_t(");
        sql.append("name,type,state,level,completeNum,completeUnitNum," +
                "useTime,useTimeRest,useTimeWork,downTime,todoNum," +
                "tagId,lastUpdateTime,isDefault");
        sql.append(") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
        mDb.execSQL(sql.toString(), bindArgs);

        // 运动
        program = new Program();
        program.setName(GApplication.appContext.getString(R.string.tag_sports));
        program.setLastUpdateTime(System.currentTimeMillis());
        program.setType(Program.TYPE_BYO);
        program.setTagId(10);
        program.setLevel(2);
        // Written as hours * 3600 + minutes * 60, so 0 hours and 120 minutes gives 0 + 7200 =
        // 7200. This is the only seed with a non-default downTime.
        program.setDownTime(0 * 3600 + 120 * 60);
        bindArgs = new String[]{
                program.getName(),
                "" + program.getType(), "" + program.getState(),
                "" + program.getLevel(), "" + program.getCompleteNum(), "" + program.getCompleteUnitNum(),
                "" + program.getUseTime(), "" + program.getUseTimeRest(), "" + program.getUseTimeWork(),
                "" + program.getDownTime(), "" + program.getTodoNum(), "" + program.getTagId(),
                "" + program.getLastUpdateTime(), "0"
        };
        sql.delete(0, sql.length());
        sql.append("INSERT INTO program_t(");
        sql.append("name,type,state,level,completeNum,completeUnitNum," +
                "useTime,useTimeRest,useTimeWork,downTime,todoNum," +
                "tagId,lastUpdateTime,isDefault");
        sql.append(") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
        mDb.execSQL(sql.toString(), bindArgs);

        // 操作说明
        program = new Program();
        // The name is a usage-hint string, so this row and the next show instructions in the
        // program list. Both use tagId 6 and TYPE_POMODORO and differ only in name and level.
        program.setName(GApplication.appContext.getString(R.string.swipelefttodelete));
        program.setLastUpdateTime(System.currentTimeMillis());
        program.setType(Program.TYPE_POMODORO);
        program.setTagId(6);
        program.setLevel(3);
        bindArgs = new String[]{
                program.getName(),
                "" + program.getType(), "" + program.getState(),
                "" + program.getLevel(), "" + program.getCompleteNum(), "" + program.getCompleteUnitNum(),
                "" + program.getUseTime(), "" + program.getUseTimeRest(), "" + program.getUseTimeWork(),
                "" + program.getDownTime(), "" + program.getTodoNum(), "" + program.getTagId(),
                "" + program.getLastUpdateTime(), "0"
        };
        sql.delete(0, sql.length());
        sql.append("INSERT INTO program_t(");
        sql.append("name,type,state,level,completeNum,completeUnitNum," +
                "useTime,useTimeRest,useTimeWork,downTime,todoNum," +
                "tagId,lastUpdateTime,isDefault");
        sql.append(") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
        mDb.execSQL(sql.toString(), bindArgs);

        // 操作说明
        program = new Program();
        program.setName(GApplication.appContext.getString(R.string.longpresstosortbydrag));
        program.setLastUpdateTime(System.currentTimeMillis());
        program.setType(Program.TYPE_POMODORO);
        program.setTagId(6);
        program.setLevel(4);
        bindArgs = new String[]{
                program.getName(),
                "" + program.getType(), "" + program.getState(),
                "" + program.getLevel(), "" + program.getCompleteNum(), "" + program.getCompleteUnitNum(),
                "" + program.getUseTime(), "" + program.getUseTimeRest(), "" + program.getUseTimeWork(),
                "" + program.getDownTime(), "" + program.getTodoNum(), "" + program.getTagId(),
                "" + program.getLastUpdateTime(), "0"
        };
        sql.delete(0, sql.length());
        sql.append("INSERT INTO program_t(");
        sql.append("name,type,state,level,completeNum,completeUnitNum," +
                "useTime,useTimeRest,useTimeWork,downTime,todoNum," +
                "tagId,lastUpdateTime,isDefault");
        sql.append(") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
        mDb.execSQL(sql.toString(), bindArgs);
    }

    /**
     * Only the step to version 10 is handled. A database older than 10 gains the isDefault column,
     * and every existing row is then set to 1, the value a row added through insertProgram also
     * gets. Upgrades from 10 or later leave this table untouched.
     */
    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 数据库版本更新
        if (oldVersion < 10) {
            // 新增isDefault列
            db.execSQL("ALTER TABLE program_t ADD COLUMN isDefault INTEGER DEFAULT '1';");
            // 将所有程序的isDefault设为1
            db.execSQL("UPDATE program_t SET isDefault=1 WHERE 1=1;");
        }
    }

    /**
     * 加载所有的程序列表
     *
     * @param cb      加载数据完毕的回调
     */
    public void loadPrograms(final ResultCallback<ArrayList<Program>> cb) {
        // 异步加载数据
        new DbTask() {
            @Override
            protected Object doInBackground(Object... params) {
                // callback is the DbTask field read later in onPostExecute. It is taken from
                // params[0], so the cb passed to executeOnExecutor must be the first argument.
                callback = (ResultCallback<ArrayList<Program>>) params[0];
                // 开启数据库链接
                SQLiteDatabase mDb = DbHelper.getInstance().getDatabase();

                // 查询程序列表
                ArrayList<Program> programs = queryPrograms(mDb);

                // 关闭数据库链接
                mDb.close();

                // The list goes back as a plain Object and reaches cb unchanged in onPostExecute.
                return programs;
            }

            @Override
            protected void onPostExecute(Object result) {
                // A null cb is allowed; the query still runs and its result is simply dropped.
                if (callback != null) {
                    callback.onResult(0, result);
                }
            }
        }.executeOnExecutor(executor, cb);
    }
    /**
     * 查询程序列表
     *
     * @param mDb 数据库连接实例
     * @return 程序数据
     */
    public static ArrayList<Program> queryPrograms(SQLiteDatabase mDb) {
        ArrayList<Program> programs = new ArrayList<Program>();

        StringBuilder sql = new StringBuilder();
        // Rows in any state other than 0 or 2 are left out of every list this returns.
        sql.append("SELECT * FROM program_t WHERE state=0 OR state=2 ORDER BY mainOrder ASC;");
        // An empty argument array is passed because the statement has no placeholders.
        Cursor cursor = mDb.rawQuery(sql.toString(), new String[0]);
        Program program = null;
        // An empty table yields an empty list, never null. Each row becomes a new Program, so no
        // object is shared between entries.
        while (cursor.moveToNext()) {
            program = new Program();
            // Columns are looked up by name, so the column order of SELECT * does not matter.
            // mainOrder is used only for sorting and is not copied into the Program.
            program.setId(cursor.getLong(cursor.getColumnIndex("id")));
            program.setName(cursor.getString(cursor.getColumnIndex("name")));
            program.setType(cursor.getInt(cursor.getColumnIndex("type")));
            program.setState(cursor.getInt(cursor.getColumnIndex("state")));
            program.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
            program.setCompleteNum(cursor.getInt(cursor.getColumnIndex("completeNum")));
            program.setCompleteUnitNum(cursor.getInt(cursor.getColumnIndex("completeUnitNum")));
            program.setUseTime(cursor.getLong(cursor.getColumnIndex("useTime")));
            program.setUseTimeRest(cursor.getLong(cursor.getColumnIndex("useTimeRest")));
            program.setUseTimeWork(cursor.getLong(cursor.getColumnIndex("useTimeWork")));
            program.setDownTime(cursor.getLong(cursor.getColumnIndex("downTime")));
            program.setTodoNum(cursor.getInt(cursor.getColumnIndex("todoNum")));
            program.setIsDefault(cursor.getInt(cursor.getColumnIndex("isDefault")));

            program.setTagId(cursor.getLong(cursor.getColumnIndex("tagId")));
            program.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("lastUpdateTime")));
            programs.add(program);
        }
        // Only the cursor is closed here; the connection belongs to the caller, as loadPrograms
        // shows by closing it afterwards.
        cursor.close();

        return programs;
    }

    /**
     * Binds 13 columns and leaves isDefault and mainOrder to the table defaults of 1 and 0. It
     * then reads back the new row id and broadcasts it with the program.
     */
    public void insertProgram(final Program program, final ResultCallback<Integer> cb) {
        // 异步写入数据
        new DbTask() {
            @Override
            protected Object doInBackground(Object... params) {
                // params[0] is the same object the caller passed, so the setId below changes the
                // caller's Program too.
                Program program = (Program) params[0];
                callback = (ResultCallback<Integer>) params[1];
                // 开启数据库链接
                SQLiteDatabase mDb = DbHelper.getInstance().getDatabase();
                StringBuilder sql = new StringBuilder();
                // 插入数据
                sql.append("INSERT INTO program_t(");
                sql.append("name,type,state,level,completeNum,completeUnitNum," +
                        "useTime,useTimeRest,useTimeWork,downTime,todoNum," +
                        "tagId,lastUpdateTime");
                // Thirteen placeholders, in the same order as the bindArgs that follow.
                sql.append(") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?);");
                String[] bindArgs = {
                        program.getName(),
                        "" + program.getType(), "" + program.getState(),
                        "" + program.getLevel(), "" + program.getCompleteNum(), "" + program.getCompleteUnitNum(),
                        "" + program.getUseTime(), "" + program.getUseTimeRest(), "" + program.getUseTimeWork(),
                        "" + program.getDownTime(), "" + program.getTodoNum(), "" + program.getTagId(),
                        "" + program.getLastUpdateTime()
                };
                mDb.execSQL(sql.toString(), bindArgs);
                sql.delete(0, sql.length());
                // last_insert_rowid() is tracked per connection, so it must run on the mDb that
                // did the INSERT to return that row's id.
                sql.append("SELECT last_insert_rowid();");
                Cursor cursor = mDb.rawQuery(sql.toString(), new String[0]);
                // If no row comes back, no broadcast is sent and the program keeps its old id.
                if (cursor.moveToNext()) {
                    long pid = cursor.getLong(0);

                    // 通知刷新程序列表
                    Intent intent = new Intent("com.dalsavo.timer.reciever.RefreshProgramReceiver");
                    // The old id is stored under "016" before setId replaces it with pid.
                    // Reversing the two lines would send the new id under both keys. "003" then
                    // carries the program with its new id.
                    intent.putExtra("016", program.getId());
                    program.setId(pid);
                    intent.putExtra("003", program);
                    LocalBroadcastManager.getInstance(GApplication.appContext).sendBroadcast(intent);
                }
                cursor.close();
                // 关闭数据库链接
                mDb.close();

                // The callback always gets 0, whether or not the broadcast was sent.
                return 0;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (callback != null) {
                    callback.onResult(0, result);
                }
            }
        }.executeOnExecutor(executor, program, cb);
    }

    /**
     * Overwrites every column except id and mainOrder on the row whose id matches. isDefault is
     * always bound to 1, so a seed row becomes 1 once it is edited. If no row has that id, nothing
     * changes.
     */
    public void updateProgram(Program program, final ResultCallback<Integer> cb) {
        // 异步更新数据
        new DbTask() {
            @Override
            protected Object doInBackground(Object... params) {
                Program program = (Program) params[0];
                callback = (ResultCallback<Integer>) params[1];
                // 开启数据库链接
                SQLiteDatabase mDb = DbHelper.getInstance().getDatabase();
                // 更新数据
                StringBuilder sql = new StringBuilder();
                // The time is stamped on the caller's Program before the values are bound, so the
                // object and the stored row hold the same lastUpdateTime.
                program.setLastUpdateTime(System.currentTimeMillis());
                sql.append("UPDATE program_t SET ");
                sql.append("name=?,type=?,state=?,level=?,completeNum=?," +
                        "completeUnitNum=?,useTime=?,useTimeRest=?,useTimeWork=?,downTime=?," +
                        "todoNum=?,tagId=?,lastUpdateTime=?,isDefault=? WHERE id=?");
                // Fifteen values: fourteen SET values in statement order, then the id for the
                // WHERE clause.
                String[] bindArgs = {
                        program.getName(),
                        "" + program.getType(), "" + program.getState(),
                        "" + program.getLevel(), "" + program.getCompleteNum(), "" + program.getCompleteUnitNum(),
                        "" + program.getUseTime(), "" + program.getUseTimeRest(), "" + program.getUseTimeWork(),
                        "" + program.getDownTime(), "" + program.getTodoNum(), "" + program.getTagId(),
                        "" + program.getLastUpdateTime(), "" + 1, "" + program.getId()
                };
                mDb.execSQL(sql.toString(), bindArgs);

                // 关闭数据库链接
                mDb.close();

                return 0;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (callback != null) {
                    callback.onResult(0, result);
                }
            }
        }.executeOnExecutor(executor, program, cb);
    }

    /**
     * Makes mainOrder the list index of each program, so queryPrograms later returns them in this
     * order. For example, [A (id 7), B (id 3)] sets id 7 to 0 and id 3 to 1. Rows missing from the
     * list keep their old mainOrder.
     */
    public void updateProgramOrder(ArrayList<Program> programs, final ResultCallback<Integer> cb) {
        // 异步更新数据
        new DbTask() {
            @Override
            protected Object doInBackground(Object... params) {
                ArrayList<Program> programs = (ArrayList<Program>) params[0];
                callback = (ResultCallback<Integer>) params[1];
                // 开启数据库链接
                SQLiteDatabase mDb = DbHelper.getInstance().getDatabase();
                // 更新数据
                StringBuilder sql = new StringBuilder();
                // One parameterised statement is built once and executed for each program with
                // different bindings.
                sql.append("UPDATE program_t SET ");
                sql.append("mainOrder=? WHERE id=?;");
                // Each UPDATE runs on its own, and an empty list runs none.
                for (int i = 0; i < programs.size(); i++) {
                    String[] bindArgs = {
                            i + "", programs.get(i).getId() + ""
                    };
                    mDb.execSQL(sql.toString(), bindArgs);
                }

                // 关闭数据库链接
                mDb.close();

                return 0;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (callback != null) {
                    callback.onResult(0, result);
                }
            }
        }.executeOnExecutor(executor, programs, cb);
    }

    /**
     * Removes every program and reseeds the five defaults on the same connection before closing
     * it, so the table is never left empty when the callback fires.
     */
    public void deleteAllPrograms(final ResultCallback<Object> cb) {
        new DbTask() {
            @Override
            protected Object doInBackground(Object... params) {
                callback = (ResultCallback<Object>) params[0];
                // 开启数据库链接
                SQLiteDatabase mDb = DbHelper.getInstance().getDatabase();
                StringBuilder sql = new StringBuilder();
                // 0=0 is true for every row, so the whole table is cleared. Because the id column
                // is AUTOINCREMENT, the reseeded rows get new ids and do not reuse old ones.
                sql.append("DELETE FROM program_t WHERE 0=0 ;");
                mDb.execSQL(sql.toString());
                // 插入默认数据
                insertDefaultPrograms(mDb);
                // 关闭数据库链接
                mDb.close();
                // cb receives null as its result, with code 0.
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (callback != null) {
                    callback.onResult(0, result);
                }
            }
        }.executeOnExecutor(executor, cb);
    }

}
