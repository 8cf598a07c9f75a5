/*
 * Receives an error number and typed result when a database task finishes.
 */
package com.dalsavo.timer.api;

public interface ResultCallback<T> {
    public void onResult(int errorno, T ret);
}
