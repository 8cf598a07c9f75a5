/*
 * Opens the app's SQLite database file and hands table creation and schema upgrades to the program
 * and history DAOs. A single static instance, built from the application context on first request,
 * is shared by all callers. getDatabase gives the DAOs a writable handle.
 */
package com.dalsavo.timer.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.api.service.HistoryDao;
import com.dalsavo.timer.api.service.ProgramDao;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Set by init, either directly or from the first getInstance call, and reused after that.
     */
    private static DbHelper instance;

    // the version argument is ignored, DB_VERSION_NEW is always used
    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, DB_VERSION_NEW);
    }

    private static final int DB_VERSION_NEW = 10;

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the file has no schema yet, so each DAO builds its
        // table at the current layout.
        new ProgramDao().createTable(db);
        new HistoryDao().createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both DAOs get the same version range and decide for themselves which steps still apply.
        new ProgramDao().upgradeTable(db, oldVersion, newVersion);
        new HistoryDao().upgradeTable(db, oldVersion, newVersion);
    }

    public static void init() {
        instance = new DbHelper(GApplication.appContext, "todo.db", null,
                DB_VERSION_NEW);
    }

    public static DbHelper getInstance() {
        if (null == instance) {
            init();
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }
}
