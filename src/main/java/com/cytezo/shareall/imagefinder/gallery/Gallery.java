/*
 * Keeps one shared list of duplicate-image holders and a public index. Both are reached through a
 * lazily created single instance: callers store the list with setData, then read it back along
 * with the index.
 */
package com.cytezo.shareall.imagefinder.gallery;

import com.cytezo.shareall.imagefinder.DuplicateImageFindTask;

import java.util.List;

public class Gallery {

        private List<DuplicateImageFindTask.ImageHolder> mData;
        private static Gallery gallery;

        private Gallery() {

        }

        public static Gallery get() {

            if (gallery == null)
                gallery = new Gallery();

            return gallery;
        }

        /**
         * Public and unchecked, so nothing keeps it within the bounds of the stored list.
         */
        public int index;

        public void setData(List<DuplicateImageFindTask.ImageHolder> data) {
            // Stores the caller's list reference itself, so later changes the caller makes to that
            // list show through getData.
            mData = data;
        }

        public List<DuplicateImageFindTask.ImageHolder> getData() {
            return mData;
        }
    }
