/*
 * Returns the current display width in pixels, read from the context's resources.
 */
package com.cytezo.shareall.imagefinder;

import android.content.Context;

public class PlatformUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
