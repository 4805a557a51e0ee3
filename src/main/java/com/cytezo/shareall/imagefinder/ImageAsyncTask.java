package com.cytezo.shareall.imagefinder;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

/** Loads a picture into a tile of size by size pixels, cropped to fill it. */
public class ImageAsyncTask extends AsyncTask<String, Void, String> {
    private ImageView mImageView;
    private int mSize;

    public ImageAsyncTask(ImageView imageView, int size) {
        mImageView = imageView;
        mSize = size;
    }

    @Override
    protected String doInBackground(String... params) {
        return params[0];
    }

    @Override
    protected void onPostExecute(String path) {
        // Drops any earlier request on this view so a reused tile does not get an older image.
        Picasso.get().cancelRequest(mImageView);
        Picasso.get().load(new File(path)).resize(mSize, mSize).centerCrop().into(mImageView);
    }
}
