package com.cytezo.shareall.fmanager.media;

import android.os.AsyncTask;

/**
 * Base of the thumbnail loaders; they run on the inherited THREAD_POOL_EXECUTOR so that many rows
 * load at once.
 */
public abstract class MediaAsync<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
