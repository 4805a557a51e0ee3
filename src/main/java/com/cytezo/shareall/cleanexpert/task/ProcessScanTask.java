/*
 * Asks the activity manager for the running processes and drops this app's own. Each remaining
 * process becomes an entry named by its app label, keyed by its first package and sized by its
 * memory in bytes. Each entry is published as progress, and the full list is the result.
 */
package com.cytezo.shareall.cleanexpert.task;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Debug;

import com.cytezo.shareall.ShareAllApplication;
import com.cytezo.shareall.cleanexpert.callback.IScanCallback;
import com.cytezo.shareall.cleanexpert.model.JunkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running app processes other than this app's, each with the memory it holds.
 */
public class ProcessScanTask extends ScanTask {

    public ProcessScanTask(IScanCallback callback) {
        super(callback);
    }

    @Override
    protected ArrayList<JunkInfo> doInBackground(Void... params) {
        Context context = ShareAllApplication.getInstance();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        ArrayList<JunkInfo> list = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list yields an empty result.
        if (processes == null) {
            return list;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The prefix test also drops this app's extra processes, whose names add a ":" suffix
            // to the package name.
            if (process.processName.startsWith(context.getPackageName())) {
                continue;
            }
            JunkInfo info = new JunkInfo();
            info.mPackageName = process.pkgList != null && process.pkgList.length > 0 ? process.pkgList[0] : process.processName;
            try {
                info.mName = pm.getApplicationInfo(info.mPackageName, 0).loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // When no installed package has that name, the process name serves as the label.
                info.mName = process.processName;
            }
            Debug.MemoryInfo[] memory = am.getProcessMemoryInfo(new int[]{process.pid});
            if (memory != null && memory.length > 0 && memory[0] != null) {
                // Total PSS comes in kilobytes, so 20480 becomes 20,971,520 bytes; without memory
                // info the size stays 0 but the entry is still listed.
                info.mSize = memory[0].getTotalPss() * 1024L;
            }
            list.add(info);
            publishProgress(info);
        }
        return list;
    }
}
