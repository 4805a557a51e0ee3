/*
 * Acts as a routing activity with no layout of its own. On each start it first makes a
 * background-launch call on AHandler, then reads the string extra keyed by MapperUtils.keyValue.
 * It compares that value case-insensitively against MapperUtils keys and then either opens a
 * screen or runs a helper action. Most branches call finish() before startActivity or the helper;
 * finish only marks this activity to close, so the following call still runs with it as context.
 */
package com.cytezo.shareall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import app.adshandler.AHandler;
import app.adshandler.PromptHander;
import app.fcm.MapperUtils;
import app.serviceprovider.Utils;

import com.cytezo.shareall.R;
import com.cytezo.shareall.batchuninstaller.BatchUninstaller;
import com.cytezo.shareall.cachecleaner.CleanerActivity;
import com.cytezo.shareall.cleanexpert.ui.JunkCleanActivity;
import com.cytezo.shareall.imagefinder.DuplicateImageActivity;

public class MapperActivity extends AppCompatActivity {

    String value = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         new AHandler().v2CallOnBGLaunch(this);

        Intent i = getIntent();

        value = i.getStringExtra(MapperUtils.keyValue);
        // Debug output to standard out; the later prints tag each feature branch with numbers 2 to
        // 6.
        System.out.println("ding checking noti value 1 "+value);
        // When the extra is missing or matches no key, the activity just finishes.
        if(value != null) {

            if (value.equalsIgnoreCase(MapperUtils.LAUNCH_SPLASH)) {
                finish();
                Intent mainIntent = new Intent(MapperActivity.this, SplashActivityV3.class);
                MapperActivity.this.startActivity(mainIntent);
            } else if (value.equalsIgnoreCase(MapperUtils.gcmAppLaunch)) {
                finish();
                Intent mainIntent = new Intent(MapperActivity.this, MainActivity.class);
                MapperActivity.this.startActivity(mainIntent);
            } else if (value.equalsIgnoreCase(MapperUtils.gcmRemoveAds)) {
                // For remove-ads, feedback, more-apps and share, finish comes first and the helper
                // is then handed this finishing activity.
                finish();
                new AHandler().showRemoveAdsPrompt(this);
            } else if (value.equalsIgnoreCase(MapperUtils.gcmFeedbackApp)) {
                finish();
                new Utils().sendFeedback(this);
            } else if (value.equalsIgnoreCase(MapperUtils.gcmMoreApp)) {
                finish();
                new Utils().moreApps(this);
            } else if (value.equalsIgnoreCase(MapperUtils.gcmRateApp)) {
                // The rate branch is the only one that doesn't call finish, so this activity stays
                // open behind the prompt.
                new PromptHander().ratee(this, getResources().getDrawable(R.drawable.app_icon), true);
            } else if (value.equalsIgnoreCase(MapperUtils.gcmShareApp)) {
                finish();
                new Utils().shareUrl(this);
            }

                else if (value.equalsIgnoreCase(MapperUtils.KEY_APP_BACKUP)) {
                    System.out.println("ding checking noti value 2 "+value);
                    finish();
                    Intent mainIntent = new Intent(MapperActivity.this, BackupActivity.class);
                    MapperActivity.this.startActivity(mainIntent);
                } else if (value.equalsIgnoreCase(MapperUtils.KEY_BATCH_UNINSTALLER)) {
                    System.out.println("ding checking noti value 3 "+value);
                    finish();
                    Intent mainIntent = new Intent(MapperActivity.this, BatchUninstaller.class);
                    MapperActivity.this.startActivity(mainIntent);
                } else if (value.equalsIgnoreCase(MapperUtils.KEY_CACHE_CLEANER)) {
                    System.out.println("ding checking noti value 4 "+value);
                    finish();
                    Intent mainIntent = new Intent(MapperActivity.this, CleanerActivity.class);
                    MapperActivity.this.startActivity(mainIntent);
                } else if (value.equalsIgnoreCase(MapperUtils.KEY_JUNKFILE)) {
                    System.out.println("ding checking noti value 5 "+value);
                    finish();
                    Intent mainIntent = new Intent(MapperActivity.this, JunkCleanActivity.class);
                    MapperActivity.this.startActivity(mainIntent);
                }  else if (value.equalsIgnoreCase(MapperUtils.KEY_JUNKPHOTO)) {
                    System.out.println("ding checking noti value 6 "+value);
                    finish();
                    Intent mainIntent = new Intent(MapperActivity.this, DuplicateImageActivity.class);
                    MapperActivity.this.startActivity(mainIntent);
                } else {
                    finish();
                }



        } else {
            finish();
        }



    }
}
