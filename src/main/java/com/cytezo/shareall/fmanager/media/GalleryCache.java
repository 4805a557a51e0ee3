/*
 * Keeps an in-memory LRU cache of square video thumbnails keyed by file path, and fills it in the
 * background. loadBitmap shows a cached bitmap at once, or else a placeholder video icon; when the
 * list is not scrolling and no task for that key is running, it also starts a BitmapLoaderTask
 * bound to the caller's adapter or image view. The task records its key in mCurrentTasks, extracts
 * and scales a frame off the main thread, and stores it in the cache. It then frees the key and
 * asks the adapter to rebind the row, so the next loadBitmap call finds the cached thumbnail.
 */
package com.cytezo.shareall.fmanager.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import com.cytezo.shareall.R;
import com.cytezo.shareall.activity.DetailsActivity;
import com.cytezo.shareall.activity.ReceivedFilesActivityNew;
import com.cytezo.shareall.activity.SearchActivityNew;
import com.cytezo.shareall.fmanager.adapters.BucketGridAdapter;
import com.cytezo.shareall.fmanager.adapters.ListRecyclerAdapter;
import com.cytezo.shareall.fmanager.adapters.ReceivedRecyclerAdapter;
import com.cytezo.shareall.fmanager.adapters.SearchRecyclerAdapter;
import com.cytezo.shareall.fmanager.utils.SectionedRecyclerViewAdapter;
import com.cytezo.shareall.fragments.VideosBucketFragment;
import com.cytezo.shareall.fragments.VideosFileFragment;

import java.util.ArrayList;

public class GalleryCache {

	private LruCache<String, Bitmap> mBitmapCache;
	/**
	 * Used as both the width and the height of every scaled thumbnail.
	 */
	private int mMaxWidth;

	/**
	 * Keys whose load is in flight, so that one file never gets two concurrent tasks.
	 */
	private ArrayList<String> mCurrentTasks;

