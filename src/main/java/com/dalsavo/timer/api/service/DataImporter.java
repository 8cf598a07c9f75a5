/*
 * Replaces every stored program and history with imported lists in one background task, then reads
 * both tables back and passes them to the callback on the UI thread. Parent programs are written
 * with their own ids. Child programs get new ids from SQLite. A map from each child's p_id to its
 * new id lets child histories point at the new rows. The read-back goes through
 * ProgramDao.queryPrograms and HistoryDao.queryHistories.
 */
package com.dalsavo.timer.api.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalsavo.timer.api.DbHelper;
import com.dalsavo.timer.api.DbTask;
import com.dalsavo.timer.api.ResultCallback;
import com.dalsavo.timer.entity.History;
import com.dalsavo.timer.entity.Program;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataImporter {

    /**
     * Holds the rows read back after the import; the empty lists are replaced by the query
     * results.
     */
    public static class ImportResult {
        public ArrayList<Program> programs = new ArrayList<>();
        public ArrayList<History> histories = new ArrayList<>();
    }

    /**
     * The five arguments travel through executeOnExecutor as one Object array and are cast back by
     * position in doInBackground, so their order must stay the same in both places.
     */
    public static void importAll(ArrayList<Program> programs, ArrayList<Program> childPrograms, ArrayList<History> histories, ArrayList<History> childHistories, ResultCallback<ImportResult> callback) {
        new DbTask() {
            @Override
            protected Object doInBackground(Object... objects) {
                ImportResult result = new ImportResult();
                ArrayList<Program> programs = (ArrayList<Program>) objects[0];
                ArrayList<Program> childPrograms = (ArrayList<Program>) objects[1];
                ArrayList<History> histories = (ArrayList<History>) objects[2];
                ArrayList<History> childHistories = (ArrayList<History>) objects[3];
                // Stored in the task's field so that onPostExecute, which runs later on the UI
                // thread, can reach it.
                callback = (ResultCallback<ImportResult>) objects[4];

                // map: old p_id -> new program db id
                Map<Long, Long> pIdMap = new HashMap<>();

                // This runs on the executor thread, so every blocking SQLite call below stays off
                // the UI thread.
                SQLiteDatabase db = DbHelper.getInstance().getDatabase();

                // One transaction: when an insert fails, the deletes are rolled back and the
                // stored lists stay as they were.
                db.beginTransaction();
                try {
                    // 清空所有数据
                    db.execSQL("DELETE FROM program_t WHERE 0=0;");
                    db.execSQL("DELETE FROM history_t WHERE 0=0;");

                    // import parent programs
                    int order = 0;
                    // Parent programs keep their ids, so the parent histories still point at them.
                    for (Program p : programs) {
                        // mainOrder follows list position: three parents get 0, 1 and 2, and the
                        // first child program continues at 3.
                        db.execSQL("INSERT INTO program_t(id,name,type,state,level,completeNum,completeUnitNum,useTime,useTimeRest,useTimeWork,downTime,todoNum,tagId,lastUpdateTime,mainOrder) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                                new String[]{"" + p.getId(), p.getName(), "" + p.getType(), "" + p.getState(), "" + p.getLevel(),
                                        "" + p.getCompleteNum(), "" + p.getCompleteUnitNum(), "" + p.getUseTime(),
                                        "" + p.getUseTimeRest(), "" + p.getUseTimeWork(), "" + p.getDownTime(),
                                        "" + p.getTodoNum(), "" + p.getTagId(), "" + p.getLastUpdateTime(),
                                        "" + order});
                        order++;
                    }

                    // import child programs, track new IDs
                    for (Program p : childPrograms) {
                        // id is left out of the column list, so SQLite assigns the next row id.
                        db.execSQL("INSERT INTO program_t(name,type,state,level,completeNum,completeUnitNum,useTime,useTimeRest,useTimeWork,downTime,todoNum,tagId,lastUpdateTime,mainOrder) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                                new String[]{p.getName(), "" + p.getType(), "" + p.getState(), "" + p.getLevel(),
                                        "" + p.getCompleteNum(), "" + p.getCompleteUnitNum(), "" + p.getUseTime(),
                                        "" + p.getUseTimeRest(), "" + p.getUseTimeWork(), "" + p.getDownTime(),
                                        "" + p.getTodoNum(), "" + p.getTagId(), "" + p.getLastUpdateTime(),
                                        "" + order});
                        order++;

                        // 获取刚插入行的新ID
                        Cursor cursor = db.rawQuery("SELECT last_insert_rowid();", new String[0]);
                        if (cursor.moveToNext()) {
                            long newId = cursor.getLong(0);
                            // The key is the child's p_id, not its id; if two children share a
                            // p_id, the later one's new id replaces the earlier entry.
                            pIdMap.put(p.getP_id(), newId);
                            // This writes the new id back into the caller's Program object.
                            p.setId(newId);
                        }
                        cursor.close();
                    }

                    // import parent histories
                    for (History h : histories) {
                        // Imported histories are always stored with status 0, whatever their
                        // status field holds, so all of them are visible to queryHistories.
                        db.execSQL("INSERT INTO history_t(work_time,date,remark,end_time,start_time,p_id,p_name,p_level,t_id,status) VALUES (?,?,?,?,?,?,?,?,?,?);",
                                new String[]{"" + h.getWork_time(), h.getDate(), h.getRemark(), "" + h.getEnd_time(),
                                        "" + h.getStart_time(), "" + h.getP_id(), h.getP_name(), "" + h.getP_level(),
                                        "" + h.getT_id(), "0"});
                    }

                    // import child histories with remapped p_id (-1 when the program is unknown)
                    for (History h : childHistories) {
                        // For example, a child program with p_id 5 inserted as row 42 turns a
                        // history with p_id 5 into 42, while a history with p_id 7 and no matching
                        // child gets -1. The caller's History objects are changed in place.
                        if (pIdMap != null && pIdMap.containsKey(h.getP_id())) {
                            h.setP_id(pIdMap.get(h.getP_id()));
                        } else {
                            h.setP_id(-1L);
                        }
                        db.execSQL("INSERT INTO history_t(work_time,date,remark,end_time,start_time,p_id,p_name,p_level,t_id,status) VALUES (?,?,?,?,?,?,?,?,?,?);",
                                new String[]{"" + h.getWork_time(), h.getDate(), h.getRemark(), "" + h.getEnd_time(),
                                        "" + h.getStart_time(), "" + h.getP_id(), h.getP_name(), "" + h.getP_level(),
                                        "" + h.getT_id(), "0"});
                    }
                    // This is reached only when every delete and insert succeeded; without it,
                    // endTransaction rolls all of them back.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                // query back the imported data
                result.programs = ProgramDao.queryPrograms(db);
                // A lastId of 0 returns every status-0 history, newest first.
                result.histories = HistoryDao.queryHistories(0, db);

                return result;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (callback != null) {
                    // The error number is always 0 here; o is the ImportResult built above.
                    callback.onResult(0, o);
                }
            }
        }.executeOnExecutor(DaoBase.executor, programs, childPrograms, histories, childHistories, callback);
    }
}
