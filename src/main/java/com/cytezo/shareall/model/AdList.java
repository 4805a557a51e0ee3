/*
 * Describes one ad entry as Gson reads it from the ads JSON: colors as strings, bold flags as
 * ints, a type code that picks its layout, and the apps it promotes. Entries sort by ascending
 * priority.
 */
package com.cytezo.shareall.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AdList implements Comparable<AdList> {
    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("titleBold")
    @Expose
    public int titleBold;

    @SerializedName("titleColor")
    @Expose
    public String titleColor;

    @SerializedName("image")
    @Expose
    public String image;

    @SerializedName("adId")
    @Expose
    public int adId;

    @SerializedName("hasFooter")
    @Expose
    public boolean hasFooter;

    @SerializedName("bgColor")
    @Expose
    public String bgColor;

    @SerializedName("priority")
    @Expose
    public int priority;

    /**
     * Starts as an empty list, which stays when the JSON has no appList key.
     */
    @SerializedName("appList")
    @Expose
    public List<AppList> appList = new ArrayList<>();

    @SerializedName("type")
    @Expose
    public int type;

    /**
     * Orders by priority alone, lowest first, so Collections.sort puts a priority 1 entry before a
     * priority 3 one. Equal priorities compare as 0 and keep their input order, since that sort is
     * stable.
     */
    @Override
    public int compareTo(@NonNull AdList another) {
        if (priority > another.priority)
            return 1;
        else if (priority < another.priority)
            return -1;
        else
            return 0;
    }
}
