/*
 * Entry for one media bucket, keyed by its numeric id, with an optional URL, a status flag and
 * counters. Equality and hashing use only bucketId.
 */
package com.cytezo.shareall.fmanager;

public class BucketEntry {
  public String bucketName;
  public String bucketUrl=null;
  public int bucketId;
  public boolean status=false;
  public long date_added;
  public int datacount;

  /**
   * The name is stored as an empty string when it is null; the URL is stored as given and may stay
   * null.
   */
  public BucketEntry(int id, String name,String url,boolean status){
        bucketId = id;
        bucketName = ensureNotNull(name);
        this.bucketUrl=url;
        this.status=status;
  }

  @Override
  public int hashCode() {
    // This must agree with equals: two entries with the same bucketId but different names are
    // equal, so a HashSet keeps only one of them.
    return bucketId;
  }

  @Override
  public boolean equals(Object object) {
    if (object instanceof BucketEntry) {
      BucketEntry entry = (BucketEntry) object;
      return bucketId == entry.bucketId;
    }
    return false;
  }

  /**
   * A null value becomes the empty string; any other value is returned unchanged.
   */
  public static String ensureNotNull(String value) {
    return value == null ? "" : value;
  }
}
