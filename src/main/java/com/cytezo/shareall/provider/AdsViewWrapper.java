/*
 * Builds ad views into a container supplied by the caller, from a JSON ad list fetched from a
 * fixed URL, with a bundled asset as fallback. loadAds stores the container and callback and sets
 * up the ad handler when a constant enables it. It then starts a background task: getAd reads the
 * URL off the main thread, and load handles the result on the main thread. load parses the JSON,
 * sorts ads by priority and builds a view for each type code, two from custom layouts and three
 * from the ad handler. It separates them with spacers and ends by calling onDone.
 */
package com.cytezo.shareall.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adshandler.AHandler;

import com.google.gson.Gson;
import com.cytezo.shareall.R;
import com.cytezo.shareall.fmanager.utils.FileUtils;
import com.cytezo.shareall.fmanager.utils.RoundedTransformation;
import com.cytezo.shareall.model.AdList;
import com.cytezo.shareall.model.AdsResponse;
import com.cytezo.shareall.model.AppList;
import com.cytezo.shareall_pro.Constants;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;

public class AdsViewWrapper {


    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * Display width in pixels, read once in the constructor and used to size banners and icons.
     */
    private int screenWidth;
    /**
     * Type codes compared with AdList.type: 1 and 2 are built here, 3 to 5 come from the ad
     * handler, and 0 adds nothing.
     */
    private final int NO_AD = 0;
    private final int AD_TYPE_ONE = 1;
    private final int AD_TYPE_TWO = 2;
    private final int AD_TYPE_THREE = 3;
    private final int AD_TYPE_FOUR = 4;
    private final int AD_TYPE_FIVE = 5;
    private final int IS_ENABLED = 1;
    private AdsResponse adsResponse;
    private ViewGroup viewGroup;
    private IAdsCallback mCallback;
    private boolean isNetworkConnected;
    /**
     * Stays null unless Constants.IS_ADS_FILE is true when loadAds runs; types 3 to 5 depend on
     * it.
     */
    private AHandler aHandler;
    /**
     * Counts the fallback retries load makes after exceptions. It only grows, so the five allowed
     * retries are shared by every load call on this instance.
     */
    private int count = 0;


    public AdsViewWrapper(Context context) {
        this.mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        // Casts the context to Activity to read the display size, so any other Context type throws
        // ClassCastException here.
        final Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
    }

    /**
     * The handler is set up before the task starts, so it exists by the time onPostExecute calls
     * load and reads the container and callback stored here.
     */
    public void loadAds(ViewGroup viewGroup, IAdsCallback callback) {
        this.mCallback = callback;
        this.viewGroup = viewGroup;
        doEngineWork();
        new GetAds().execute();
    }

