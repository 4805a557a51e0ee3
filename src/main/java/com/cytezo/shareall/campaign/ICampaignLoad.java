/*
 * Single-method callback, invoked without arguments, for a campaign load event.
 */
package com.cytezo.shareall.campaign;

public interface ICampaignLoad {
    void onCampaignLoad();
}
