/*
 * Acts as a PIN lock screen. It reads the stored PIN and a recovery flag from Prefs. If no PIN is
 * stored, it clears MainActivity.isMainMenuPassword, opens MainActivity when launched with
 * from_splash, and finishes. Keypad buttons edit the PIN field, and every edit reaches
 * onTextChanged, which unlocks on a match or sets an error. Forgot-password swaps a
 * PassRecoveryFragment into the container, and Back from the PIN pad goes to the home screen.
 */
package com.cytezo.shareall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.adshandler.AHandler;

import com.app.share.util.Prefs;
import com.cytezo.shareall.R;
import com.cytezo.shareall.fmanager.utils.FileUtils;
import com.cytezo.shareall.fragments.PassRecoveryFragment;
import com.cytezo.shareall_pro.Constants;

public class PasswordPageActivity extends AppCompatActivity implements TextWatcher {


    public EditText etPin;
    private FrameLayout frameLayout;
    private String password;
    private AHandler aHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        setContentView(R.layout.activity_password_page);
        etPin = (EditText) findViewById(R.id.etv_pin);
        frameLayout = (FrameLayout) findViewById(R.id.container);
        etPin.addTextChangedListener(this);


        // The "" default stands for "no PIN set" and is what the empty check below tests for.
        password = Prefs.getStringPref(this, "PREF_SAVE_PASSWORD", "");
        boolean isPswrdRec = Prefs.getBooleanPref(this, "PREF_PASSWORD_RECOVERY_ENABLE", false);

        if(isPswrdRec)
        {
            (findViewById(R.id.ibtn_forget_password)).setVisibility(View.VISIBLE);
        }



        // finish() doesn't return from onCreate, so startAds and doEngineWork still run for this
        // closing activity.
        if (TextUtils.isEmpty(password)) {

            MainActivity.isMainMenuPassword = false;
            if (getIntent().getBooleanExtra("from_splash", false)) {

                Intent mainIntent = new Intent(this, MainActivity.class);
                startActivity(mainIntent);
            }
            finish();

        }

        startAds();
        doEngineWork();
    }

    public void onClickPasswordRecovery(View view)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, new PassRecoveryFragment());
        // Adding the fragment to the back stack is what onBackPressed counts to tell recovery
        // apart from the PIN pad.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void onClickKeyPadButton(View view) {

        // Input is capped at 6 characters, and each press appends its button label. For example,
        // "12" plus a press of 3 gives "123". setText then fires onTextChanged.
        if (etPin.length() < 6) {
            StringBuffer stringbuffer = new StringBuffer();

            stringbuffer.append(etPin.getText().toString());

            stringbuffer.append(((Button) view).getText().toString());
            etPin.setText(stringbuffer.toString());
        }

    }

    /**
     * Removes the last character and clears any wrong-PIN error, so "123" becomes "12".
     */
    public void onClickKeyPadButtonBack(View v) {
        if (etPin.length() > 0) {
            StringBuffer stringbuffer = new StringBuffer();

            stringbuffer.append(etPin.getText().toString());
            if (stringbuffer.length() > 0) {
                stringbuffer.deleteCharAt(stringbuffer.length() - 1);
                etPin.setText(stringbuffer);
            }
        }
        etPin.setError(null);
    }

    public void onClickKeyPadButtonCross(View v) {
        etPin.setText("");
        etPin.setError(null);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        String pin = etPin.getText().toString();
        // Checking starts at 4 characters. With a stored PIN of "1234", typing "1234" unlocks,
        // while "1235" is as long as the PIN and shows wrong_pin. With "123456", typing "1234"
        // neither matches nor reaches length 6, so no error appears yet.
        if (pin.length() >= 4) {
            if (pin.equals(password)) {
                MainActivity.isMainMenuPassword = false;
                if (getIntent().getBooleanExtra("from_splash", false)) {

                    Intent mainIntent = new Intent(this, MainActivity.class);
                    startActivity(mainIntent);

                }
                finish();

            } else if (pin.length() >= password.length()) {
                etPin.setError(getResources().getString(R.string.wrong_pin));
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Back from the recovery screen returns to the PIN pad. Back from the PIN pad closes this gate
     * and sends the user to the home screen instead of back into the app.
     */
    @Override
    public void onBackPressed() {
        // The count must be read before super.onBackPressed, which pops the recovery fragment and
        // would leave the count at 0.
        boolean closesRecovery = getSupportFragmentManager().getBackStackEntryCount() > 0;
        super.onBackPressed();
        if (closesRecovery)
            return;
        // With no fragment to pop, super has already finished this activity; the HOME intent then
        // sends the user to the launcher instead of the screen underneath.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    private void startAds() {
        if (Constants.IS_ADS_FILE) {
        }
    }

    private void doEngineWork() {
        // The banner is added only when the ads flag is set, the network is up and the layout has
        // an adsbanner view. aHandler is created only under the flag.
        if (Constants.IS_ADS_FILE) {
            aHandler = new AHandler();
            LinearLayout ads_layout = (LinearLayout) findViewById(R.id.adsbanner);
            if ((FileUtils.isNetworkConnected(this)) && (ads_layout != null)) {
                ads_layout.setVisibility(View.VISIBLE);
                ads_layout.addView(aHandler.getBannerHeader(this));

            }

        }
    }

    private void showFullAd() {
        if (Constants.IS_ADS_FILE) {

            if ((FileUtils.isNetworkConnected(this)) && (aHandler != null)) {
                aHandler.showFullAds(this, false);

            }
        }
    }
}
