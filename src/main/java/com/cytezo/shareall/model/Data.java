/*
 * Data block of the ads response: a default list under the JSON key default and the main ad list
 * under the key list.
 */
package com.cytezo.shareall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {
    @SerializedName("default")
    @Expose
    public Default _default;

    @SerializedName("list")
    @Expose
    public List<AdList> adList = new ArrayList<>();
}
