/*
 * Shows an image file in an ImageView through Picasso, resized to the given width and height and
 * center-cropped, with a placeholder drawable shown meanwhile. The background step only passes the
 * first path through, and onPostExecute starts the Picasso request. A static helper looks up an
 * installed app's icon from a path.
 */
package com.cytezo.shareall.fmanager.media;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageLoadAsync extends MediaAsync<String, String, String> {
	private ImageView mImageView;
	private Context mContext;
	private int loadingdrawable;
	private int mWidth;
	private int mHeight;

	public ImageLoadAsync(Context context, ImageView imageView, int width,
			int loadingdrawable) {
		mImageView = imageView;
		mContext = context;
		this.loadingdrawable = loadingdrawable;
		this.mWidth = width;
	}

	public void setHeight(int height) {
		this.mHeight = height;
	}

	@Override
	protected String doInBackground(String... params) {

		String path = null;
		if (params[0] != null)
			path = params[0];

		return path;
	}

	private static final int MAX_WIDTH = 1024;
	private static final int MAX_HEIGHT = 768;

	@Override
	protected void onPostExecute(String result) {
		// A height of 0, the default when setHeight is not called, gives a square of the width.
		if (mHeight == 0)
			mHeight = mWidth;

		if (result != null) {
			// Drops any earlier request on this view so that a recycled view does not get a stale
			// image.
			Picasso.get().cancelRequest(mImageView);
			Picasso.get().load(new File(result))
					.resize(mWidth, mHeight).centerCrop()
					.placeholder(loadingdrawable).into(mImageView);
		} else {

			// With no path, the placeholder itself is loaded at the same size.
			Picasso.get().load(loadingdrawable)
					.resize(mWidth, mHeight).centerCrop()
					.placeholder(loadingdrawable).into(mImageView);
		}
	}

	public static Drawable loadAppIcon(Context context, String path) {
		Drawable icon = null;
		try {
			// For "/data/app/com.example-1/base.apk", segment 3 is "com.example-1", and the next
			// line cuts it at the last dash to "com.example".
			String apkName = path.split("/")[3];
			String cleanApp = apkName.substring(0, apkName.lastIndexOf("-"));
			icon = context.getPackageManager().getApplicationIcon(cleanApp);

		} catch (Exception e) {
			// A short path, a name with no dash or an unknown package all end here and return
			// null.
			e.printStackTrace();

		}

		return icon;
	}

}
