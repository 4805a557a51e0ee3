package com.squareup.picasso;

/** Ours, in Picasso's package because Picasso's memory cache field is package-private. */
public class ClearCache {

    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
