/*
 * Owns the history_t table: it creates the table, adds columns on upgrade, and runs each read or
 * write as a DbTask on the shared single-thread executor. Because that executor has one thread,
 * tasks run in the order they are submitted and never on the UI thread. Each async method packs
 * its arguments into the execute array and unpacks them by position in doInBackground. It gets the
 * database from DbHelper and hands the result to the callback in onPostExecute with error number
 * 0. Status 0 marks rows that queries and work-time sums count; markCompleted sets 1 and
 * markPending sets it back to 0.
 */
package com.dalsavo.timer.api.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalsavo.timer.api.DbHelper;
import com.dalsavo.timer.api.DbTask;
import com.dalsavo.timer.api.ResultCallback;
import com.dalsavo.timer.entity.History;

import java.util.ArrayList;

public class HistoryDao extends DaoBase {
    public void createTable(SQLiteDatabase db) {
        // Builds the full current layout, so a fresh install needs none of the ALTER steps in
        // upgradeTable.
        String createTable = new StringBuilder().append("CREATE table ")
                .append("history_t(")
                .append("id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("date TEXT,")
                .append("remark TEXT,")
                .append("status INTEGER DEFAULT '0',")
                .append("end_time INTEGER DEFAULT '0',")
                .append("start_time INTEGER DEFAULT '0',")
                .append("work_time INTEGER DEFAULT '0',")
                .append("p_id INTEGER DEFAULT '0',")
                .append("p_name TEXT,")
                .append("p_level INTEGER,")
                .append("t_id INTEGER DEFAULT '0');")
                .toString();
        db.execSQL(createTable);
    }

    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step checks oldVersion on its own, so a jump runs every missing step. Upgrading
        // from 6 adds all three columns, while upgrading from 8 adds only remark.
        if (oldVersion < 7) {
            db.execSQL("ALTER TABLE history_t ADD COLUMN status INTEGER DEFAULT '0';");
        }
        if (oldVersion < 8) {
            db.execSQL("ALTER TABLE history_t ADD COLUMN work_time INTEGER DEFAULT '0';");
        }
        if (oldVersion < 9) {
            // SQLite accepts a column with no declared type, so remark is added without one here.
            db.execSQL("ALTER TABLE history_t ADD COLUMN remark;");
        }
    }

    /**
     * lastId is an exclusive lower bound on the history id. 0 loads every status-0 row.
     */
    public void loadHistories(long lastId, ResultCallback<ArrayList<History>> callback) {
        new DbTask() {
            @Override
            protected ArrayList<History> doInBackground(Object... objects) {
                // The boxed Long from the execute array is unboxed by this cast; the arguments
                // must arrive in the order lastId, callback.
                long lastId = (long) objects[0];
                callback = (ResultCallback<ArrayList<History>>) objects[1];
                SQLiteDatabase db = DbHelper.getInstance().getDatabase();
                ArrayList<History> histories = queryHistories(lastId, db);
                db.close();
                return histories;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (callback != null) {
                    callback.onResult(0, o);
                }
            }
        }.executeOnExecutor(executor, lastId, callback);
    }

    // histories with an id above the given one and status 0, newest first
    public static ArrayList<History> queryHistories(long lastId, SQLiteDatabase db) {
        ArrayList<History> histories = new ArrayList<>();
        // Both parameters bind as text, and SQLite converts them to match the integer columns.
        // With lastId 10, only ids 11 and above come back, highest first.
        Cursor cursor = db.rawQuery("SELECT * FROM history_t WHERE id>? AND status=? ORDER BY id DESC;", new String[]{"" + lastId, "0"});
        while (cursor.moveToNext()) {
            History history = new History();
            // Columns are looked up by name because SELECT * orders them differently in a freshly
            // created table and in one grown by ALTER TABLE, which appends columns.
            history.setId(cursor.getLong(cursor.getColumnIndex("id")));
            history.setDate(cursor.getString(cursor.getColumnIndex("date")));
            history.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
            history.setEnd_time(cursor.getLong(cursor.getColumnIndex("end_time")));
            history.setStart_time(cursor.getLong(cursor.getColumnIndex("start_time")));
            history.setP_id(cursor.getLong(cursor.getColumnIndex("p_id")));
            history.setP_name(cursor.getString(cursor.getColumnIndex("p_name")));
            history.setP_level(cursor.getInt(cursor.getColumnIndex("p_level")));
            history.setT_id(cursor.getLong(cursor.getColumnIndex("t_id")));
            history.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            history.setWork_time(cursor.getInt(cursor.getColumnIndex("work_time")));
            histories.add(history);
        }
        cursor.close();
        return histories;
    }

