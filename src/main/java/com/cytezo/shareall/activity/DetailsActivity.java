/*
 * Shows a detail screen for an app (AppInfo) or a media item (MediaData), both taken from the
 * DataShare singleton rather than the intent. The screen has an image, an optional title and a
 * text block of file facts. onCreate binds the views and then runs setupAppInfo before
 * setupMediaData. Each setup does nothing when its object is null; if both are set, the media
 * setup runs last and overwrites the image, title and description. Tapping the root layout behaves
 * like Back.
 */
package com.cytezo.shareall.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.share.activity.BaseActivity;
import com.cytezo.shareall.R;
import com.cytezo.shareall.fmanager.MediaData;
import com.cytezo.shareall.fmanager.appsbackup.AppInfo;
import com.cytezo.shareall.fmanager.media.ImageLoadAsync;
import com.cytezo.shareall.fmanager.media.MediaAsync;
import com.cytezo.shareall.fmanager.media.VideoLoadAsync;
import com.cytezo.shareall.fmanager.utils.DataShare;
import com.cytezo.shareall.fmanager.utils.FileUtils;

import java.io.File;

public class DetailsActivity extends BaseActivity {
	public ImageView image;
	private TextView txt_title, txt_desc;
	private RelativeLayout rootlayout;

	private AppInfo appInfo;
	private MediaData mediaData;
	private boolean isTextAttached;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_detail);
		appInfo = DataShare.getInstance().getAppInfo();
		mediaData = DataShare.getInstance().getMediaData();
		isTextAttached = getIntent().getBooleanExtra("isTextAttached", false);

		rootlayout = (RelativeLayout) findViewById(R.id.rootlayout);
		image = (ImageView) findViewById(R.id.image);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_desc = (TextView) findViewById(R.id.txt_details);

		rootlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setupAppInfo();
		setupMediaData();
	}

	private void setupMediaData() {
		if (mediaData != null) {
			int media_type = mediaData.getMediaType();
			// A dimension named for height is what every loader below gets as its size argument.
			int width = getResources().getDimensionPixelSize(R.dimen.image_detail_height);
			ImageLoadAsync loadAsync;
			// Case 1 loads the file itself as an image and 2 loads it through the video loader.
			// Case 3 loads the cover path with a type-based placeholder, and 4 shows the icon of
			// the ApplicationInfo the item carries. Any other type runs the image loader with a
			// one-element array whose element is null, next to the placeholder from
			// FileUtils.getFileImage.
			switch (media_type) {
				case 1:
					loadAsync = new ImageLoadAsync(this, image, width, R.drawable.fm_transparent);
					loadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, new String[] { mediaData.getMediaPath() });
					break;
				case 2:
					new VideoLoadAsync(this, image, false, width, -1).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, new String[] { mediaData.getMediaPath() });
					break;
				case 3:
					loadAsync = new ImageLoadAsync(this, image, width, FileUtils.getFileImage(media_type));
					loadAsync .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, new String[] { mediaData.getMediaCoverPath() });
					
					break;
				case 4:
					image.setImageDrawable(getPackageManager().getApplicationIcon(mediaData.getApplicationInfo()));
					break;
				default:
					loadAsync = new ImageLoadAsync(this, image, width, FileUtils.getFileImage(media_type));
					loadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, new String[1]);
					break;
			}
			if (isTextAttached) {
				// The title is the text after the last '/', so "/sdcard/DCIM/a.jpg" gives "a.jpg".
				// A path with no '/' gives lastIndexOf -1 and therefore the whole path.
				txt_title.setText(mediaData.getMediaPath().substring(mediaData.getMediaPath().lastIndexOf("/") + 1));
			} else {
				txt_title.setVisibility(View.GONE);
			}
			txt_desc.setText(showFileInfo(mediaData));
		}
	}

	private void setupAppInfo() {
		if (appInfo != null) {
			Bitmap bitmap = appInfo.getAppIconBitmap();
			if (bitmap != null)
				image.setImageBitmap(bitmap);
			else {
				try {
					// With no cached bitmap, the icon comes from the package's PackageInfo, with
					// sourceDir and publicSourceDir pointed at the stored path before
					// getApplicationIcon reads them. The cast needs the image's parent to be a
					// LinearLayout. The 500-pixel height and 30-pixel padding apply only on this
					// fallback path.
					PackageInfo packageInfo = getPackageManager().getPackageInfo(appInfo.getPackageName(), PackageManager.GET_PERMISSIONS);
					packageInfo.applicationInfo.sourceDir = appInfo.getPath();
					packageInfo.applicationInfo.publicSourceDir = appInfo.getPath();
					((LinearLayout.LayoutParams) image.getLayoutParams()).height = 500;
					image.setPadding(30, 30, 30, 30);
					image.setImageDrawable(getPackageManager().getApplicationIcon(packageInfo.applicationInfo));
				} catch (Exception e) {
					image.setImageBitmap(null);
				}
			}
			txt_title.setText(appInfo.getAppName());
			txt_desc.setText(showFileInfo(appInfo));
		}
	}

	/**
	 * App version: the size of the file at getPath, a blank line, then its last-modified date.
	 */
	private String showFileInfo(AppInfo info) {
		StringBuilder message = new StringBuilder();
		File file = new File(info.getPath());
		message.append(getString(R.string.size_s, FileUtils.formatFileSize(file)))
				.append("\n\n");
		message.append(getString(R.string.date_s, FileUtils.getDate(file.lastModified())))
				.append("\n");
		return message.toString();
	}

	private String showFileInfo(MediaData info) {
		StringBuilder message = new StringBuilder();
		File file = new File(info.getMediaPath());
		CharSequence title = file.getName();
		// The title line is added only when the title TextView is hidden, so the name never shows
		// twice. Size, path and date follow, each separated by a blank line.
		if (!isTextAttached)
			message.append(getString(R.string.title_s, title)).append("\n\n");
		message.append(getString(R.string.size_s, FileUtils.formatFileSize(file)))
				.append("\n\n");
		message.append(getString(R.string.path_s, info.getMediaPath())).append("\n\n");
		message.append(getString(R.string.date_s, FileUtils.getDate(file.lastModified())))
				.append("\n");
		return message.toString();
	}
}
