package com.cytezo.shareall.cleanexpert.task;

import android.os.AsyncTask;

import com.cytezo.shareall.cleanexpert.callback.IScanCallback;
import com.cytezo.shareall.cleanexpert.model.JunkInfo;

import java.util.ArrayList;

/**
 * The scans' common part: the callback hears onBegin, each item found and the result, on the UI
 * thread.
 */
abstract class ScanTask extends AsyncTask<Void, JunkInfo, ArrayList<JunkInfo>> {
    private IScanCallback mCallback;

    ScanTask(IScanCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        mCallback.onBegin();
    }

    @Override
    protected void onProgressUpdate(JunkInfo... values) {
        mCallback.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(ArrayList<JunkInfo> result) {
        mCallback.onFinish(result);
    }
}
