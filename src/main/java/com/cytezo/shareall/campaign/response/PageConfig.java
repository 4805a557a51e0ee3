/*
 * Gson model of one page entry: id, name and ad setting, each read as a string; a missing key
 * leaves it null.
 */
package com.cytezo.shareall.campaign.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PageConfig {
    @SerializedName("pageId")
    @Expose
    public String pageId;

    @SerializedName("pageName")
    @Expose
    public String pageName;

    @SerializedName("adConfig")
    @Expose
    public String adConfig;
}
