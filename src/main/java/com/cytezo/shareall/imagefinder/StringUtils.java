package com.cytezo.shareall.imagefinder;

import com.cytezo.shareall.fmanager.utils.FileUtils;

public class StringUtils {

    /** A byte count for people, e.g. 1536 gives "1.5 KB". */
    public static String convertFileSize(long size) {
        return FileUtils.formatFileSize(size);
    }
}
