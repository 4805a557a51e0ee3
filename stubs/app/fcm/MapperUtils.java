package app.fcm;

/**
 * Stand-in for the push SDK's mapper keys (outside code that can't be had). keyValue names the
 * notification extra; the other values are the keys MapperActivity routes on, distinct ignoring
 * case because the first match wins.
 */
public class MapperUtils {

    public static final String keyValue = "mapper_key";
    public static final String LAUNCH_SPLASH = "launch_splash";
    public static final String gcmAppLaunch = "gcm_app_launch";
    public static final String gcmRemoveAds = "gcm_remove_ads";
    public static final String gcmFeedbackApp = "gcm_feedback_app";
    public static final String gcmMoreApp = "gcm_more_app";
    public static final String gcmRateApp = "gcm_rate_app";
    public static final String gcmShareApp = "gcm_share_app";
    public static final String KEY_APP_BACKUP = "app_backup";
    public static final String KEY_BATCH_UNINSTALLER = "batch_uninstaller";
    public static final String KEY_CACHE_CLEANER = "cache_cleaner";
    public static final String KEY_JUNKFILE = "junk_file";
    public static final String KEY_JUNKPHOTO = "junk_photo";
}
