/*
 * Starts DetailsActivity with a shared-element scene transition from a clicked list item. Each
 * public transitionToActivity overload looks up the item's image and name views and builds
 * view-and-name pairs through createSafeTransitionParticipants. It then calls its private
 * startActivity counterpart, which stores the item in the DataShare singleton before launching.
 * The intent carries no item, only an isTextAttached flag on the media path, so the item itself
 * travels through DataShare.
 */
package com.cytezo.shareall.fmanager.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytezo.shareall.R;
import com.cytezo.shareall.activity.DetailsActivity;
import com.cytezo.shareall.fmanager.MediaData;
import com.cytezo.shareall.fmanager.appsbackup.AppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helper class for animation related stuff
 */
public class TransitionHelper {

    /**
     * Returns the navigation-bar background, the status-bar background if requested, and then the
     * caller's pairs, each system view paired with its own transition name. Views missing from the
     * decor view are left out. For example, with includeStatusBar false and two extra pairs, the
     * result has three entries when a navigation bar exists and two otherwise.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Pair[] createSafeTransitionParticipants(@NonNull Activity activity, boolean includeStatusBar,
                                                          @Nullable Pair... otherParticipants) {
        View decor = activity.getWindow().getDecorView();
        View statusBar = null;
        if (includeStatusBar) {
            statusBar = decor.findViewById(android.R.id.statusBarBackground);
        }
        View navBar = decor.findViewById(android.R.id.navigationBarBackground);

        // Create pair of transition participants.
        List<Pair> participants = new ArrayList<>(3);
        addNonNullViewToTransitionParticipants(statusBar, participants);
        addNonNullViewToTransitionParticipants(navBar, participants);
        // skip the other participants when they are just a single null element
        if (otherParticipants != null && !(otherParticipants.length == 1
                && otherParticipants[0] == null)) {
            // A varargs call with a single null argument arrives as a one-element array holding
            // null, and the check above keeps that null out of the list.
            participants.addAll(Arrays.asList(otherParticipants));
        }
        // An array sized exactly to the list lets toArray fill it and return it without allocating
        // another.
        return participants.toArray(new Pair[participants.size()]);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void addNonNullViewToTransitionParticipants(View view, List<Pair> participants) {
        if (view == null) {
            return;
        }
        // getTransitionName returns null for a view that has no transition name set.
        participants.add(new Pair<>(view, view.getTransitionName()));
    }

    public static void transitionToActivity(Activity activity,View clickedView,AppInfo appInfo) {
        // The clicked view is expected to contain the img_category image and the txt_medianame
        // text, and the casts rely on those types.
        ImageView placeImage = (ImageView) clickedView.findViewById(R.id.img_category);
        TextView placeNameHolder = (TextView) clickedView.findViewById(R.id.txt_medianame);
        // Fixed names tImage and tNameHolder are used, so the entering screen's views need the
        // same transition names for the animation to match them.
        Pair[] pairs =TransitionHelper.createSafeTransitionParticipants(activity, false,
                new Pair<View, String>(placeImage, "tImage"),
                new Pair<View, String>(placeNameHolder, "tNameHolder"));
        startActivity(activity, pairs,appInfo);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void startActivity(Activity activity, Pair<View, String>[] pairs,AppInfo appInfo) {
        // Storing the app record also clears any media item held in DataShare.
        DataShare.getInstance().setAppInfo(appInfo);
        Intent i = new Intent(activity, DetailsActivity.class);
        // The pairs tell the entering activity which views to animate from this screen and under
        // which names.
        ActivityOptionsCompat transitionActivityOptions =ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pairs);
        activity.startActivity(i, transitionActivityOptions.toBundle());

    }

    public static void transitionToActivity(Activity activity,View clickedView,MediaData mediaData,boolean attachText) {
        ImageView placeImage = (ImageView) clickedView.findViewById(R.id.img_category);
        TextView placeNameHolder = (TextView) clickedView.findViewById(R.id.txt_medianame);
        Pair[] pairs;
        // Without attached text, only the image is shared, and the same flag is passed on as the
        // isTextAttached extra.
        if(attachText) {
           pairs =TransitionHelper.createSafeTransitionParticipants(activity, false,
                    new Pair<View, String>(placeImage, "tImage"),
                    new Pair<View, String>(placeNameHolder, "tNameHolder"));
        }else {
           pairs =TransitionHelper.createSafeTransitionParticipants(activity, false,
                    new Pair<View, String>(placeImage, "tImage"));
        }
        startActivity(activity, pairs,mediaData,attachText);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void startActivity(Activity activity, Pair<View, String>[] pairs,MediaData mediaData,boolean attachText) {
        // The item is stored before the launch is requested, and storing it clears any app record
        // held in DataShare.
        DataShare.getInstance().setMediaData(mediaData);
        Intent i = new Intent(activity, DetailsActivity.class);
        i.putExtra("isTextAttached",attachText);
        ActivityOptionsCompat transitionActivityOptions =ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pairs);
        activity.startActivity(i, transitionActivityOptions.toBundle());
    }
}