    /**
     * Builds a single-banner card with its background from bgColor and a banner sized to the
     * screen width minus padding on both sides. When hasFooter is set it adds a footer with the
     * title and the first app's icon, name and button. Only the first entry of appList is used.
     */
    private View getTypeOneView (AdList adList) {
        // Inflated with no parent, so the view has no layout params until load adds it to the
        // container.
        View view = layoutInflater.inflate(R.layout.ad_type_one, null);
        AppList appList = null;
        if (adList.appList != null && adList.appList.size() > 0) {
            appList = adList.appList.get(0);
        }
        /**
         * CardView
         */
        CardView root = (CardView) view.findViewById(R.id.root);
        // Color.parseColor throws on a missing or malformed color string. That exception reaches
        // load's catch block, which clears the container and retries from the asset.
        root.setCardBackgroundColor(Color.parseColor(adList.bgColor));
        // Copied into a final local so the listener can capture it; when appList is empty it is
        // null and the card ignores clicks.
        final AppList finalAppList = appList;
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalAppList != null ) {
                    // Installed apps are launched by package name; otherwise call opens
                    // downloadURL with an ACTION_VIEW intent.
                    if (appInstalled(finalAppList.pkgId)) {
                        FileUtils.openApplication(mContext, finalAppList.pkgId);
                    } else {
                        call(finalAppList.downloadURL);
                    }
                }
            }
        });

        /**
         * Banner Image
         */
        ImageView banner = (ImageView) view.findViewById(R.id.banner);
        // Example: with a 1080 px screen and 16 px padding, the banner is resized to 1080 - 16 -
        // 16 = 1048 px wide and to the banner-height dimension.
        loadImage(adList.image, banner,
                screenWidth - getDimenPixel(R.dimen.ad_one_padding) - getDimenPixel(R.dimen.ad_one_padding),
                getDimenPixel(R.dimen.ad_one_banner_height));

        /**
         * Bottom
         */
        RelativeLayout bottom = (RelativeLayout) view.findViewById(R.id.bottom);
        // Without a footer the bottom section keeps the visibility set in its layout, and the
        // app's icon, name and button go unused.
        if (adList.hasFooter) {
            bottom.setVisibility(View.VISIBLE);

            /**
             * Title
             */
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(adList.title);
            title.setTextColor(Color.parseColor(adList.titleColor));
            if (adList.titleBold == 1) {
                title.setTypeface(null, Typeface.BOLD);
            }

            if (appList != null) {
                /**
                 * Icon
                 */
                ImageView icon = (ImageView) view.findViewById(R.id.icon);
                loadImage(appList.iconURL, icon,
                        getDimenPixel(R.dimen.ad_one_icon),
                        getDimenPixel(R.dimen.ad_one_icon));

                /**
                 * Summary
                 */
                TextView summary = (TextView) view.findViewById(R.id.summary);
                summary.setText(appList.nameText);
                summary.setTextColor(Color.parseColor(appList.nameColor));
                if (appList.nameBold == 1) {
                    summary.setTypeface(null, Typeface.BOLD);
                }

                /**
                 * Button
                 */
                Button button = (Button) view.findViewById(R.id.button);
                GradientDrawable gradientDrawable = (GradientDrawable) button.getBackground();
                gradientDrawable.setColor(Color.parseColor(appList.buttonBgColor));
                // The label reflects install state when the view is built: the launch string for
                // installed apps, the JSON buttonText otherwise.
                if (appInstalled(appList.pkgId)) {
                    button.setText(mContext.getString(R.string.launch_app));
                } else {
                    button.setText(appList.buttonText);
                }
                button.setTextColor(Color.parseColor(appList.buttonColor));
                if (appList.buttonBold == 1) {
                    button.setTypeface(null, Typeface.BOLD);
                }
            }


        }
        return view;
    }

    /**
     * Builds a card with a title and up to three app tiles, filled from appList indexes 0, 1 and 2
     * when those entries exist. Extra entries are ignored, and tiles with no entry keep their
     * layout defaults.
     */
    private View getTypeTwoView (AdList adList) {
        View view = layoutInflater.inflate(R.layout.ad_type_two, null);
        /**
         * CardView
         */
        CardView root = (CardView) view.findViewById(R.id.root);
        root.setCardBackgroundColor(Color.parseColor(adList.bgColor));

        /**
         * Title
         */
        TextView main_title = (TextView) view.findViewById(R.id.title);
        main_title.setText(adList.title);
        main_title.setTextColor(Color.parseColor(adList.titleColor));
        if (adList.titleBold == 1) {
            main_title.setTypeface(null, Typeface.BOLD);
        }

        if (adList.appList != null) {
            // Every icon gets a third of the screen width minus 100 px; a 1080 px screen gives 360
            // - 100 = 260 px square icons.
            int iconWidth = (screenWidth / 3) - 100;

            // Reused for all three slots; each branch copies it into its own final local for its
            // click listener.
            AppList appListOne;

            if (adList.appList.size() > 0) {
                appListOne = adList.appList.get(0);
                if (appListOne != null) {
                    final AppList finalAppListOne = appListOne;
                    LinearLayout ll_one = (LinearLayout) view.findViewById(R.id.ll_one);

                    ll_one.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (appInstalled(finalAppListOne.pkgId)) {
                                FileUtils.openApplication(mContext, finalAppListOne.pkgId);
                            } else {
                                call(finalAppListOne.downloadURL);
                            }
                        }
                    });

                    /**
                     * Icon
                     */
                    ImageView imageView = (ImageView) view.findViewById(R.id.icon_one);
                    loadImage(appListOne.iconURL, imageView, iconWidth, iconWidth);

                    /**
                     * Title
                     */
                    TextView title = (TextView) view.findViewById(R.id.title_one);
                    title.setText(appListOne.nameText);
                    title.setTextColor(Color.parseColor(appListOne.nameColor));
                    if (appListOne.nameBold == 1) {
                        title.setTypeface(null, Typeface.BOLD);
                    }

                    /**
                     * Rating Bar
                     */
                    RatingBar rating_bar_one = (RatingBar) view.findViewById(R.id.ratingBar_one);
                    // A missing or empty rating hides the bar but keeps its space. A non-numeric
                    // rating makes parseFloat throw, which load catches before retrying from the
                    // asset.
                    if (isValid(appListOne.rating)) {
                        rating_bar_one.setRating(Float.parseFloat(appListOne.rating));
                        setRatingBarColor(rating_bar_one);
                    } else {
                        rating_bar_one.setVisibility(View.INVISIBLE);
                    }

                    /**
                     * Button
                     */
                    Button button_one = (Button) view.findViewById(R.id.button_one);
                    GradientDrawable gradientDrawable = (GradientDrawable) button_one.getBackground();
                    gradientDrawable.setColor(Color.parseColor(appListOne.buttonBgColor));
                    if (appInstalled(appListOne.pkgId)) {
                        button_one.setText(mContext.getString(R.string.launch_app));
                    } else {
                        button_one.setText(appListOne.buttonText);
                    }
                    button_one.setTextColor(Color.parseColor(appListOne.buttonColor));
                    if (appListOne.buttonBold == 1) {
                        button_one.setTypeface(null, Typeface.BOLD);
                    }
                }
            }

            // Second tile, filled only when at least two apps were sent, with the same steps as
            // the first.
            if (adList.appList.size() > 1) {
                appListOne = adList.appList.get(1);
                if (appListOne != null) {
                    final AppList finalAppListOne = appListOne;
                    LinearLayout ll_two = (LinearLayout) view.findViewById(R.id.ll_two);

                    ll_two.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (appInstalled(finalAppListOne.pkgId)) {
                                FileUtils.openApplication(mContext, finalAppListOne.pkgId);
                            } else {
                                call(finalAppListOne.downloadURL);
                            }
                        }
                    });

                    /**
                     * Icon
                     */
                    ImageView imageView = (ImageView) view.findViewById(R.id.icon_second);
                    loadImage(appListOne.iconURL, imageView, iconWidth, iconWidth);

                    /**
                     * Title
                     */
                    TextView title = (TextView) view.findViewById(R.id.title_second);
                    title.setText(appListOne.nameText);
                    title.setTextColor(Color.parseColor(appListOne.nameColor));
                    if (appListOne.nameBold == 1) {
                        title.setTypeface(null, Typeface.BOLD);
                    }

                    /**
                     * Rating Bar
                     */
                    RatingBar rating_bar_one = (RatingBar) view.findViewById(R.id.ratingBar_two);
                    if (isValid(appListOne.rating)) {
                        rating_bar_one.setRating(Float.parseFloat(appListOne.rating));
                        setRatingBarColor(rating_bar_one);
                    } else {
                        rating_bar_one.setVisibility(View.INVISIBLE);
                    }


                    /**
                     * Button
                     */
                    Button button_one = (Button) view.findViewById(R.id.button_second);
                    GradientDrawable gradientDrawable = (GradientDrawable) button_one.getBackground();
                    gradientDrawable.setColor(Color.parseColor(appListOne.buttonBgColor));
                    if (appInstalled(appListOne.pkgId)) {
                        button_one.setText(mContext.getString(R.string.launch_app));
                    } else {
                        button_one.setText(appListOne.buttonText);
                    }
                    button_one.setTextColor(Color.parseColor(appListOne.buttonColor));
                    if (appListOne.buttonBold == 1) {
                        button_one.setTypeface(null, Typeface.BOLD);
                    }
                }
            }

            // Third tile, same steps using index 2; any later entries are never shown.
            if (adList.appList.size() > 2) {
                appListOne = adList.appList.get(2);
                if (appListOne != null) {
                    final AppList finalAppListOne = appListOne;
                    LinearLayout ll_three = (LinearLayout) view.findViewById(R.id.ll_three);

                    ll_three.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (appInstalled(finalAppListOne.pkgId)) {
                                FileUtils.openApplication(mContext, finalAppListOne.pkgId);
                            } else {
                                call(finalAppListOne.downloadURL);
                            }
                        }
                    });

                    /**
                     * Icon
                     */
                    ImageView imageView = (ImageView) view.findViewById(R.id.icon_three);
                    loadImage(appListOne.iconURL, imageView, iconWidth, iconWidth);

                    /**
                     * Title
                     */
                    TextView title = (TextView) view.findViewById(R.id.title_three);
                    title.setText(appListOne.nameText);
                    title.setTextColor(Color.parseColor(appListOne.nameColor));
                    if (appListOne.nameBold == 1) {
                        title.setTypeface(null, Typeface.BOLD);
                    }

                    /**
                     * Rating Bar
                     */
                    RatingBar rating_bar_one = (RatingBar) view.findViewById(R.id.ratingBar_three);
                    if (isValid(appListOne.rating)) {
                        rating_bar_one.setRating(Float.parseFloat(appListOne.rating));
                        setRatingBarColor(rating_bar_one);
                    } else {
                        rating_bar_one.setVisibility(View.INVISIBLE);
                    }

                    /**
                     * Button
                     */
                    Button button_one = (Button) view.findViewById(R.id.button_three);
                    GradientDrawable gradientDrawable = (GradientDrawable) button_one.getBackground();
                    gradientDrawable.setColor(Color.parseColor(appListOne.buttonBgColor));
                    if (appInstalled(appListOne.pkgId)) {
                        button_one.setText(mContext.getString(R.string.launch_app));
                    } else {
                        button_one.setText(appListOne.buttonText);
                    }
                    button_one.setTextColor(Color.parseColor(appListOne.buttonColor));
                    if (appListOne.buttonBold == 1) {
                        button_one.setTypeface(null, Typeface.BOLD);
                    }
                }
            }
        }

        return view;
    }

    /**
     * Expects the progress drawable to be a LayerDrawable with at least three layers, or the cast
     * or getDrawable throws.
     */
    private void setRatingBarColor(RatingBar ratingBar) {
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(ContextCompat.getColor(mContext, R.color.ratingBarColor), PorterDuff.Mode.SRC_ATOP); // for filled stars
        stars.getDrawable(1).setColorFilter(ContextCompat.getColor(mContext, R.color.ratingBarColor), PorterDuff.Mode.SRC_ATOP); // for half filled stars
        stars.getDrawable(0).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP); // for empty stars
    }


    /**
     * Reads the bundled ads.json asset into one UTF-8 string, or returns null on any IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = mContext.getAssets().open("ads.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            // A null result makes Gson return null in load, so the data check there throws and the
            // retry path runs again.
            return null;
        }
        return json;

    }

    /**
     * Makes a full-width spacer 30 px high; its LinearLayout params assume the container is a
     * LinearLayout.
     */
    private View getSpace() {
        View view = new View(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 30);
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Runs getAd on a background thread and hands the text to load on the main thread, where views
     * can be added.
     */
    private class GetAds extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // getAd never returns null, so load's null branch is reached only through its own
            // retries.
            return getAd();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            load(s);
        }
    }


    /**
     * Opens the URL through an ACTION_VIEW intent started from the stored context, which is an
     * Activity.
     */
    private void call(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mContext.startActivity(browserIntent);
    }

    /**
     * Picasso loads the image asynchronously, resizes it to the given pixel size and shows a
     * transparent placeholder until it arrives.
     */
    private void loadImage(String url, ImageView mImageView, int mWidth, int mHeight) {
        Picasso.get()
                .load(url)
                .resize(mWidth, mHeight)
                .placeholder(R.drawable.transparent)
                .into(mImageView);
    }

    private void loadRounded(String url, ImageView mImageView, int mWidth, int mHeight) {
        Picasso.get()
                .load(url)
                .transform(new RoundedTransformation(12, 0))
                .resize(mWidth, mHeight)
                .placeholder(R.drawable.transparent)
                .into(mImageView);
    }


    /**
     * Asks the package manager for the package; a NameNotFoundException means it is not installed.
     */
    private boolean appInstalled(String packageName) {
        PackageManager packageManager = mContext.getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }


    /**
     * Returns a dimension resource in pixels truncated to int, so 16.5 px becomes 16.
     */
    private int getDimenPixel(int dime) {
        return (int) mContext.getResources().getDimension(dime);
    }



    /**
     * True for any non-null, non-empty string, including one made only of spaces.
     */
    private boolean isValid(String string) {
        if (string != null && !string.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Remote source of the ads JSON, read by getAd.
     */
    private static final String ADS_LINK = "https://ads-server.example/piqvalue.php?val=SHAREALL_DB_V2";
    /**
     * Parses the given JSON, or the bundled asset when str is null. It adds one view per
     * recognised ad in ascending priority, each followed by a spacer, then drops the trailing
     * spacer and calls onDone. Any exception clears the container and retries from the asset, up
     * to five times in all, and onDone ends both the success path and the path where retries run
     * out.
     */
    private void load(String str) {
        System.out.println("AdsViewWrapper.load1 " + str);
        try {
            Gson gson = new Gson();
            if (str == null) {
                try {
                    // Errors from the asset parse are swallowed here, leaving adsResponse as it
                    // was; on a first pass it is still null, so the data check below throws.
                    adsResponse = gson.fromJson(loadJSONFromAsset(), AdsResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // An empty or partial download fails here: empty text parses to null and the data
                // check throws, and bad JSON throws directly. Either way the catch block retries
                // with null, which reads the asset.
                adsResponse = gson.fromJson(str, AdsResponse.class);
            }


            if (adsResponse.data != null && adsResponse.data.adList != null && adsResponse.data.adList.size() > 0) {
                // Sorts in place with AdList.compareTo, lowest priority first.
                Collections.sort(adsResponse.data.adList);
                for (AdList adList : adsResponse.data.adList) {
                    System.out.println("AdsViewWrapper.load " + adList.type);
                    View adView = null;
                    if (adList.type == AD_TYPE_ONE) {
                        adView = getTypeOneView(adList);
                    } else if (adList.type == AD_TYPE_TWO) {
                        adView = getTypeTwoView(adList);
                    } else if (adList.type == AD_TYPE_THREE) {
                        // Types three to five come ready-made from aHandler, which exists only
                        // when Constants.IS_ADS_FILE was true.
                        adView = aHandler.getBannerHeader((Activity) mContext);
                    } else if (adList.type == AD_TYPE_FOUR) {
                        adView = aHandler.showNativeMedium((Activity) mContext);
                    } else if (adList.type == AD_TYPE_FIVE) {
                        adView = aHandler.showNativeLarge((Activity) mContext);
                    }
                    // Type codes outside 1 to 5, NO_AD among them, and a handler that returns null
                    // add nothing.
                    if (adView != null && adList.type != NO_AD) {
                        viewGroup.addView(adView);
                        // A gap follows each ad; the last one is removed below.
                        viewGroup.addView(getSpace());

                        // The margins are set after addView because the container gives the view
                        // its default LinearLayout params when it adds it; an inflated view with
                        // no parent had none. With 16 px padding, a card gets 16 px on all four
                        // sides.
                        if (adList.type == AD_TYPE_ONE || adList.type == AD_TYPE_TWO) {
                            int gap = mContext.getResources().getDimensionPixelSize(R.dimen.ad_one_padding);
                            LinearLayout.LayoutParams params =
                                    (LinearLayout.LayoutParams) adView.getLayoutParams();
                            params.setMargins(gap, gap, gap, gap);
                        }
                    }
                }
                // Drops the trailing spacer: two ads give ad, gap, ad, gap, and this leaves ad,
                // gap, ad.
                if (viewGroup.getChildCount() > 0)
                    viewGroup.removeViewAt(viewGroup.getChildCount() - 1);
            }
            mCallback.onDone();
        } catch (Exception e) {
            e.printStackTrace();
            // The retry starts from an empty container, so ads added before the failure aren't
            // shown twice.
            viewGroup.removeAllViews();
            // Each retry calls load(null), so after a failed remote parse the asset is tried; once
            // five retries have failed, onDone is called without ads.
            if (count < 5) {
                ++count;
                load(null);
            } else {
                mCallback.onDone();
            }
        }
    }




    /**
     * Downloads ADS_LINK line by line in the platform default charset, adding a newline after each
     * line. On a bad URL or any IO failure it returns what was read so far, possibly an empty
     * string, and never null.
     */
    private String getAd() {
        final StringBuilder builder = new StringBuilder();
        try {
            URL url = new URL(ADS_LINK);
            try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
                String inputLine;
                while ((inputLine = in.readLine()) != null)
                    builder.append(inputLine + "\n");
            }
        } catch (MalformedURLException e) {

        } catch (IOException e) {

        }
        return builder.toString();
    }

    /**
     * Creates the ad handler and records connectivity only when Constants.IS_ADS_FILE is true.
     */
    private void doEngineWork() {
        if (Constants.IS_ADS_FILE) {
            aHandler = new AHandler();
            isNetworkConnected = FileUtils.isNetworkConnected(mContext);
        }
    }

    /**
     * Called from load on the main thread, once the views are added or the retries are used up.
     */
    public interface IAdsCallback {
        void onDone();
    }
}