	public GalleryCache(int cacheSize, int thumbWidth, int thumbHeight) {

		mMaxWidth = thumbWidth;

		mBitmapCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counts 4 bytes per pixel, so cacheSize acts as a byte budget; for example, a
				// 200x200 thumbnail costs 160000.
				return value.getHeight() * value.getWidth() * 4;
			}
		};
		
		mCurrentTasks = new ArrayList<String>();
	}

	private void addBitmapToCache(String key, Bitmap bitmap) {
		// Keeps an existing entry instead of replacing it with a newer bitmap for the same key.
		if (getBitmapFromCache(key) == null) {
			mBitmapCache.put(key, bitmap);
		}
	}

	private Bitmap getBitmapFromCache(String key) {
		return mBitmapCache.get(key);
	}

	/**
	 * Density independent conversion of dp to px
	 * */
	public int dpToPx(int dp, Context mContext) {
		DisplayMetrics displayMetrics = mContext.getResources()
				.getDisplayMetrics();

		// Scales by xdpi over the 160 baseline, so on a 320 xdpi screen 8 dp gives 16 px.
		return Math.round(dp
				* (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	public void loadBitmap(Fragment fragment, String imageKey,
			ImageView imageView, boolean isScrolling, int position) {
		final Bitmap bitmap = getBitmapFromCache(imageKey);

		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.fmanager_ic_cat_video);
			// While scrolling, only the placeholder is shown; a later non-scrolling call for the
			// row starts the load.
			if (!isScrolling && !mCurrentTasks.contains(imageKey)) {
				// Fragments of any other type get the placeholder and no load.
				if (fragment instanceof VideosFileFragment) {
					BitmapLoaderTask task = new BitmapLoaderTask(imageKey,
							((VideosFileFragment) fragment).getAdapter());
					task.setPosition(position);
					task.execute();
				} else if (fragment instanceof VideosBucketFragment) {
					BitmapLoaderTask task = new BitmapLoaderTask(imageKey,
							((VideosBucketFragment) fragment).getAdapter());
					task.setPosition(position);
					task.execute();
				}

			}
		}
	}
	
public void loadBitmap(Activity activity, String imageKey,
			ImageView imageView, boolean isScrolling, int position) {
		final Bitmap bitmap = getBitmapFromCache(imageKey);

		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.fmanager_ic_cat_video);
			if (!isScrolling && !mCurrentTasks.contains(imageKey)) {
				if (activity instanceof SearchActivityNew) {
					BitmapLoaderTask task = new BitmapLoaderTask(imageKey,
							((SearchActivityNew) activity).getAdapter());
					task.setPosition(position);
					task.execute();
				} else if (activity instanceof ReceivedFilesActivityNew) {
					BitmapLoaderTask task = new BitmapLoaderTask(imageKey,
							((ReceivedFilesActivityNew) activity).getAdapter());
					task.setPosition(position);
					task.execute();
				}else if(activity instanceof DetailsActivity){
					BitmapLoaderTask task = new BitmapLoaderTask(imageKey,
							((DetailsActivity) activity).image);
					task.setPosition(position);
					task.execute();
				}

			}
		}
	}

	/**
	 * Adapter position of a sectioned item given by its position among items only: one header
	 * row stands before each section up to and including the item's own.
	 */
	private static int adapterPosition(SectionedRecyclerViewAdapter<?> adapter, int absolutePosition) {
		int section = 0;
		int left = absolutePosition;
		// The loop stops at the last section, so a position past the end is counted there. With
		// sections of 3 and 2 items, absolute 4 leaves 1 in section 1, giving 4+1+1=6.
		while (section < adapter.getSectionCount() - 1 && left >= adapter.getItemCount(section)) {
			left -= adapter.getItemCount(section);
			section++;
		}
		return absolutePosition + section + 1;
	}

	public void clear() {
		mBitmapCache.evictAll();
	}

	private class BitmapLoaderTask extends AsyncTask<Void, Void, Bitmap> {
		private String mImageKey;
		private ListRecyclerAdapter mListAdapter;
		private BucketGridAdapter mBucketAdapter;
		private SearchRecyclerAdapter searchRecyclerAdapter; 
		private ReceivedRecyclerAdapter receivedRecyclerAdapter;
		private int mPosition;
		private ImageView detailsImage;

		public BitmapLoaderTask(String imageKey, ListRecyclerAdapter adapter) {
			
			mListAdapter = adapter;
			mImageKey = imageKey;
		}

		public BitmapLoaderTask(String imageKey, BucketGridAdapter adapter) {
			
			mBucketAdapter = adapter;
			mImageKey = imageKey;
		}
		
		public BitmapLoaderTask(String imageKey, SearchRecyclerAdapter adapter) {
			
			searchRecyclerAdapter = adapter;
			mImageKey = imageKey;
		}
		
		public BitmapLoaderTask(String imageKey, ReceivedRecyclerAdapter adapter) {
			
			receivedRecyclerAdapter = adapter;
			mImageKey = imageKey;
		}

		public BitmapLoaderTask(String imageKey, ImageView imageView) {
			detailsImage = imageView;
			mImageKey = imageKey;
		}

		public void setPosition(int position) {
			mPosition = position;
		}

		@Override
		protected void onPreExecute() {
			mCurrentTasks.add(mImageKey);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap thumbBitmap = null;
			try {

				// Any failure here, including a null frame, ends with a null result.
				thumbBitmap = ThumbnailUtils.createVideoThumbnail(mImageKey, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
				
				if (thumbBitmap != null) {
					// Stretches the frame to a square without filtering, so the aspect ratio is
					// not kept.
					thumbBitmap = Bitmap.createScaledBitmap(thumbBitmap,
							mMaxWidth, mMaxWidth, false);
					// The bitmap is cached before onPostExecute runs, so the rebind it triggers
					// finds a cache hit.
					addBitmapToCache(mImageKey, thumbBitmap);
					return thumbBitmap;
				} 

			} catch (Exception e) {

				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The key is freed whether or not a bitmap came back, so a failed load can be retried
			// by a later loadBitmap call.
			mCurrentTasks.remove(mImageKey);
			if (result != null) {
				// Each constructor sets just one target, and the targets are tried in this order.
				if (mListAdapter != null)
					mListAdapter.notifyItemChanged(mPosition);
				else if (mBucketAdapter != null)
					mBucketAdapter.notifyItemChanged(mPosition);
				else if (searchRecyclerAdapter != null) {
					// Search and received lists have section headers, so the item position is
					// shifted past them.
					searchRecyclerAdapter.notifyItemChanged(adapterPosition(searchRecyclerAdapter, mPosition));
				}else if(receivedRecyclerAdapter != null){
					System.out.println("BitmapLoaderTask.onPostExecute "+mPosition);
					receivedRecyclerAdapter.notifyItemChanged(adapterPosition(receivedRecyclerAdapter, mPosition));
				}else if(mPosition == -1){
					detailsImage.setImageBitmap(result);
				}
			}
		}

	}
}
