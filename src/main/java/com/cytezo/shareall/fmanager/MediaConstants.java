/*
 * Shared constants: distinct int codes 1 to 15 for media kinds, and category labels used both as
 * file names and as page values under the PAGE_TYPE key. The FILE_ and PAGE_ labels hold identical
 * strings, apart from PAGE_WHATSAPP, which has no FILE_ counterpart.
 */
package com.cytezo.shareall.fmanager;

public class MediaConstants {
    /**
     * The codes run from 1 to 15 with no gaps and no zero, so 0 can never match any of them.
     */
    public static final int MEDIA_IMAGE = 1;
    public static final int MEDIA_VIDEO = 2;
    public static final int MEDIA_AUDIO = 3;
    public static final int MEDIA_APK = 4;
    public static final int MEDIA_PDF = 5;
    public static final int MEDIA_TXT = 6;
    public static final int MEDIA_CSV = 7;
    public static final int MEDIA_XML = 8;
    public static final int MEDIA_ZIP = 9;
    public static final int MEDIA_RAR = 10;
    public static final int MEDIA_DOC = 11;
    public static final int MEDIA_PPT = 12;
    public static final int MEDIA_XLS = 13;
    public static final int MEDIA_FILE = 14;
    public static final int MEDIA_FOLDER = 15;

    /**
     * These strings equal their PAGE_ counterparts; for example, FILE_MUSIC.equals(PAGE_MUSIC) is
     * true.
     */
    public static final String FILE_DOWNLOADS = "Downloads";
    public static final String FILE_MUSIC = "Music";
    public static final String FILE_VIDEOS = "Videos";
    public static final String FILE_IMAGES = "Images";
    public static final String FILE_APPS = "Apps";
    public static final String FILE_COMPRESSED = "Compressed";
    public static final String FILE_DOCUMENTS = "Documents";
    public static final String FILE_PDF = "PDF";

    /**
     * The key under which one of the PAGE_ values below is stored.
     */
    public static final String PAGE_TYPE = "page_type";
    /**
     * This is the only page value with no matching FILE_ constant.
     */
    public static final String PAGE_WHATSAPP = "WhatsApp Images";
    public static final String PAGE_DOWNLOADS = "Downloads";
    public static final String PAGE_MUSIC = "Music";
    public static final String PAGE_VIDEOS = "Videos";
    public static final String PAGE_IMAGES = "Images";
    public static final String PAGE_APPS = "Apps";
    public static final String PAGE_COMPRESSED = "Compressed";
    public static final String PAGE_DOCUMENTS = "Documents";
    public static final String PAGE_PDF = "PDF";
}
