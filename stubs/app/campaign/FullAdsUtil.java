package app.campaign;

import android.app.Activity;
import android.widget.Toast;

/**
 * Stand-in for the ad SDK's full-screen result page (outside code that can't be had): a Toast with
 * the title and message, on the application context because callers may have finished.
 */
public class FullAdsUtil {

    public void showFullAdsCustom(Activity activity, String mapperKey, String title, String message, boolean value) {
        Toast.makeText(activity.getApplicationContext(), title + "\n" + message, Toast.LENGTH_LONG).show();
    }
}
