package com.cytezo.shareall.cleanexpert.util;

import android.widget.ProgressBar;

/**
 * The cleaner's name for the file manager's progress bar animation.
 */
public class ProgressBarAnimation extends com.cytezo.shareall.fmanager.utils.ProgressBarAnimation {

    public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
        super(progressBar, from, to);
    }
}
