package com.cytezo.shareall_pro;

/**
 * Build constants. IS_ADS_FILE is true in this free build (the one with the remove-ads prompt), so
 * the screens that check it show banners and full ads like the ones that don't.
 */
public class Constants {

    public static final boolean IS_ADS_FILE = true;
}
