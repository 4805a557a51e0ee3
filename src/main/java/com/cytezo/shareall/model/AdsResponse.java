/*
 * Top-level shape of the ads JSON: a numeric code, a message string and the data block holding the
 * ads.
 */
package com.cytezo.shareall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdsResponse {
    @SerializedName("code")
    @Expose
    public int code;

    @SerializedName("msg")
    @Expose
    public String msg;

    @SerializedName("data")
    @Expose
    public Data data;

}
