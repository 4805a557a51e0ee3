package com.cytezo.shareall;

import android.app.Application;

/**
 * The application. width is the screen width in pixels, which the grid adapters divide into cells.
 */
public class ShareAllApplication extends Application {

    public static int width;
    private static ShareAllApplication sInstance;

    /**
     * The running application, for the cleaner's scan tasks, which are built without a Context.
     */
    public static ShareAllApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        width = getResources().getDisplayMetrics().widthPixels;
    }
}
