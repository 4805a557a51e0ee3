package com.cytezo.shareall.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.share.activity.BaseActivity;
import com.cytezo.shareall.R;
import com.cytezo.shareall.fmanager.appsbackup.AppPreference;
import com.cytezo.shareall.fmanager.appsbackup.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The settings that other screens read: hidden files in the send picker, the app's language and
 * the apps backup folder.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.action_settings);
        final AppPreference preference = AppPreference.getInstance(this);

        SwitchCompat switchHidden = (SwitchCompat) findViewById(R.id.switch_hidden);
        switchHidden.setChecked(preference.getFilesHiddenStatus());
        switchHidden.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preference.showHiddenFiles(isChecked);
                SendActivity.showHidden = isChecked;
            }
        });

        // Position 0 is the phone's language, then each code of Utility.getLcode's table.
        List<String> languages = new ArrayList<>();
        languages.add(getString(R.string.phone_language));
        for (int i = 1; !TextUtils.isEmpty(Utility.getLcode(i)); i++) {
            Locale locale = new Locale(Utility.getLcode(i));
            languages.add(locale.getDisplayLanguage(locale));
        }
        Spinner spinnerLanguage = (Spinner) findViewById(R.id.spinner_language);
        spinnerLanguage.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, languages));
        spinnerLanguage.setSelection(preference.getAppLanguage(), false);
        spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == preference.getAppLanguage())
                    return;
                preference.setAppLanguage(position);
                Utility.changeLang(Utility.getLcode(position), SettingsActivity.this);
                // MainActivity applies the language when it is created, so it starts afresh.
                startActivity(new Intent(SettingsActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final TextView txtBackupFolder = (TextView) findViewById(R.id.txt_backup_folder);
        txtBackupFolder.setText(preference.getAppStorage());
        findViewById(R.id.layout_backup_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText input = new EditText(SettingsActivity.this);
                input.setText(preference.getAppStorage());
                new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle(R.string.backup_folder)
                        .setView(input)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String path = input.getText().toString().trim();
                                if (path.isEmpty())
                                    return;
                                preference.setAppStorage(path);
                                BackupActivity.APK_PATH = path;
                                txtBackupFolder.setText(path);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
