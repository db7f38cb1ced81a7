package com.mivitra.securephoto.vault.AsyncTasks;

import android.os.AsyncTask;

/**
 * Runs a screen's listing in the background: processStarted before, processOnGoing on the worker
 * thread, then progressUpdate and processFinish on the UI thread.
 */
public class FetchingImages extends AsyncTask<Void, Integer, String> {
    public AsyncResponse delegate;

    public FetchingImages(AsyncResponse delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void onPreExecute() {
        delegate.processStarted();
    }

    @Override
    protected String doInBackground(Void... voids) {
        delegate.processOnGoing();
        publishProgress(100);
        return "done";
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        delegate.progressUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        delegate.processFinish(result);
    }
}
