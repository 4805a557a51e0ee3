/*
 * Counts the apk, log and temp files under external storage into at most three top entries,
 * ordered apk, log, temp, and leaves out any kind with no file. scan walks folders depth first and
 * passes each matching file to add. add creates the kind's top entry on first use, appends the
 * file as a child, adds its length to the top's size and publishes the file as progress.
 */
package com.cytezo.shareall.cleanexpert.task;

import android.os.Environment;

import com.cytezo.shareall.cleanexpert.callback.IScanCallback;
import com.cytezo.shareall.cleanexpert.model.JunkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Walks external storage for .apk, .log and .tmp/.temp files, whatever their case. Finishes with
 * one top entry per kind found, holding its files as children and their summed size.
 */
public class OverallScanTask extends ScanTask {
    /**
     * Each row is one kind, and its index is that kind's slot in mTops: apk 0, log 1, temp 2.
     */
    private static final String[][] KINDS = {{".apk"}, {".log"}, {".tmp", ".temp"}};
    private JunkInfo[] mTops = new JunkInfo[KINDS.length];

    public OverallScanTask(IScanCallback callback) {
        super(callback);
    }

    @Override
    protected ArrayList<JunkInfo> doInBackground(Void... params) {
        scan(Environment.getExternalStorageDirectory());
        ArrayList<JunkInfo> list = new ArrayList<>();
        for (JunkInfo top : mTops) {
            if (top != null) {
                list.add(top);
            }
        }
        return list;
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a folder that cannot be read, so that folder is skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
                continue;
            }
            // Lower-casing with a fixed locale makes "REPORT.LOG" match ".log" whatever the device
            // language.
            String name = file.getName().toLowerCase(Locale.US);
            for (int kind = 0; kind < KINDS.length; kind++) {
                for (String ending : KINDS[kind]) {
                    if (name.endsWith(ending)) {
                        add(kind, file);
                    }
                }
            }
        }
    }

    private void add(int kind, File file) {
        if (mTops[kind] == null) {
            mTops[kind] = new JunkInfo();
            mTops[kind].mChildren = new ArrayList<>();
        }
        JunkInfo info = new JunkInfo();
        info.mName = file.getName();
        info.mPath = file.getAbsolutePath();
        info.mSize = file.length();
        mTops[kind].mChildren.add(info);
        mTops[kind].mSize += info.mSize;
        publishProgress(info);
    }
}
