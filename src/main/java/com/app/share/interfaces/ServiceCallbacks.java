package com.app.share.interfaces;

import android.os.Message;

import com.app.share.connection.ClientScanResult;

//Defining the Contract between the service and the Activity
public interface ServiceCallbacks {

    public void updateReceiver(ClientScanResult client);

    public void handleMessage(Message msg);

    public void updateScanStatus(String msg);

    /**
     * Lets the service ask the activity whether a transfer is in progress.
     */
    boolean isTransferingData();
}
