/*
 * Shows transfers for the single device named by the activity intent's "device_name" extra;
 * without that extra nothing loads.
 */
package com.app.share.fragments;

public class DeviceDetailActivityFragment extends DeviceHistoryFragment {

    @Override
    protected void setUpAdapter() {
        String device_name = getActivity().getIntent().getStringExtra("device_name");
        if (device_name != null) {
            createHistoryData(device_name);
        }
    }

}
