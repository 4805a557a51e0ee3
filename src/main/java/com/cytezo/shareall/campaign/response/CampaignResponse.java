/*
 * Gson model of a campaign reply: status, message, lists of redirections, icons and page settings,
 * and a feature block. List and object fields start non-null, so a reply lacking those keys leaves
 * them empty instead of null.
 */
package com.cytezo.shareall.campaign.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CampaignResponse {

    @SerializedName("status")
    @Expose
    public int status;

    @SerializedName("message")
    @Expose
    public String message;

    /**
     * Filled from the JSON key "response", not "redirection".
     */
    @SerializedName("response")
    @Expose
    public List<Redirection> redirection = new ArrayList<>();

    @SerializedName("icons")
    @Expose
    public List<AdsIcon> icons = new ArrayList<>();

    @SerializedName("pageconfig")
    @Expose
    public List<PageConfig> pageconfig = new ArrayList<>();

    @SerializedName("features")
    @Expose
    public NotificationTime features = new NotificationTime();

}
