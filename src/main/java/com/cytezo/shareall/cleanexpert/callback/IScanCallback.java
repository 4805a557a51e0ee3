/*
 * Callback for a junk scan: a start signal, each JunkInfo as it is found, then the collected list.
 */
package com.cytezo.shareall.cleanexpert.callback;

import com.cytezo.shareall.cleanexpert.model.JunkInfo;

import java.util.ArrayList;

public interface IScanCallback {
    void onBegin();

    void onProgress(JunkInfo junk);

    void onFinish(ArrayList<JunkInfo> list);
}
