/*
 * Shows the text passed in the KEY_TEXT extra as a message under the app's name, and closes when
 * OK is tapped; nothing is returned to the caller.
 */
package com.cytezo.shareall.firebase;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.cytezo.shareall.R;

/**
 * Dialog-themed screen that shows a push message's text (extra KEY_TEXT) with OK.
 */
public class InAppPrompt extends AppCompatActivity {
    /**
     * Extra key under which the caller must put the message.
     */
    public static final String KEY_TEXT = "text";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        setTitle(R.string.app_name);
        ((TextView) findViewById(R.id.txt_message)).setText(getIntent().getStringExtra(KEY_TEXT));
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
