/*
 * Presents a full-screen menu of extra tools that fades in. The two promo blocks open the
 * more-apps page. Each of the four tool tiles calls AHandler.showFullAds, starts its screen and
 * finishes, while the cross only finishes. finish is overridden, so every way out, including the
 * tile clicks, plays the fade-out animation.
 */
package com.cytezo.shareall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.adshandler.AHandler;
import app.serviceprovider.Utils;

import com.cytezo.shareall.R;
import com.cytezo.shareall.batchuninstaller.BatchUninstaller;
import com.cytezo.shareall.cachecleaner.CleanerActivity;
import com.cytezo.shareall.imagefinder.DuplicateImageActivity;

public class MoreActivity extends Activity{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the enter animation for this activity; 0 gives the activity underneath no exit
        // animation.
        overridePendingTransition(R.anim.more_fade_in,0);
        setContentView(R.layout.more_activity);
        // Forces the window to full width and height after the content is set, whatever size the
        // theme would give it.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        LinearLayout cp1 = (LinearLayout) findViewById(R.id.cp1);
        LinearLayout cp2 = (LinearLayout) findViewById(R.id.cp2);

        // cp1 and cp2 do the same thing: open the more-apps page.
        cp1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Utils().moreApps(MoreActivity.this);
            }
        });

        cp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Utils().moreApps(MoreActivity.this);
            }
        });


        findViewById(R.id.layoutPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The full-screen ad call comes before the new screen starts; false is passed
                // through to AHandler unchanged.
                new AHandler().showFullAds(MoreActivity.this,false);
                startActivity(new Intent(MoreActivity.this, DuplicateImageActivity.class));
                finish();
            }
        });
        findViewById(R.id.layoutBatch).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                new AHandler().showFullAds(MoreActivity.this,false);
                startActivity(new Intent(MoreActivity.this, BatchUninstaller.class));
                finish();
            }
        });


        findViewById(R.id.layoutCache).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                new AHandler().showFullAds(MoreActivity.this,false);
                startActivity(new Intent(MoreActivity.this, CleanerActivity.class));
                finish();
            }
        });

        findViewById(R.id.layoutAppBackUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AHandler().showFullAds(MoreActivity.this,false);
                startActivity(new Intent(MoreActivity.this, BackupActivity.class));
                finish();
            }
        });

        findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                finish();
            }
        });


        handleCampaigns();
    }

    private void handleCampaigns() {


    }




    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,R.anim.more_fade_out);
    }
}