    public void saveHistory(History history, ResultCallback<History> callback) {
        new DbTask() {
            @Override
            protected History doInBackground(Object... objects) {
                History history = (History) objects[0];
                callback = (ResultCallback<History>) objects[1];
                SQLiteDatabase db = DbHelper.getInstance().getDatabase();
                // The row is always stored with status 0. The callback receives the same History
                // object passed in, with its id not filled from the new row.
                db.execSQL("INSERT INTO history_t(work_time,date,remark,end_time,start_time,p_id,p_name,p_level,t_id,status) VALUES (?,?,?,?,?,?,?,?,?,?);", new String[]{"" + history.getWork_time(), history.getDate(), history.getRemark(), "" + history.getEnd_time(), "" + history.getStart_time(), "" + history.getP_id(), history.getP_name(), "" + history.getP_level(), "" + history.getT_id(), "0"});
                db.close();
                return history;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (callback != null) {
                    callback.onResult(0, o);
                }
            }
        }.executeOnExecutor(executor, history, callback);
    }

    public void updateRemark(String historyId, String remark, ResultCallback<History> callback) {
        new DbTask() {
            @Override
            protected String doInBackground(Object... objects) {
                String id = (String) objects[0];
                String remark = (String) objects[1];
                callback = (ResultCallback<History>) objects[2];
                // A null remark is stored as an empty string instead.
                if (remark == null) {
                    remark = "";
                }
                SQLiteDatabase db = DbHelper.getInstance().getDatabase();
                // The id arrives as a string and is compared against the integer id column through
                // SQLite's type conversion.
                db.execSQL("UPDATE history_t SET remark=? WHERE id=?;", new String[]{remark, id});
                db.close();
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (callback != null) {
                    // No History is read back, so the callback receives null.
                    callback.onResult(0, o);
                }
            }
        }.executeOnExecutor(executor, historyId, remark, callback);
    }

    public void markCompleted(History history, ResultCallback<History> callback) {
        new DbTask() {
            @Override
            protected History doInBackground(Object... objects) {
                History history = (History) objects[0];
                callback = (ResultCallback<History>) objects[1];
                SQLiteDatabase db = DbHelper.getInstance().getDatabase();
                // Status 1 hides the row from queryHistories and sumWorkTime, since both filter on
                // status 0.
                db.execSQL("UPDATE history_t SET status=? WHERE id=?;", new String[]{"1", "" + history.getId()});
                db.close();
                return history;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (callback != null) {
                    callback.onResult(0, o);
                }
            }
        }.executeOnExecutor(executor, history, callback);
    }

    public void markPending(History history, ResultCallback<History> callback) {
        new DbTask() {
            @Override
            protected History doInBackground(Object... objects) {
                History history = (History) objects[0];
                callback = (ResultCallback<History>) objects[1];
                SQLiteDatabase db = DbHelper.getInstance().getDatabase();
                // Setting status back to 0 makes the row visible again to loads and work-time
                // sums.
                db.execSQL("UPDATE history_t SET status=? WHERE id=?;", new String[]{"0", "" + history.getId()});
                db.close();
                return history;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (callback != null) {
                    callback.onResult(0, o);
                }
            }
        }.executeOnExecutor(executor, history, callback);
    }

    public void sumWorkTime(long p_id, ResultCallback<Long> callback) {
        new DbTask() {
            @Override
            protected Long doInBackground(Object... objects) {
                long p_id = (long) objects[0];
                callback = (ResultCallback<Long>) objects[1];
                SQLiteDatabase db = DbHelper.getInstance().getDatabase();
                // An aggregate query always yields one row, so moveToFirst succeeds even when no
                // history matches. For example, two pending rows with work_time 1500 and 300 give
                // 1800.
                Cursor cursor = db.rawQuery("SELECT SUM(work_time) FROM history_t WHERE p_id=? AND status='0';", new String[]{"" + p_id});
                long workTime = 0;
                if (cursor.moveToFirst()) {
                    // workTime stays 0 unless the query's single row carries a value.
                    workTime = cursor.getInt(0);
                }
                cursor.close();
                db.close();
                return workTime;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (callback != null) {
                    callback.onResult(0, o);
                }
            }
        }.executeOnExecutor(executor, p_id, callback);
    }

    /**
     * Clears the whole history table in the background. Nothing assigns the task's callback field
     * here, so the null check in onPostExecute skips the callback call.
     */
    public void deleteAll() {
        new DbTask() {
            @Override
            protected Object doInBackground(Object... objects) {
                SQLiteDatabase db = DbHelper.getInstance().getDatabase();
                db.execSQL("DELETE FROM history_t WHERE 0=0;");
                db.close();
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (callback != null) {
                    callback.onResult(0, null);
                }
            }
        }.executeOnExecutor(executor);
    }
}
