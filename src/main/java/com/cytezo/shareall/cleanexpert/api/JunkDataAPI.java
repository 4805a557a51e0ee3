/*
 * Scans for junk and reports totals through listeners. The constructor builds five named, empty
 * groups keyed by type. getJunkSize stores a listener and starts three scan tasks (process, system
 * cache and overall files); each finish callback fills its groups and sets its own done flag.
 * checkScanFinish is called from every finish callback but acts only once all three flags are set:
 * it flattens the cache group and passes the summed size of all groups to the listener.
 * getCacheSize runs only the cache scan and reports that group's size through its own listener.
 */
package com.cytezo.shareall.cleanexpert.api;

import android.content.Context;
import android.os.Handler;

import com.cytezo.shareall.R;
import com.cytezo.shareall.cleanexpert.callback.IScanCallback;
import com.cytezo.shareall.cleanexpert.model.JunkGroup;
import com.cytezo.shareall.cleanexpert.model.JunkInfo;
import com.cytezo.shareall.cleanexpert.task.OverallScanTask;
import com.cytezo.shareall.cleanexpert.task.ProcessScanTask;
import com.cytezo.shareall.cleanexpert.task.SysCacheScanTask;
import com.cytezo.shareall.cleanexpert.util.CleanUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class JunkDataAPI {

    private Context mContext;
    /**
     * Each scan-done flag is set by the matching finish callback and never cleared here;
     * checkScanFinish needs all three.
     */
    private boolean mIsSysCacheScanFinish = false;
    private boolean mIsSysCacheCleanFinish = false;
    private boolean mIsProcessScanFinish = false;
    private boolean mIsProcessCleanFinish = false;
    private boolean mIsOverallScanFinish = false;
    private boolean mIsOverallCleanFinish = false;
    private boolean mIsScanning = false;
    private Handler handler;
    /**
     * Set by getJunkSize before any task starts; checkScanFinish calls it with no null check, so
     * it must be in place before a scan finishes.
     */
    private IJunkSizeListener mIJunkSizeListener;
    /**
     * Holds one group per type, all five created in the constructor, so lookups with those types
     * find a group.
     */
    private HashMap<Integer, JunkGroup> mJunkGroups = new HashMap<>();

    /**
     * Each group starts with an empty child list so the finish callbacks can addAll into it
     * directly; names come from string resources the context must resolve.
     */
    public JunkDataAPI(Context context) {
        this.mContext = context;
        // system cache
        JunkGroup cacheGroup = new JunkGroup();
        cacheGroup.junkGroupType = JunkGroup.GROUP_CACHE;
        cacheGroup.mName = context.getString(R.string.cache_clean);
        cacheGroup.mChildren = new ArrayList<JunkInfo>();
        mJunkGroups.put(JunkGroup.GROUP_CACHE, cacheGroup);
        // system process
        JunkGroup processGroup = new JunkGroup();
        processGroup.junkGroupType = JunkGroup.GROUP_PROCESS;
        processGroup.mName = context.getString(R.string.process_clean);
        processGroup.mChildren = new ArrayList<JunkInfo>();
        mJunkGroups.put(JunkGroup.GROUP_PROCESS, processGroup);
        // system apk
        JunkGroup apkGroup = new JunkGroup();
        apkGroup.junkGroupType = JunkGroup.GROUP_APK;
        apkGroup.mName = context.getString(R.string.apk_clean);
        apkGroup.mChildren = new ArrayList<JunkInfo>();
        mJunkGroups.put(JunkGroup.GROUP_APK, apkGroup);
        // tmp file ...
        JunkGroup tmpGroup = new JunkGroup();
        tmpGroup.junkGroupType = JunkGroup.GROUP_TMP;
        tmpGroup.mName = context.getString(R.string.tmp_clean);
        tmpGroup.mChildren = new ArrayList<JunkInfo>();
        mJunkGroups.put(JunkGroup.GROUP_TMP, tmpGroup);
        // log file
        JunkGroup logGroup = new JunkGroup();
        logGroup.junkGroupType = JunkGroup.GROUP_LOG;
        logGroup.mName = context.getString(R.string.log_clean);
        logGroup.mChildren = new ArrayList<JunkInfo>();
        mJunkGroups.put(JunkGroup.GROUP_LOG, logGroup);
    }

    /**
     * The three scans may finish in any order, so only the call from the last one to arrive passes
     * this check and reports.
     */
    private void checkScanFinish() {
        if (mIsProcessScanFinish && mIsSysCacheScanFinish && mIsOverallScanFinish) {
            mIsScanning = false;
            // flatten every cache entry together with its nested children
            JunkGroup cacheGroup = mJunkGroups.get(JunkGroup.GROUP_CACHE);
            ArrayList<JunkInfo> todoChildren = cacheGroup.mChildren;
            // A fresh list is built instead of appending to the one being iterated, which would
            // throw ConcurrentModificationException. Example: entries A with children a1 and a2,
            // and B with none, give A, a1, a2, B.
            cacheGroup.mChildren = new ArrayList<JunkInfo>();
            for (JunkInfo info : todoChildren) {
                cacheGroup.mChildren.add(info);
                if (info.mChildren != null) {
                    cacheGroup.mChildren.addAll(info.mChildren);
                }
            }
            // Every flattened entry counts as selected, nested children included, so 4 in the
            // example above.
            cacheGroup.childSelected = cacheGroup.mChildren.size();
            // Sums the five group sizes; cache 300 and apk 200 with the rest 0 give 500, which is
            // then formatted for display.
            long size = getTotalSize();
            String formatToString = CleanUtil.formatShortFileSize(mContext, size);
            mIJunkSizeListener.onDone(size, formatToString);

        }
    }


    /**
     * Replaces any earlier listener. Groups and flags are not emptied first, so a second call adds
     * to what earlier scans stored.
     */
    public void getJunkSize(IJunkSizeListener iJunkSizeListener) {
        mIJunkSizeListener = iJunkSizeListener;
        startScan();
    }

    /**
     * Returns the live group object held in the map; a type not created in the constructor gives
     * null.
     */
    public JunkGroup getJunkGroup(int junkGroupType) {
        return mJunkGroups.get(junkGroupType);
    }

    /**
     * Adds mSize across every group in the map, whatever its type.
     */
    private long getTotalSize() {
        long size = 0;
        for (JunkGroup group : mJunkGroups.values()) {
            size += group.mSize;
        }
        return size;
    }

    private void checkCleanFinish() {
        if (mIsProcessCleanFinish && mIsSysCacheCleanFinish && mIsOverallCleanFinish) {
        }
    }

    /**
     * All three tasks are started back to back without waiting for each other. The process and
     * cache scans each write only their own group; the overall scan can write to the apk, log, tmp
     * or process group.
     */
    private void startScan() {
        // scan system process junk
        ProcessScanTask task1 = new ProcessScanTask(new IScanCallback() {

            @Override
            public void onBegin() {

            }

            @Override
            public void onProgress(final JunkInfo junkInfo) {

            }

            @Override
            public void onFinish(ArrayList<JunkInfo> content) {
                JunkGroup processGroup = mJunkGroups.get(JunkGroup.GROUP_PROCESS);
                // childSelected is recounted from the whole list, while mSize only grows by the
                // sizes in this result.
                processGroup.mChildren.addAll(content);
                processGroup.childSelected = processGroup.mChildren.size();
                for (JunkInfo info : content) {
                    processGroup.mSize += info.mSize;
                }
                mIsProcessScanFinish = true;
                checkScanFinish();
            }
        });
        task1.execute();

        // scan system cache
        SysCacheScanTask task2 = new SysCacheScanTask(new IScanCallback() {

            @Override
            public void onBegin() {

            }

            @Override
            public void onProgress(final JunkInfo junkInfo) {

            }

            @Override
            public void onFinish(ArrayList<JunkInfo> content) {
                JunkGroup cacheGroup = mJunkGroups.get(JunkGroup.GROUP_CACHE);
                cacheGroup.mChildren.addAll(content);
                cacheGroup.childSelected = cacheGroup.mChildren.size();
                System.out.println("JunkCleanActivity.onFinish " + cacheGroup.mChildren.size() + " " + cacheGroup.childSelected);
                // Sorting and then reversing leaves the entries in descending JunkInfo natural
                // order.
                Collections.sort(cacheGroup.mChildren);
                Collections.reverse(cacheGroup.mChildren);
                for (JunkInfo info : content) {
                    cacheGroup.mSize += info.mSize;
                }
                mIsSysCacheScanFinish = true;
                checkScanFinish();
            }
        });
        task2.execute();

        // scan overall apk/tmp/log junk
        OverallScanTask task3 = new OverallScanTask(new IScanCallback() {

            @Override
            public void onBegin() {

            }

            @Override
            public void onProgress(final JunkInfo junkInfo) {
                System.out.println("JunkCleanActivity.onProgress " + junkInfo.mPath);
            }

            @Override
            public void onFinish(ArrayList<JunkInfo> content) {
                System.out.println("JunkCleanActivity.onFinish size " + content.size());
                for (JunkInfo top : content) {
                    // The group is chosen from the first child's path only, so each top entry
                    // needs at least one child. Example: "x.temp" maps to 3. A path with none of
                    // these endings keeps groupType 0 and lands in group 0.
                    String filePath = top.mChildren.get(0).mPath.toLowerCase();
                    int groupType = JunkGroup.GROUP_PROCESS;
                    System.out.println("JunkCleanActivity.onFinish " + filePath);
                    // The path was lowercased above, so ".APK" or ".Log" match too; the checks run
                    // in this order and the first match wins.
                    if (filePath.endsWith(".apk")) {
                        groupType = JunkGroup.GROUP_APK;
                    } else if (filePath.endsWith(".log")) {
                        groupType = JunkGroup.GROUP_LOG;
                    } else if (filePath.endsWith(".tmp") || filePath.endsWith(".temp")) {
                        groupType = JunkGroup.GROUP_TMP;
                    }

                    JunkGroup group = mJunkGroups.get(groupType);
                    // All children of this top entry are merged into the chosen group and counted
                    // as selected.
                    group.mChildren.addAll(top.mChildren);
                    group.childSelected = group.mChildren.size();
                    group.mSize = top.mSize;
                    System.out.println("JunkCleanActivity.on " + group.junkGroupType + " " + group.mChildren.size());
                }
                mIsOverallScanFinish = true;
                checkScanFinish();
            }
        });
        task3.execute();
    }

    /**
     * Runs only the cache scan. It neither sets mIsSysCacheScanFinish nor flattens children, and
     * it shares the cache group with getJunkSize, adding its entries and size to whatever is
     * already there.
     */
    public void getCacheSize(ICacheSizeListener iCacheListeners) {
        SysCacheScanTask task2 = new SysCacheScanTask(new IScanCallback() {

            @Override
            public void onBegin() {

            }

            @Override
            public void onProgress(final JunkInfo junkInfo) {

            }

            @Override
            public void onFinish(ArrayList<JunkInfo> content) {
                JunkGroup cacheGroup = mJunkGroups.get(JunkGroup.GROUP_CACHE);
                cacheGroup.mChildren.addAll(content);
                cacheGroup.childSelected = cacheGroup.mChildren.size();
                System.out.println("JunkCleanActivity.onFinish " + cacheGroup.mChildren.size() + " " + cacheGroup.childSelected);
                Collections.sort(cacheGroup.mChildren);
                Collections.reverse(cacheGroup.mChildren);
                for (JunkInfo info : content) {
                    cacheGroup.mSize += info.mSize;
                }
                // Reports the group's accumulated size, not just this scan's, along with its short
                // text from CleanUtil.
                iCacheListeners.onDone(cacheGroup.mSize, CleanUtil.formatShortFileSize(mContext, cacheGroup.mSize));
            }
        });
        task2.execute();

    }

    /**
     * Receives the cache group's size and its short display string.
     */
    public interface ICacheSizeListener {
        public void onDone(long size, String formatShortFileSize);
    }

    /**
     * Receives the summed size of all groups and its short display string, once all three scans
     * have finished.
     */
    public interface IJunkSizeListener {
        public void onDone(long size, String formatShortFileSize);
    }
}
