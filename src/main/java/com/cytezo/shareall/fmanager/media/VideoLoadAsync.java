package com.cytezo.shareall.fmanager.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.widget.ImageView;

import com.cytezo.shareall.R;
import com.cytezo.shareall.activity.DetailsActivity;
import com.cytezo.shareall.activity.ReceivedFilesActivityNew;
import com.cytezo.shareall.activity.SearchActivityNew;

/**
 * Shows a square video thumbnail of the given size. The hosts that GalleryCache knows (the
 * fragments and the search, received and details screens) get it through a GalleryCache, which
 * rebinds the row; for any other host this task makes the thumbnail and sets it itself.
 */
public class VideoLoadAsync extends MediaAsync<String, String, Bitmap> {

    /**
     * One cache per thumbnail size, because a GalleryCache scales every bitmap to one width.
     */
    private static final SparseArray<GalleryCache> caches = new SparseArray<>();

    private Fragment fragment;
    private Activity activity;
    private ImageView mImageView;
    private boolean mIsScrolling;
    private int mSize;
    private int mPosition;
    private String mPath;

    public VideoLoadAsync(Fragment fragment, ImageView imageView, boolean isScrolling, int size, int position) {
        this.fragment = fragment;
        mImageView = imageView;
        mIsScrolling = isScrolling;
        mSize = size;
        mPosition = position;
    }

    public VideoLoadAsync(Activity activity, ImageView imageView, boolean isScrolling, int size, int position) {
        this((Fragment) null, imageView, isScrolling, size, position);
        this.activity = activity;
    }

    private boolean isCacheHost() {
        return fragment != null || activity instanceof SearchActivityNew
                || activity instanceof ReceivedFilesActivityNew || activity instanceof DetailsActivity;
    }

    @Override
    protected void onPreExecute() {
        // The view remembers its latest task, so a recycled row never gets an older row's image.
        mImageView.setTag(this);
        if (!isCacheHost())
            mImageView.setImageResource(R.drawable.fmanager_ic_cat_video);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        mPath = params[0];
        if (mPath == null || isCacheHost())
            return null;
        try {
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(mPath, MediaStore.Video.Thumbnails.MINI_KIND);
            return thumb == null ? null : ThumbnailUtils.extractThumbnail(thumb, mSize, mSize);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (mImageView.getTag() != this || mPath == null)
            return;
        if (!isCacheHost()) {
            if (result != null)
                mImageView.setImageBitmap(result);
            return;
        }
        GalleryCache cache = caches.get(mSize);
        if (cache == null) {
            cache = new GalleryCache((int) (Runtime.getRuntime().maxMemory() / 16), mSize, mSize);
            caches.put(mSize, cache);
        }
        if (fragment != null)
            cache.loadBitmap(fragment, mPath, mImageView, mIsScrolling, mPosition);
        else
            cache.loadBitmap(activity, mPath, mImageView, mIsScrolling, mPosition);
    }
}
