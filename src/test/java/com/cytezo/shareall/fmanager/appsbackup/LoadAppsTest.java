/*
 * Runs LoadApps three times over the app_info_cache table: twice on the same packages, then after
 * Notes is upgraded to version 4 and Alarm is uninstalled. Each row is read as
 * package:version:installed. The expected result is one row per package. Notes is updated in
 * place, and Alarm keeps its row with its old version and installed set to 0.
 */
package com.cytezo.shareall.fmanager.appsbackup;

import android.content.Context;
import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadAppsTest {

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void keepsOneInstalledRowPerAppAndMarksGoneAppsNotInstalled() throws Exception {
        Context context = TestApps.setUp();
        TestApps.loadApps(context);
        // A second load over unchanged packages must not add duplicate rows.
        TestApps.loadApps(context);
        // Installing the same package again replaces its info in the shadow package manager with
        // version 4.
        TestApps.install(context, "com.example.notes", "Notes", 4, false);
        shadowOf(context.getPackageManager()).deletePackage("com.example.alarm");
        TestApps.loadApps(context);

        // The LIKE filter limits rows to the com.example packages installed by TestApps.
        Cursor cursor = AppCacheDBHelper.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT package_name, app_version, installed FROM app_info_cache"
                        + " WHERE package_name LIKE 'com.example.%' ORDER BY package_name", null);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext())
            rows.add(cursor.getString(0) + ":" + cursor.getInt(1) + ":" + cursor.getInt(2));
        cursor.close();
        // The gone app keeps its row, so its archives still show.
        assertEquals(Arrays.asList("com.example.alarm:1:0", "com.example.notes:4:1", "com.example.system:9:1"), rows);
    }
}
