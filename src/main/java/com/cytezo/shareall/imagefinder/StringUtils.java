package com.cytezo.shareall.imagefinder;

import java.text.DecimalFormat;

public class StringUtils {

    /** A byte count for people, e.g. 1536 gives "1.5 KB". */
    public static String convertFileSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        double value = size;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("#,##0.#").format(value) + " " + units[unit];
    }
}
