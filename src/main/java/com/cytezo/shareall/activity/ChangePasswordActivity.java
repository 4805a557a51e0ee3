package com.cytezo.shareall.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.app.share.activity.BaseActivity;
import com.app.share.util.Prefs;
import com.cytezo.shareall.R;

/**
 * Sets a new lock PIN: the PIN is typed once, Next, then typed again to confirm. It is kept to
 * 4..6 digits because the lock's keypad types digits, stops at 6 and checks from 4.
 */
public class ChangePasswordActivity extends BaseActivity {

    private EditText etPin;
    private TextView tvMsg;
    private String newPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        etPin = (EditText) findViewById(R.id.etv_new_pin);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cml_change_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_next:
                onNext();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onNext() {
        String pin = etPin.getText().toString();
        if (pin.length() < 4 || pin.length() > 6 || !TextUtils.isDigitsOnly(pin)) {
            etPin.setError(getString(R.string.pin_length));
        } else if (newPin == null) {
            newPin = pin;
            etPin.setText("");
            etPin.setError(null);
            tvMsg.setText(R.string.confirm_pin);
        } else if (!pin.equals(newPin)) {
            etPin.setError(getString(R.string.pin_mismatch));
        } else {
            Prefs.setStringPref(this, "PREF_SAVE_PASSWORD", pin);
            Prefs.setBooleanPref(this, "PREF_SHOW_PASSWORD", true);
            showToast(R.string.pin_saved);
            finish();
        }
    }
}
