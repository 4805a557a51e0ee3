package app.adshandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Space;
import android.widget.Toast;

import com.cytezo.shareall.R;

/**
 * Stand-in for the ad network SDK's handler (outside code that can't be had). Launch, exit and
 * full-screen ad calls do nothing, the splash call answers that no ad was loaded, the banner and
 * native getters give an empty View (a Space, which measures to nothing), and nothing is ever purchased.
 */
public class AHandler {

    public interface OnCacheFullAdLoaded {
        void onFullAdLoaded();

        void onFullAdFailed();
    }

    public void v2CallonAppLaunch(Activity activity) {
    }

    public void v2ManageAppExit(Activity activity) {
    }

    public void v2CallOnBGLaunch(Activity activity) {
    }

    public void v2CallOnSplash(Activity activity, OnCacheFullAdLoaded listener) {
        listener.onFullAdFailed();
    }

    public void showFullAds(Activity activity, boolean value) {
    }

    public void showAboutUs(Activity activity) {
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(activity.getString(R.string.about_version, version))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Shown as a Toast, because MapperActivity calls it after finish(). */
    public void showRemoveAdsPrompt(Activity activity) {
        Toast.makeText(activity.getApplicationContext(), R.string.pro_unavailable, Toast.LENGTH_LONG).show();
    }

    public View getBannerHeader(Activity activity) {
        return new Space(activity);
    }

    public View getBannerFooter(Activity activity) {
        return new Space(activity);
    }

    public View showNativeMedium(Activity activity) {
        return new Space(activity);
    }

    public View showNativeLarge(Activity activity) {
        return new Space(activity);
    }
}
