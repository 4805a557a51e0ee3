package com.cytezo.shareall.fmanager.appsbackup;

/**
 * Told how many items are checked in a fragment's list (fragment is AppConstant.FRAG_ARCHIVED).
 */
public interface onCheckChange {
    void oncheckchange(int fragment, int selectedCount);
}
