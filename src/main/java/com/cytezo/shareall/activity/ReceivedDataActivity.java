/*
 * Shows six buttons for the categories of received files, each labelled with the number of entries
 * in that category's directory. The counts are read once in onCreate, gate whether a tap opens
 * anything, and afterwards only go down. Tapping a non-empty category starts
 * ReceivedFilesActivityNew for a result, passing its count, type name, numeric type code,
 * directory and button text. When that screen returns RESULT_OK, onActivityResult subtracts its
 * "count" extra from the matching category and redraws that label. Ad views are added only when
 * the ads flag is set and the network is connected.
 */
package com.cytezo.shareall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.adshandler.AHandler;

import com.app.share.activity.BaseActivity;
import com.app.share.util.Utils;
import com.cytezo.shareall.R;
import com.cytezo.shareall.fmanager.utils.FileUtils;
import com.cytezo.shareall_pro.Constants;

import java.io.File;

public class ReceivedDataActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_apps, btn_image, btn_audio, btn_video, btn_doc, btn_other;
    /**
     * Per-category entry counts, filled in onCreate and lowered only in onActivityResult; they
     * decide whether onClick opens the list and feed every button label.
     */
    private int appFile_Count = 0, imageFile_Count = 0, audioFile_Count = 0, videoFile_Count = 0, docFile_Count = 0, otherFile_Count = 0;
    /**
     * Created only in doEngineWork when the ads flag is set and stays null otherwise, which
     * showFullAd checks.
     */
    private AHandler aHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_received_data);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        btn_apps = (Button) findViewById(R.id.btn_apps);
        btn_image = (Button) findViewById(R.id.btn_image);
        btn_audio = (Button) findViewById(R.id.btn_audio);
        btn_video = (Button) findViewById(R.id.btn_video);
        btn_doc = (Button) findViewById(R.id.btn_doc);
        btn_other = (Button) findViewById(R.id.btn_other);

        // File.list() counts every entry, subdirectories included, and gives null when the
        // directory cannot be read; the isDirectory check leaves a missing folder at 0. For
        // example, an Images folder with 7 entries gives imageFile_Count 7.
        File app_file = Utils.getDirectory("Apps");
        if (app_file.isDirectory() && app_file.list() != null)
            appFile_Count = app_file.list().length;

        File image_file = Utils.getDirectory("Images");
        if (image_file.isDirectory() && image_file.list() != null)
            imageFile_Count = image_file.list().length;

        File audio_file = Utils.getDirectory("Audios");
        if (audio_file.isDirectory() && audio_file.list() != null)
            audioFile_Count = audio_file.list().length;

        File video_file = Utils.getDirectory("Videos");
        if (video_file.isDirectory() && video_file.list() != null)
            videoFile_Count = video_file.list().length;

        File doc_file = Utils.getDirectory("Documents");
        if (doc_file.isDirectory() && doc_file.list() != null)
            docFile_Count = doc_file.list().length;

        File other_file = Utils.getDirectory("Other");
        if (other_file.isDirectory() && other_file.list() != null)
            otherFile_Count = other_file.list().length;

        // Each label fills the file_count format with the localized type name and the count; the
        // same text is later passed to the list screen as its header extra.
        btn_apps.setText(getString(R.string.file_count, getString(R.string.file_type_app), appFile_Count));
        btn_image.setText(getString(R.string.file_count, getString(R.string.file_type_photo), imageFile_Count));
        btn_audio.setText(getString(R.string.file_count, getString(R.string.file_type_music), audioFile_Count));
        btn_video.setText(getString(R.string.file_count, getString(R.string.file_type_video), videoFile_Count));
        btn_doc.setText(getString(R.string.file_count, getString(R.string.file_type_file), docFile_Count));
        btn_other.setText(getString(R.string.file_count, getString(R.string.file_type_other), otherFile_Count));

        btn_apps.setOnClickListener(this);
        btn_image.setOnClickListener(this);
        btn_audio.setOnClickListener(this);
        btn_video.setOnClickListener(this);
        btn_doc.setOnClickListener(this);
        btn_other.setOnClickListener(this);
        // It only adds a view when the ads flag is set, the network is up and the adsbanner layout
        // exists.
        doEngineWork();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow closes this screen directly and sends no result.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The full-screen ad is requested on every button tap before the empty check, so it also
        // appears when the tap ends in the no-data toast.
        showFullAd();
        // mediaType stays -1 when the view id matches no case, and that skips the launch below.
        int mediaType = -1;
        String mediaDirectory = null;
        String header = null;

        String fileType = null;
        int fileCount = 0;

        switch (v.getId()) {
            case R.id.btn_apps: {
                // An empty category only shows a toast, and returning here keeps the list screen
                // from opening with nothing in it.
                if (appFile_Count == 0) {
                    showToast(R.string.no_data);
                    return;
                }
                fileCount = appFile_Count;
                fileType = getString(R.string.file_type_app);
                // Type codes are paired with directories as 4 Apps, 1 Images, 3 Audios, 2 Videos,
                // 11 Documents and 14 Other; onActivityResult maps the same codes back to the
                // buttons.
                mediaType = 4;
                mediaDirectory = "Apps";
                header = btn_apps.getText().toString();
            }
            break;

            case R.id.btn_image: {
                if (imageFile_Count == 0) {
                    showToast(R.string.no_data);
                    return;
                }
                fileCount = imageFile_Count;
                fileType = getString(R.string.file_type_photo);
                mediaType = 1;
                mediaDirectory = "Images";
                header = btn_image.getText().toString();
            }
            break;

            case R.id.btn_audio: {
                if (audioFile_Count == 0) {
                    showToast(R.string.no_data);
                    return;
                }
                fileCount = audioFile_Count;
                fileType = getString(R.string.file_type_music);
                mediaType = 3;
                mediaDirectory = "Audios";
                header = btn_audio.getText().toString();
            }
            break;

            case R.id.btn_video: {
                if (videoFile_Count == 0) {
                    showToast(R.string.no_data);
                    return;
                }
                fileCount = videoFile_Count;
                fileType = getString(R.string.file_type_video);
                mediaType = 2;
                mediaDirectory = "Videos";
                header = btn_video.getText().toString();
            }
            break;

            case R.id.btn_doc: {
                if (docFile_Count == 0) {
                    showToast(R.string.no_data);
                    return;
                }
                fileCount = docFile_Count;
                fileType = getString(R.string.file_type_file);
                mediaType = 11;
                mediaDirectory = "Documents";
                header = btn_doc.getText().toString();
            }
            break;

            case R.id.btn_other: {
                if (otherFile_Count == 0) {
                    showToast(R.string.no_data);
                    return;
                }
                fileCount = otherFile_Count;
                fileType = getString(R.string.file_type_other);
                mediaType = 14;
                mediaDirectory = "Other";
                header = btn_other.getText().toString();
            }
            break;
        }

        if (mediaType != -1) {
            // Request code 101 is the value onActivityResult matches; fileCount and fileType let
            // the list screen rebuild its title and its remaining count after deletions.
            startActivityForResult(new Intent(this, ReceivedFilesActivityNew.class)
                    .putExtra("fileCount", fileCount)
                    .putExtra("fileType", fileType)
                    .putExtra("mediaType", mediaType)
                    .putExtra("header", header)
                    .putExtra("mediaDirectory", mediaDirectory), 101);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are used. ReceivedFilesActivityNew sets RESULT_OK, with "count"
        // and "mediaType" extras, when back is pressed with nothing selected and when it shares.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            // A missing extra defaults to 0, which matches no branch below, so no counter changes.
            final int mediaType = data.getIntExtra("mediaType", 0);
            final int deductedMediaCount = data.getIntExtra("count", 0);

            if (mediaType == 4) {
                // Worked case: 12 apps with 3 deleted in the list screen leaves appFile_Count 9,
                // and the label is redrawn with 9.
                appFile_Count -= deductedMediaCount;
                btn_apps.setText(getString(R.string.file_count, getString(R.string.file_type_app), appFile_Count));
            } else if (mediaType == 1) {
                imageFile_Count -= deductedMediaCount;
                btn_image.setText(getString(R.string.file_count, getString(R.string.file_type_photo), imageFile_Count));
            } else if (mediaType == 3) {
                audioFile_Count -= deductedMediaCount;
                btn_audio.setText(getString(R.string.file_count, getString(R.string.file_type_music), audioFile_Count));
            } else if (mediaType == 2) {
                videoFile_Count -= deductedMediaCount;
                btn_video.setText(getString(R.string.file_count, getString(R.string.file_type_video), videoFile_Count));
            } else if (mediaType == 11) {
                docFile_Count -= deductedMediaCount;
                btn_doc.setText(getString(R.string.file_count, getString(R.string.file_type_file), docFile_Count));
            } else if (mediaType == 14) {
                otherFile_Count -= deductedMediaCount;
                btn_other.setText(getString(R.string.file_count, getString(R.string.file_type_other), otherFile_Count));
            }
        }
    }


    /**
     * Uses the large native ad view; the list screen uses a header banner instead.
     */
    private void doEngineWork() {
        if (Constants.IS_ADS_FILE) {
            aHandler = new AHandler();
            LinearLayout ads_layout = (LinearLayout) findViewById(R.id.adsbanner);
            if (FileUtils.isNetworkConnected(this)) {
                if (ads_layout != null) {
                    ads_layout.setVisibility(View.VISIBLE);
                    ads_layout.addView(aHandler.showNativeLarge(this));
                }
            }
        }
    }


    private void showFullAd() {
        // Skipped when ads are off, when offline, or when doEngineWork created no handler.
        if (Constants.IS_ADS_FILE && FileUtils.isNetworkConnected(this) && aHandler != null) {
            aHandler.showFullAds(this, false);
        }
    }

}
