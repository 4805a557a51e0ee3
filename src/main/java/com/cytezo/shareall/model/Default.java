/*
 * Holds a second ad list under the JSON key list, which stays empty when that key is absent.
 */
package com.cytezo.shareall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Default {
    @SerializedName("list")
    @Expose
    public List<AdList> list = new ArrayList<>();
}
