/*
 * Each intent goes through start(), which catches ActivityNotFoundException and only logs it, so a
 * device with no mail client or app store does not crash.
 */
package app.serviceprovider;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.cytezo.shareall.R;

/**
 * Stand-in for the maker's service-provider SDK (outside code that can't be had): sharing, the
 * app store, the Pro upgrade and feedback through the platform's intents. Nothing is purchased.
 */
public class Utils {

    public void shareUrl(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        start(context, Intent.createChooser(intent, null));
    }

    public void moreApps(Context context) {
        start(context, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MARKET));
    }

    public void removeAds(Context context) {
        Toast.makeText(context.getApplicationContext(), R.string.pro_unavailable, Toast.LENGTH_LONG).show();
    }

    public void sendFeedback(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + version);
        start(context, intent);
    }

    private void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
