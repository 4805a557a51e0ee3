package com.cytezo.shareall.imagefinder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Finds groups of pictures under a folder that show the same image. Each picture is decoded small
 * and reduced to a 64-bit difference hash (is each cell of a 9x8 grey grid brighter than the next
 * one to its right); a picture joins the first group whose first picture's hash differs from its
 * own in at most MAX_HASH_DISTANCE bits. So a copy and a re-encoded copy of a photo match although
 * their files differ. The callbacks run on the scan thread.
 */
public class DuplicateImageFindTask extends AsyncTask<String, Void, Void> {

    static final int MAX_HASH_DISTANCE = 10;
    private static final int HASH_WIDTH = 9;
    private static final int HASH_HEIGHT = 8;
    /** Pictures are decoded at about this many pixels on their shorter side. */
    private static final int DECODE_SIZE = 64;

    private final DuplicateFindCallback callback;

    public DuplicateImageFindTask(DuplicateFindCallback callback, Context context) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(String... params) {
        List<File> files = new ArrayList<>();
        listImages(new File(params[0]), files);
        Collections.sort(files);
        callback.onDuplicateFindStart(params[0], files.size());

        List<SectionItem> sections = new ArrayList<>();
        List<Long> sectionHashes = new ArrayList<>();
        long totalFileSize = 0;
        for (int i = 0; i < files.size(); i++) {
            if (isCancelled()) {
                return null;
            }
            File file = files.get(i);
            totalFileSize += file.length();
            Long hash = imageHash(file);
            if (hash != null) {
                int section = 0;
                while (section < sections.size() && !isSameImage(sectionHashes.get(section), hash)) {
                    section++;
                }
                if (section < sections.size()) {
                    sections.get(section).images.add(new ImageHolder(file));
                    callback.onDuplicateFindExecute(file.getAbsolutePath(), file.length());
                } else {
                    sections.add(new SectionItem(file.getName(), new ImageHolder(file)));
                    sectionHashes.add(hash);
                }
            }
            callback.onDuplicateFindProgressUpdate(100.0 * (i + 1) / files.size());
        }
        for (SectionItem section : sections) {
            if (section.images.size() > 1) {
                callback.onDuplicateSectionFind(section);
            }
        }
        // The totals are of every picture scanned, not only of the duplicates.
        callback.onDuplicateFindFinished(files.size(), totalFileSize);
        return null;
    }

    /** Adds the pictures under dir, skipping hidden folders such as .thumbnails. */
    private static void listImages(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName().toLowerCase(Locale.ROOT);
            if (child.isDirectory()) {
                if (!name.startsWith(".")) {
                    listImages(child, files);
                }
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")) {
                files.add(child);
            }
        }
    }

    /** The hash of a picture file, or null when it cannot be decoded. */
    private static Long imageHash(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / DECODE_SIZE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        return imageHash(pixels, width, height);
    }

    /** The difference hash of ARGB pixels, row by row. */
    static long imageHash(int[] pixels, int width, int height) {
        long[] sums = new long[HASH_WIDTH * HASH_HEIGHT];
        int[] counts = new int[HASH_WIDTH * HASH_HEIGHT];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                int cell = y * HASH_HEIGHT / height * HASH_WIDTH + x * HASH_WIDTH / width;
                sums[cell] += ((pixel >> 16 & 0xff) * 299 + (pixel >> 8 & 0xff) * 587 + (pixel & 0xff) * 114) / 1000;
                counts[cell]++;
            }
        }
        long hash = 0;
        for (int row = 0; row < HASH_HEIGHT; row++) {
            for (int column = 0; column < HASH_WIDTH - 1; column++) {
                int left = row * HASH_WIDTH + column;
                // Compares the two cells' mean grey without dividing.
                hash = hash << 1 | (sums[left] * counts[left + 1] > sums[left + 1] * counts[left] ? 1 : 0);
            }
        }
        return hash;
    }

    static boolean isSameImage(long hash1, long hash2) {
        return Long.bitCount(hash1 ^ hash2) <= MAX_HASH_DISTANCE;
    }

    public interface DuplicateFindCallback {
        void onDuplicateFindStart(String baseDir, int fileCount);

        void onDuplicateFindExecute(String matchFilePath, long matchFileSize);

        void onDuplicateFindProgressUpdate(double percent);

        void onDuplicateFindFinished(int totalFileCount, long totalFileSize);

        void onDuplicateSectionFind(SectionItem sectionItem);
    }

    /** One group of pictures that show the same image. */
    public static class SectionItem {
        private final String header;
        private final List<ImageHolder> images = new ArrayList<>();

        SectionItem(String header, ImageHolder first) {
            this.header = header;
            images.add(first);
        }

        public String getHeader() {
            return header;
        }

        public List<ImageHolder> getImages() {
            return images;
        }
    }

    /** One picture of a group. Pictures sort largest file first. */
    public static class ImageHolder implements Comparable<ImageHolder> {
        public boolean isBestPicture;
        public boolean isSelected;
        private final String imagePath;
        private final long imageSize;

        ImageHolder(File file) {
            imagePath = file.getAbsolutePath();
            imageSize = file.length();
        }

        public String getImagePath() {
            return imagePath;
        }

        public long getImageSize() {
            return imageSize;
        }

        @Override
        public int compareTo(ImageHolder other) {
            return Long.compare(other.imageSize, imageSize);
        }
    }
}
