package com.cytezo.shareall.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.app.share.activity.BaseActivity;
import com.app.share.util.Prefs;
import com.cytezo.shareall.R;

/**
 * Sets the security question and answer that the lock's forgot-PIN screen asks for. The answer is
 * stored exactly as typed, because the recovery screen compares it with a case-sensitive equals.
 */
public class SetPassRecoveryActivity extends BaseActivity {

    private EditText etQuestion;
    private EditText etAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pass_recovery);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        etQuestion = (EditText) findViewById(R.id.etv_question);
        etAnswer = (EditText) findViewById(R.id.etv_pin_ans);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cml_change_password, menu);
        menu.findItem(R.id.menu_next).setTitle(R.string.done);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_next:
                onDone();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onDone() {
        String question = etQuestion.getText().toString().trim();
        String answer = etAnswer.getText().toString();
        if (TextUtils.isEmpty(question)) {
            etQuestion.setError(getString(R.string.enter_question));
        } else if (TextUtils.isEmpty(answer)) {
            etAnswer.setError(getString(R.string.enter_password_answer));
        } else if (answer.length() < 4) {
            etAnswer.setError(getString(R.string.answer_minimum_characters));
        } else {
            Prefs.setStringPref(this, "PREF_SECURITY_QUESTION", question);
            Prefs.setStringPref(this, "PREF_SECURITY_ANSWER", answer);
            Prefs.setBooleanPref(this, "PREF_PASSWORD_RECOVERY_ENABLE", true);
            showToast(R.string.recovery_saved);
            finish();
        }
    }
}
