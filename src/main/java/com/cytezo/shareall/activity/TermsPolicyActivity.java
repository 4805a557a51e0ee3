/*
 * Shows a terms-and-policy screen until the user accepts it, then routes later launches straight
 * on to MainActivity. Pressing the start button stores acceptance in AppPreference and opens
 * FireBase. On the next launch, onCreate sees that flag, hides the button and calls callMain,
 * which starts MainActivity after a fixed delay. The message text is turned into a spannable
 * string with two tappable ranges, each opening a web page in a browser.
 */
package com.cytezo.shareall.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adshandler.AHandler;

import com.app.share.activity.BaseActivity;
import com.cytezo.shareall.R;
import com.cytezo.shareall.firebase.FireBase;
import com.cytezo.shareall.fmanager.appsbackup.AppPreference;

public class TermsPolicyActivity extends BaseActivity {

    public static final String URL_POLICY="http://appmaker.example/privacy-policy.php";
    public static final String URL_TERMS_CONDTNS="http://appmaker.example/terms-conditions.php";

    RelativeLayout buttonlayout;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_policy);

        buttonlayout = (RelativeLayout)findViewById(R.id.buttonlayout);
        // When terms were already accepted, only the button is hidden; the rest of onCreate still
        // runs, so the screen stays visible until callMain's delayed launch fires.
        if(AppPreference.getInstance(this).getKeyTermsAccepted()){
            buttonlayout.setVisibility(View.GONE);
            callMain();
        }

        // setStatusBarColor needs API 21, and it only takes effect when the translucent flag is
        // cleared and the system-bar-backgrounds flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        TextView legalDescription = (TextView) findViewById(R.id.txt_post_message);

        if (legalDescription != null) {
            // Without LinkMovementMethod the ClickableSpans would be drawn but would not react to
            // taps.
            legalDescription.setMovementMethod(LinkMovementMethod.getInstance());
            legalDescription.setText(addClickablePart(getString(R.string.terms_policy_message_filled)), TextView.BufferType.SPANNABLE);
        }

        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acceptance is saved before leaving, so the next onCreate takes the accepted
                // branch.
                AppPreference.getInstance(TermsPolicyActivity.this).setKeyTermsAccepted(true);
                startActivity(new Intent(TermsPolicyActivity.this,FireBase.class));
                finish();
            }
        });
    }


    // Span offsets match the layout of the terms_policy_message_filled text.
    private SpannableStringBuilder addClickablePart(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_POLICY));
                startActivity(browserIntent);
            }
        };
        // The half-open range 33 to 47 (14 characters) opens the policy page.
        ssb.setSpan(clickableSpan, 33, 47, 0);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_TERMS_CONDTNS));
                startActivity(browserIntent);
            }
        };
        // The range from 52 to the end opens the terms page, so the string must be at least 52
        // characters long or setSpan throws.
        ssb.setSpan(clickableSpan2, 52, str.length(), 0);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.WHITE);
        // The white colour covers the whole text, link ranges included.
        ssb.setSpan(foregroundColorSpan, 0, ssb.length(), 0);

        return ssb;
    }


    private void callMain() {
        // Both callbacks are empty, so navigation never waits on them; only the timer below
        // decides when MainActivity opens.
        new AHandler().v2CallOnSplash(TermsPolicyActivity.this, new AHandler.OnCacheFullAdLoaded() {
            @Override
            public void onFullAdLoaded() {

            }

            @Override
            public void onFullAdFailed() {

            }
        });
        // After 3000 ms this forwards KEY_NEW_OPEN from the incoming intent (null if absent), then
        // finishes so Back does not return here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(TermsPolicyActivity.this, MainActivity.class).putExtra(MainActivity.KEY_NEW_OPEN, getIntent().getStringExtra(MainActivity.KEY_NEW_OPEN)));
                finish();
            }
        }, 3000);
    }
}
