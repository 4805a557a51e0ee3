package com.cytezo.shareall.campaign.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one campaign icon: its picture and label, the dialog it opens (header,
 * description, colours) and where OK leads: subtype "DEEPLINK" opens page_id through the mapper,
 * "URL" opens clickurl.
 */
public class AdsIcon {
    @SerializedName("src")
    @Expose
    public String src;

    @SerializedName("srctext")
    @Expose
    public String srctext;

    @SerializedName("subtype")
    @Expose
    public String subtype;

    @SerializedName("page_id")
    @Expose
    public String page_id;

    @SerializedName("clickurl")
    @Expose
    public String clickurl;

    @SerializedName("headertext")
    @Expose
    public String headertext;

    @SerializedName("description")
    @Expose
    public String description;

    @SerializedName("bgcolor")
    @Expose
    public String bgcolor;

    @SerializedName("textcolor")
    @Expose
    public String textcolor;
}
