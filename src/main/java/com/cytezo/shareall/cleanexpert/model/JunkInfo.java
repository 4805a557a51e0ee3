package com.cytezo.shareall.cleanexpert.model;

import java.util.ArrayList;

/**
 * One junk entry: a running process, an app's cache, or a file. Natural order is by size, smallest
 * first.
 */
public class JunkInfo implements Comparable<JunkInfo> {
    public String mName;
    public long mSize;
    public String mPackageName;
    public String mPath;
    /**
     * Entries grouped under this one; a parent's size is the sum of its children's.
     */
    public ArrayList<JunkInfo> mChildren;
    /**
     * Every entry starts selected for cleaning.
     */
    public boolean mIsChecked = true;

    @Override
    public int compareTo(JunkInfo another) {
        return mSize < another.mSize ? -1 : (mSize == another.mSize ? 0 : 1);
    }
}
