/*
 * Drives the batch uninstall screen with Zoo added to the three TestApps packages and the app
 * cache loaded. The list shows the user apps in name order, and rows are picked by clicking
 * positions. Uninstall then starts one ACTION_UNINSTALL_PACKAGE request for result per picked app,
 * and the next request starts only after the previous result arrives. A RESULT_OK for a package
 * the shadow package manager no longer holds removes it from the list and the cache. A
 * RESULT_CANCELED keeps the app.
 */
package com.cytezo.shareall.fmanager.appsbackup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.cytezo.shareall.R;
import com.cytezo.shareall.batchuninstaller.BatchUninstaller;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatchUninstallerTest {

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void batchUninstallerRemovesPickedApps() throws Exception {
        Context context = TestApps.setUp();
        ShadowPackageManager spm = shadowOf(context.getPackageManager());
        TestApps.install(context, "com.example.zoo", "Zoo", 1, false);
        TestApps.loadApps(context);
        Activity activity = Robolectric.buildActivity(BatchUninstaller.class).setup().get();
        // Runs everything posted to the main looper so the list is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((AppInfo) list.getAdapter().getItem(i)).getAppName());
        // System UI is left out, and Zoo, installed here, is sorted with the others.
        assertEquals(Arrays.asList("Alarm", "Notes", "Zoo"), names);

        // Positions 0 and 2 pick Alarm and Zoo.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 0);
        activity.findViewById(R.id.btn_uninstall).performClick();

        Intent first = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, first.getAction());
        assertEquals("package:com.example.alarm", first.getDataString());
        // The package leaves the shadow package manager before the result is delivered, as it
        // would after a real uninstall.
        spm.deletePackage("com.example.alarm");
        shadowOf(activity).receiveResult(first, Activity.RESULT_OK, null);

        // The user cancels the second one: it stays.
        Intent second = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("package:com.example.zoo", second.getDataString());
        shadowOf(activity).receiveResult(second, Activity.RESULT_CANCELED, null);
        // No third request: two apps were picked and both got an answer.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Notes and Zoo are left.
        assertEquals(2, list.getAdapter().getCount());
        List<String> cached = new ArrayList<>();
        for (AppInfo appInfo : AppCacheDBHelper.getInstance(context).fetchApps(false, true))
            cached.add(appInfo.getPackageName());
        assertFalse(cached.contains("com.example.alarm"));
        assertTrue(cached.contains("com.example.zoo"));
    }
}
