/*
 * Base for table DAOs: each creates and upgrades its own table, and async work goes through
 * DbTask's single-thread executor.
 */
package com.dalsavo.timer.api.service;

import android.database.sqlite.SQLiteDatabase;

import com.dalsavo.timer.api.DbTask;

import java.util.concurrent.Executor;

public abstract class DaoBase {
    public static Executor executor = DbTask.executor;

    public abstract void createTable(SQLiteDatabase db);

    public abstract void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);
}
