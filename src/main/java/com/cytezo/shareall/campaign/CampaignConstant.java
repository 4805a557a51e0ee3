package com.cytezo.shareall.campaign;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.fcm.MapperUtils;

import com.cytezo.shareall.activity.MapperActivity;

/**
 * Where a campaign's OK leads: a deep link is a MapperActivity key, a URL opens in the browser.
 */
public class CampaignConstant {

    public CampaignConstant(Context context) {
    }

    public void openDeepLink(Activity activity, String pageId) {
        activity.startActivity(new Intent(activity, MapperActivity.class).putExtra(MapperUtils.keyValue, pageId));
    }

    public void openURL(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
