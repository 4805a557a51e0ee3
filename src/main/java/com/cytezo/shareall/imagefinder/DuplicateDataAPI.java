/*
 * Runs a duplicate-image scan of the public DCIM folder on the thread pool and passes only the
 * final count and size to the caller's listener; the start, per-file, progress and per-group
 * callbacks do nothing.
 */
package com.cytezo.shareall.imagefinder;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

public class DuplicateDataAPI {

    public void startScan(Context context, final IDuplicateScanListener iDuplicateScanListener) {
        DuplicateImageFindTask mDuplicateImageFindTask = new DuplicateImageFindTask(new DuplicateImageFindTask.DuplicateFindCallback() {
            @Override
            public void onDuplicateFindStart(String folder, int count) {

            }

            @Override
            public void onDuplicateFindExecute(String file, long size) {

            }

            @Override
            public void onDuplicateFindProgressUpdate(double percent) {

            }

            @Override
            public void onDuplicateFindFinished(int count, long size) {
                iDuplicateScanListener.onComplete(count, size);
            }

            @Override
            public void onDuplicateSectionFind(DuplicateImageFindTask.SectionItem mData) {

            }
        }, context);
        // The DCIM folder's absolute path is the single argument the task receives.
        mDuplicateImageFindTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());

    }

    /**
     * onComplete receives the count and size the task passes to onDuplicateFindFinished.
     */
    public interface IDuplicateScanListener {
        void onComplete(int count, long size);
    }
}
