package com.cytezo.shareall.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.TextView;

import com.cytezo.shareall.R;

/**
 * Tells how sending and receiving work, with OK.
 */
public class InformationDialog extends AppCompatDialog {

    public InformationDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        setTitle(R.string.information);
        ((TextView) findViewById(R.id.txt_message)).setText(R.string.information_text);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
