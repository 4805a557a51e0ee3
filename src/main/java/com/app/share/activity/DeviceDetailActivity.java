/*
 * Detail screen reusing the parent's history loading with its own layout, showing one fragment
 * instead of tabs.
 */
package com.app.share.activity;

import android.support.v4.app.FragmentTransaction;

import com.app.share.fragments.DeviceDetailActivityFragment;
import com.cytezo.shareall.R;

/**
 * Shows the transfer history of a single device in a {@link DeviceDetailActivityFragment}.
 */
public class DeviceDetailActivity extends DeviceAndHistoryActivity {

    protected void setContentViewData() {
        setContentView(R.layout.activity_device_detail);
    }

    /**
     * Runs after every load, so replace keeps a single fragment in the container.
     */
    protected void setUpUI() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(R.id.fragment_container, new DeviceDetailActivityFragment());
        ft.commit();
    }
}
