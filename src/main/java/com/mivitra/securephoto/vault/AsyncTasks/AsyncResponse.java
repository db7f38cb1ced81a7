package com.mivitra.securephoto.vault.AsyncTasks;

/**
 * What a screen hears from FetchingImages: before, in the background, progress, and the result.
 */
public interface AsyncResponse {
    void processStarted();

    void processOnGoing();

    void progressUpdate(int progress);

    void processFinish(String output);
}
