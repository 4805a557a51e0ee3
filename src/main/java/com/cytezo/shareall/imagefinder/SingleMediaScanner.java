package com.cytezo.shareall.imagefinder;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Asks the media scanner to scan one file, so that a new file appears in the media store and a
 * deleted one leaves it.
 */
public class SingleMediaScanner {

    public SingleMediaScanner(Context context, File file) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
    }
}
