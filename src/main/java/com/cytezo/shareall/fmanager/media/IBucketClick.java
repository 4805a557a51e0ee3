/*
 * Callback for a bucket tap, giving a bucket type code and its path.
 */
package com.cytezo.shareall.fmanager.media;

public interface IBucketClick {


	int IMAGE_BUCKET = 1;
	int VIDEO_BUCKET = 2;
	public void onBucketClick(int type, String path);
}
