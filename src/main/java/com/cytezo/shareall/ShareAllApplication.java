package com.cytezo.shareall;

import android.app.Application;

/**
 * The application. width is the screen width in pixels, which the grid adapters divide into cells.
 */
public class ShareAllApplication extends Application {

    public static int width;

    @Override
    public void onCreate() {
        super.onCreate();
        width = getResources().getDisplayMetrics().widthPixels;
    }
}
