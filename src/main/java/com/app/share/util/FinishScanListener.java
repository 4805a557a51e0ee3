/*
 * Callback for a scan: either the found clients or a failure.
 */
package com.app.share.util;

import com.app.share.connection.ClientScanResult;

import java.util.ArrayList;

public interface FinishScanListener {
    void onFinishScan(ArrayList<ClientScanResult> results);
    void onFailure();
}
