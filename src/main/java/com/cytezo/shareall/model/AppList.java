/*
 * One promoted app inside an ad as Gson fills it from JSON: icon and download URLs, display texts,
 * string colors and int bold flags that the ad views read directly.
 */
package com.cytezo.shareall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppList {
    @SerializedName("iconURL")
    @Expose
    public String iconURL;

    @SerializedName("nameText")
    @Expose
    public String nameText;

    @SerializedName("nameColor")
    @Expose
    public String nameColor;

    @SerializedName("nameBold")
    @Expose
    public int nameBold;

    /**
     * Kept as a string; the ad view parses it with Float.parseFloat only when it is non-null and
     * non-empty.
     */
    @SerializedName("rating")
    @Expose
    public String rating;

    @SerializedName("buttonText")
    @Expose
    public String buttonText;

    @SerializedName("buttonColor")
    @Expose
    public String buttonColor;

    @SerializedName("buttonBold")
    @Expose
    public int buttonBold;

    @SerializedName("buttonBgColor")
    @Expose
    public String buttonBgColor;

    /**
     * Package name checked against installed apps; an installed app is launched, otherwise
     * downloadURL is opened.
     */
    @SerializedName("pkgId")
    @Expose
    public String pkgId;

    @SerializedName("downloadURL")
    @Expose
    public String downloadURL;
}
