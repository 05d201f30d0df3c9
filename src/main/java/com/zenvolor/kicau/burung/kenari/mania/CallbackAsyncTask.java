/*
 * Deletes each path in turn on AsyncTask's background thread and ignores File.delete's result, so
 * the callback runs even when a delete fails and must check the file itself, as
 * ExistsCheckCallback does.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the files it is given off the UI thread, then runs its callback on the UI thread.
 */
final class CallbackAsyncTask extends AsyncTask<String, Void, Void> {
    private final Runnable callback;

    CallbackAsyncTask(Runnable callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(String... paths) {
        for (String path : paths)
            new File(path).delete();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        callback.run();
    }
}
