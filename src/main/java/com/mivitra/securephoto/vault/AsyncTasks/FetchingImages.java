package com.mivitra.securephoto.vault.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs a screen's listing in the background: processStarted before, processOnGoing on the worker
 * thread, then progressUpdate and processFinish on the UI thread.
 */
public class FetchingImages extends AsyncTask<Void, Integer, String> {
    public AsyncResponse delegate;

    public FetchingImages(Context context) {
        if (context instanceof AsyncResponse) {
            delegate = (AsyncResponse) context;
        }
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
