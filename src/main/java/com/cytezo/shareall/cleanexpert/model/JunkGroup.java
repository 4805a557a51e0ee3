package com.cytezo.shareall.cleanexpert.model;

import java.util.ArrayList;

/**
 * One of the five junk groups of the junk screen, with its entries and total size.
 */
public class JunkGroup {
    public static final int GROUP_PROCESS = 0;
    public static final int GROUP_CACHE = 1;
    public static final int GROUP_APK = 2;
    public static final int GROUP_TMP = 3;
    public static final int GROUP_LOG = 4;

    public int junkGroupType;
    public String mName;
    public long mSize;
    public ArrayList<JunkInfo> mChildren;
    /**
     * How many of mChildren are checked.
     */
    public int childSelected;
}
