package com.cytezo.shareall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cytezo.shareall.firebase.FireBase;

/**
 * Splash entry named by the push mapper: hands its extras on to FireBase, the launcher.
 */
public class SplashActivityV3 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, FireBase.class);
        if (getIntent().getExtras() != null)
            intent.putExtras(getIntent().getExtras());
        startActivity(intent);
        finish();
    }
}
