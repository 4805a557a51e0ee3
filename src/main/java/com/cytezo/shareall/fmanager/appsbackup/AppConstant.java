/*
 * Holds shared constants: a preference key name, an integer code for the archived fragment, and
 * the profile image file name.
 */
package com.cytezo.shareall.fmanager.appsbackup;

public class AppConstant
{
    public final static String KEY_TEXT_ATTACHED = "isTextAttached";
    public final static int FRAG_ARCHIVED = 1;
    public static final String USER_IMAGE = "user_profile.jpg";

}
