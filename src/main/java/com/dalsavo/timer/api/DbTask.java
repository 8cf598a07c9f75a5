package com.dalsavo.timer.api;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class DbTask extends AsyncTask<Object, Void, Object> {
    // all database tasks run one after another on this executor
    public static Executor executor = Executors.newSingleThreadExecutor();
    public ResultCallback callback;
}
