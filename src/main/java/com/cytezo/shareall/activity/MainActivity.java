/*
 * Runs the home screen of a file-sharing app: a collapsing header with send and receive buttons,
 * storage usage bars, a navigation drawer of tools, and dashboard tiles that open other
 * activities. Setup happens in onCreate and then onPostCreate, and onResume refreshes the password
 * switch, starts a one-time storage fetch and collapses the app bar after a click. Most clicks
 * first ask AHandler for a full-screen ad and then start an activity. Slave's purchase check
 * decides whether banners and campaign tiles are loaded, and CampaignHandler entries fill the
 * promotional slots and open a cross-promotion dialog. A drawer menu selection is stored first and
 * handled only once the drawer has finished closing.
 */
package com.cytezo.shareall.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adshandler.AHandler;
import app.adshandler.PromptHander;
import app.server.v2.Slave;
import app.serviceprovider.Utils;

import com.app.share.activity.BaseActivity;
import com.app.share.activity.DeviceAndHistoryActivity;
import com.app.share.activity.ReceiverDeviceActivity;
import com.app.share.util.Prefs;
import com.app.share.views.CircleImageView;
import com.cytezo.shareall.R;
import com.cytezo.shareall.batchuninstaller.BatchUninstaller;
import com.cytezo.shareall.cachecleaner.CleanerActivity;
import com.cytezo.shareall.campaign.CampaignConstant;
import com.cytezo.shareall.campaign.CampaignHandler;
import com.cytezo.shareall.campaign.ICampaignLoad;
import com.cytezo.shareall.campaign.response.AdsIcon;
import com.cytezo.shareall.cleanexpert.ui.JunkCleanActivity;
import com.cytezo.shareall.fmanager.FetchData;
import com.cytezo.shareall.fmanager.MediaData;
import com.cytezo.shareall.fmanager.appsbackup.AppPreference;
import com.cytezo.shareall.fmanager.appsbackup.LoadApps;
import com.cytezo.shareall.fmanager.appsbackup.Utility;
import com.cytezo.shareall.fmanager.utils.FileUtils;
import com.cytezo.shareall.fmanager.utils.ProfileDB;
import com.cytezo.shareall.fmanager.utils.ProgressBarAnimation;
import com.cytezo.shareall.fmanager.utils.TransitionHelper;
import com.cytezo.shareall.imagefinder.DuplicateImageActivity;
import com.cytezo.shareall.provider.AdsViewWrapper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for drawer menu selection, view clicks, app bar offset changes
 * and the password switch, so each of those callbacks below is reached through a setter that
 * passes this.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, AppBarLayout.OnOffsetChangedListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Codes for setStorage that pick which storage row to mark and whether it is shown as full or
     * normal.
     */
    private static final int EXTERNAL_SPACE_FULL = 4;
    private static final int INTERNAL_SPACE_NORMAL = 1;
    private static final int INTERNAL_SPACE_FULL = 2;
    private static final int EXTERNAL_SPACE_NORMAL = 3;
    /**
     * Intent extra read in onPostCreate; the values "type4" to "type7" each open one action, and
     * any other value or a missing extra does nothing.
     */
    public static final String KEY_NEW_OPEN = "key";
    /**
     * Percentage limit for the storage bars; a row is marked full only when its value is strictly
     * greater, so 85 itself stays normal and 86 is full.
     */
    private static final int STORAGE_FULL = 85;
    private LinearLayout ads_layout;
    private AdsViewWrapper adsViewWrapper;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private LinearLayout header_layout;
    private LinearLayout mLinearLayoutHeader;
    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;
    private Button btnSendToolBar, btnReceiveToolBar;
    private RelativeLayout btnMainStorage;
    private LinearLayout btnSDStorage;
    private LinearLayout btnSend, btnReceive;
    private int actionBarHeight;
    private TextView txtInternal, txtExternal;
    private ImageView imgInternalStorage, imgExternalStorage;
    /**
     * Path of the external storage, filled by the external FetchData callback; it stays null until
     * that callback reports, and it is passed as the "directory" extra when the SD row is clicked.
     */
    private String externalPath = null;
    private ProgressBar progressInternal, progressExternal;
    /**
     * Set by clicks and drawer handling; the next onResume collapses the app bar and clears it, so
     * the user returns to the compact header.
     */
    private boolean isScroll;
    private ProfileDB profileDB;
    private CircleImageView user_image;
    private TextView user_name;
    private FetchData apkfetch;
    /**
     * Makes searchStorageSpace fetch storage once per activity instance, on the first onResume
     * only.
     */
    private boolean isOnResumed = false;
    /**
     * Request code for ProfileActivity; onActivityResult matches it to refresh the header name and
     * image.
     */
    private final int PROFILE = 101;
    boolean doubleBackToExitPressedOnce = false;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private SwitchCompat mEnablePassword;
    /**
     * Menu item id picked in the drawer; it is held here until onDrawerClosed passes it to
     * handleItemClick, which resets it to 0.
     */
    int clicked_item_id = 0;
    private static String App_PID = "SHAREALL_V2_NOV2017";
    private static String PID_CP = "QUANTUM4U_CP";

    /**
     * Campaign View Controls
     */
    private PromptHander promptHander;
    /**
     * Created in doEngineWork during onCreate, before any click listener or onPostCreate can read
     * it.
     */
    private Utils utils;
    private CampaignHandler campaignHandler;
    /**
     * Only set when the network was up at onCreate; while it is null, showFullAd does nothing.
     */
    private AHandler aHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //update localisation
        Utility.changeLang(Utility.getLcode(AppPreference.getInstance(this).getAppLanguage()), this);
        // Opens the profile screen when no profile is set up yet. user_image has not been looked
        // up at this point, so callProfileSetup takes its plain startActivityForResult branch
        // without a transition.
        if (!AppPreference.getInstance(this).isProfileSetup()) {
            callProfileSetup();
        }
        // Copies the saved hidden-files choice into SendActivity's static flag, which every later
        // SendActivity instance reads.
        SendActivity.showHidden = AppPreference.getInstance(this).getFilesHiddenStatus();

        setContentView(R.layout.activity_main);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            });
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // This toggle also overrides onDrawerClosed, which is where a drawer menu choice is
        // finally acted on after the close animation ends.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // clicked_item_id is 0 when the drawer closes without a selection, and
                // handleItemClick still runs in that case.
                MainActivity.this.handleItemClick(clicked_item_id);
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();


        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
            navigationView.getMenu();
        }

        initUI();

        profileDB = new ProfileDB(this);
        addUserDetails();
        // When the password lock is on, the password page is started on top of this screen as soon
        // as it is created.
        boolean shouldShowPassword = Prefs.getBooleanPref(getApplicationContext(), "PREF_SHOW_PASSWORD", false);
        if (shouldShowPassword) {
            Intent i = new Intent(this, PasswordPageActivity.class);
            startActivity(i);
        }


        campaignHandler = new CampaignHandler(this);
        // Campaigns load only for users who have not purchased; purchasers just get the loading
        // indicator hidden.
        if (!Slave.hasPurchased(this)) {

            campaignHandler.loadCampaigns((ViewGroup) findViewById(R.id.ads_container), new ICampaignLoad() {
                @Override
                public void onCampaignLoad() {
                    View v = findViewById(R.id.adsProgress);
                    if (v != null)
                        v.setVisibility(View.GONE);
                    // The network is checked when the campaigns finish loading; when offline, the
                    // campaign menu entry only shows a toast on click.
                    if (FileUtils.isNetworkConnected(MainActivity.this))
                        handleCampaign();
                    else
                        findViewById(R.id.layoutMenuCP1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Toast.makeText(MainActivity.this, "No Internet Connectivity", Toast.LENGTH_SHORT).show();
                            }
                        });
                }
            });
        } else {
            View v = findViewById(R.id.adsProgress);
            if (v != null)
                v.setVisibility(View.GONE);

        }
        // Must run before onPostCreate, which calls utils and promptHander for the launch-intent
        // actions.
        doEngineWork();

        // Shares the saved app storage location with BackupActivity through its static field.
        BackupActivity.APK_PATH = AppPreference.getInstance(this).getAppStorage();
        // handleCustomNavigation must run before moreFeatures: both look up layoutBatch and
        // layoutCache by id, get the same views, and the listener set later in moreFeatures
        // replaces the earlier one.
        handleCustomNavigation();
        handleDashBoardViews();
        AHandler handler = new AHandler();
        handler.v2CallonAppLaunch(this);
        moreFeatures();
        System.out.println("slave print " + Slave.hasPurchased(this));
    }

    /**
     * Views are looked up only while their fields are null, so repeated calls from
     * onActivityResult reuse them and attach the header click listener once.
     */
    private void addUserDetails() {
        if (user_image == null)
            user_image = (CircleImageView) findViewById(R.id.user_image);
        setUserImage();
        if (header_layout == null) {
            header_layout = (LinearLayout) findViewById(R.id.header_layout);
            header_layout.setOnClickListener(this);
        }
        if (user_name == null)
            user_name = (TextView) findViewById(R.id.user_name);

        String myString = AppPreference.getInstance(MainActivity.this).getUserName();
        // Only names longer than two characters get their first letter uppercased: "sam" becomes
        // "Sam", while "al" stays "al".
        if (myString.length() > 2) {
            myString = myString.substring(0, 1).toUpperCase() + myString.substring(1);
        }
        user_name.setText(myString);
    }

    /**
     * The stored image path is either a bundled icon number from "1" to "8" or some other value
     * meaning a custom picture kept in ProfileDB.
     */
    private void setUserImage() {
        String path = AppPreference.getInstance(MainActivity.this).getUserImagePath();
        // An empty or "NA" path falls back to icon 1, and "1" is saved so later calls take the
        // switch branch directly.
        if (path.equals("") || path.equalsIgnoreCase("NA")) {
            user_image.setImageResource(R.drawable.share_user_icon_1);
            AppPreference.getInstance(this).setUserImagePath("1");
            return;
        }

        switch (path) {
            case "1":
                user_image.setImageResource(R.drawable.share_user_icon_1);
                break;
            case "2":
                user_image.setImageResource(R.drawable.share_user_icon_2);
                break;
            case "3":
                user_image.setImageResource(R.drawable.share_user_icon_3);
                break;
            case "4":
                user_image.setImageResource(R.drawable.share_user_icon_4);
                break;
            case "5":
                user_image.setImageResource(R.drawable.share_user_icon_5);
                break;
            case "6":
                user_image.setImageResource(R.drawable.share_user_icon_6);
                break;
            case "7":
                user_image.setImageResource(R.drawable.share_user_icon_7);
                break;
            case "8":
                user_image.setImageResource(R.drawable.share_user_icon_8);
                break;
            // Any value other than "1" to "8" loads the bitmap from ProfileDB; when none is
            // stored, the view and the saved path are reset to icon 1.
            default:
                File file = new File(SendActivity.PATH, "user_profile.jpg");
                Bitmap bitmap = profileDB.getImage();
                if (bitmap != null) {
                    user_image.setImageBitmap(bitmap);
                    // Only custom photos get the white border; bundled icons are shown without it.
                    makeBorder();
                } else {
                    user_image.setImageResource(R.drawable.share_user_icon_1);
                    AppPreference.getInstance(this).setUserImagePath("1");
                }

                break;
        }


    }

    private void makeBorder() {
        user_image.setBorderColor(ContextCompat.getColor(this, android.R.color.white));
        user_image.setBorderWidth(3);
    }


    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Needs the views found by initUI in onCreate, which always runs before onPostCreate.
        setActionsListener();
        //start loading all apps in background
        loadWork();
        // The launch intent's extra chooses one follow-up action: type4 shares the app, type5
        // shows the rating prompt, type6 opens more apps, type7 opens ad removal.
        String key = getIntent().getStringExtra(KEY_NEW_OPEN);
        if (key != null) {
            if (key.equals("type4")) {
                utils.shareUrl(this);
            } else if (key.equals("type5")) {
                promptHander.ratee(this, getResources().getDrawable(R.drawable.app_icon), false);
            } else if (key.equals("type6")) {
                utils.moreApps(this);
            } else if (key.equals("type7")) {
                utils.removeAds(this);
            }
        }

    }

    /**
     * Caches the header, storage and button views that later listener setup, storage callbacks and
     * offset handling use; it must run after setContentView.
     */
    private void initUI() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.main_appbarlayout);
        btnSend = (LinearLayout) findViewById(R.id.btn_send);
        btnReceive = (LinearLayout) findViewById(R.id.btn_receive);
        btnSendToolBar = (Button) findViewById(R.id.btn_send_toolbar);
        btnReceiveToolBar = (Button) findViewById(R.id.btn_receive_toolbar);
        mLinearLayoutHeader = (LinearLayout) findViewById(R.id.ll_header);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.main_collapsing);
        btnMainStorage = (RelativeLayout) findViewById(R.id.rl_internal);
        btnSDStorage = (LinearLayout) findViewById(R.id.rl_external);

        txtInternal = (TextView) findViewById(R.id.txt_internal);
        txtExternal = (TextView) findViewById(R.id.txt_external);
        imgInternalStorage = (ImageView) findViewById(R.id.img_l_storage);
        imgExternalStorage = (ImageView) findViewById(R.id.img_l_sd);
        progressInternal = (ProgressBar) findViewById(R.id.progress_internal);
        progressExternal = (ProgressBar) findViewById(R.id.progress_external);

        findViewById(R.id.img_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InformationDialog informationDialog = new InformationDialog(MainActivity.this);
                informationDialog.show();


            }
        });
    }

    /**
     * actionBarHeight is read here and used by onOffsetChanged; if the theme attribute does not
     * resolve, it stays 0 and the fade spans the whole collapsing layout.
     */
    private void setActionsListener() {
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        mNavigationView.setNavigationItemSelectedListener(this);
        btnSend.setOnClickListener(this);
        btnReceive.setOnClickListener(this);
        btnSendToolBar.setOnClickListener(this);
        btnReceiveToolBar.setOnClickListener(this);

        btnMainStorage.setOnClickListener(this);
        btnSDStorage.setOnClickListener(this);

        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        // Registered last, so actionBarHeight is already set when the first offset callback
        // arrives.
        mAppBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back shows the exit dialog and passes the exit to AHandler. The key is consumed, so
            // the default handling doesn't close the screen behind the dialog.
            newprompt();
            AHandler handler = new AHandler();
            handler.v2ManageAppExit(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Exit confirmation: the positive button finishes the activity, and the negative button opens
     * the more-apps page and dismisses.
     */
    private void newprompt() {
        AlertDialog.Builder dia = new AlertDialog.Builder(this)
                .setTitle(getApplicationContext().getResources().getString(R.string.app_name)).setMessage(getApplicationContext().getResources().getString(R.string.forAlert))
                .setPositiveButton(getApplicationContext().getResources().getString(R.string.forOption), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(getApplicationContext().getResources().getString(R.string.forMoreOption), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new Utils().moreApps(MainActivity.this);
                        dialog.dismiss();
                    }
                })
                .setIcon(R.drawable.app_icon).setCancelable(false);
        // Overrides the earlier setCancelable(false), so back or an outside tap can dismiss the
        // dialog without leaving.
        dia.setCancelable(true);
        dia.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Storage is fetched only on the first resume; later resumes keep the bars from that
        // fetch.
        searchStorageSpace();
        if (mEnablePassword != null) {
            String password = Prefs.getStringPref(this, "PREF_SAVE_PASSWORD", "");
            // Shows the switch as on exactly when a password is saved. setChecked calls
            // onCheckedChanged whenever the state changes, so turning it on here also sets
            // PREF_SHOW_PASSWORD to true.
            mEnablePassword.setChecked(!TextUtils.isEmpty(password));
            mEnablePassword.requestLayout();
        }

        // Collapses the app bar after returning from a screen opened by a click, then clears the
        // flag so plain resumes keep the current state.
        if (isScroll) {
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.main_appbarlayout);
            appBarLayout.setExpanded(false);
            isScroll = false;
        }
    }

    /**
     * The shared-element transition needs user_image, so it is used only on Lollipop and later
     * once the view has been looked up; otherwise the profile screen opens without animation.
     */
    private void callProfileSetup() {
        // From Lollipop on, the profile image is shared with ProfileActivity through a scene transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && user_image != null) {
            // TransitionHelper builds the participant pairs from the user image and its transition
            // name, which ProfileActivity is expected to share.
            Pair[] pairs = TransitionHelper.createSafeTransitionParticipants(this, false,
                    new Pair<>(user_image, user_image.getTransitionName()));

            Intent i = new Intent(this, ProfileActivity.class);
            ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(this, pairs);
            startActivityForResult(i, PROFILE, transitionActivityOptions.toBundle());

        } else {
            startActivityForResult(new Intent(this, ProfileActivity.class), PROFILE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored: any return from the profile screen reloads the name and
        // image.
        if (requestCode == PROFILE) {
            addUserDetails();
        }
    }

    /**
     * Routes clicks from the header, the send and receive buttons and the storage rows by
     * comparing view ids.
     */
    @Override
    public void onClick(View v) {
        // The ad is requested before routing, so every click here, whichever branch runs, can show
        // a full-screen ad first.
        showFullAd();
        int id = v.getId();
        // Set for every routed click, so the next onResume collapses the app bar.
        isScroll = true;
        if (id == header_layout.getId()) {
            callProfileSetup();
        } else if (id == btnSend.getId() || id == btnSendToolBar.getId()) {
            startActivity(new Intent(MainActivity.this, SendActivity.class));
        } else if (id == btnMainStorage.getId()) {
            startActivity(new Intent(MainActivity.this, BatchUninstaller.class));
            startActivity(new Intent(MainActivity.this, CleanerActivity.class));
        } else if (id == btnSDStorage.getId()) {
            Intent intent = new Intent(MainActivity.this, SendActivity.class);
            // externalPath may still be null if the external storage callback has not reported
            // yet; SendActivity receives that value as is.
            intent.putExtra("directory", externalPath);
            startActivity(intent);
        } else if (id == btnReceive.getId() || id == btnReceiveToolBar.getId()) {
            startActivity(new Intent(MainActivity.this, ReceiverDeviceActivity.class));
        }
    }


    /**
     * Fades the header in as the bar collapses. Example: collapsing height 600 and action bar 150
     * give height 450; offset 0 gives alpha 0, offset -225 gives 0.5, offset -450 gives 1. Results
     * outside 0 to 1 are clamped.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int height = mCollapsingToolbarLayout.getHeight() - actionBarHeight;
        float alpha = 1 - (float) (height + verticalOffset) / height;
        if (alpha < 0.0f) {
            alpha = 0.0f;
        }

        if (alpha > 1.0f) {
            alpha = 1.0f;
        }
        mLinearLayoutHeader.setAlpha(alpha);
        // At alpha 0, with the bar fully expanded, the header is removed from layout instead of
        // being drawn invisible.
        mLinearLayoutHeader.setVisibility(alpha == 0.0f ? View.GONE : View.VISIBLE);

        // The toolbar uses the primary color once any of the header shows and is transparent only
        // while fully expanded.
        if (alpha != 0.0f) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.trans));
        }
    }

    /**
     * Guards fetchStorage so the two storage tasks start once per activity instance.
     */
    private void searchStorageSpace() {
        if (!isOnResumed) {
            isOnResumed = true;
            fetchStorage();
        }
    }

    /**
     * Starts two FetchData tasks, one for internal and one for external storage; each reports a
     * single encoded string through onUpdate, and the two update their own rows independently.
     */
    private void fetchStorage() {
        new FetchData(MainActivity.this, new FetchData.IProgressUpdate() {
            @Override
            public void onUpdate(int size, List<MediaData> data, String component, List<MediaData> list) {
                if (component != null) {
                    // Internal result format is "text#percent": for "12 GB of 32 GB#37" the label
                    // is "12 GB of 32 GB" and the bar animates to 37. Without "#", the percent
                    // stays 0.
                    String[] arr = component.split("#");
                    String storage = arr[0];
                    int per = 0;
                    if (arr.length == 2)
                        per = (Integer.valueOf(component.split("#")[1]));
                    setInternalSeek(per);
                    txtInternal.setText(storage);
                }
            }
        }).execute(FetchData.INTERNAL_STORAGE);


        new FetchData(MainActivity.this, new FetchData.IProgressUpdate() {
            @Override
            public void onUpdate(int size, List<MediaData> data, String component, List<MediaData> list) {
                if (component != null) {
                    // External result format is "path@text#percent": for "P@5 GB of 16 GB#31"
                    // externalPath is "P", the label "5 GB of 16 GB" and the bar goes to 31.
                    // Without "@", only the path is kept, with an empty label and 0%.
                    String[] arr = component.split("@");
                    externalPath = arr[0];
                    String storage = "";
                    int per = 0;

                    if (arr.length == 2) {
                        storage = component.split("@")[1];
                        storage = storage.split("#")[0];
                        per = (Integer.valueOf(component.split("#")[1]));
                    }
                    btnSDStorage.setVisibility(View.VISIBLE);
                    txtExternal.setText(storage);
                    setExternalSeek(per);
                } else {
                    // A null result hides the SD storage row.
                    btnSDStorage.setVisibility(View.GONE);
                }
            }
        }).execute(FetchData.EXTERNAL_STORAGE);

    }

    /**
     * Animates the bar from 0 to the percentage over one second, and marks the internal row full
     * above STORAGE_FULL.
     */
    private void setInternalSeek(int per) {
        ProgressBarAnimation anim = new ProgressBarAnimation(progressInternal, 0, per);
        anim.setDuration(1000);
        progressInternal.startAnimation(anim);
        // Only the full state is set; a row that goes back below the limit is not reset by this
        // method.
        if (per > STORAGE_FULL) {
            setStorage(INTERNAL_SPACE_FULL);
        }

    }

    private void setExternalSeek(int per) {
        ProgressBarAnimation anim = new ProgressBarAnimation(progressExternal, 0, per);
        anim.setDuration(1000);
        progressExternal.startAnimation(anim);
        if (per > STORAGE_FULL) {
            setStorage(EXTERNAL_SPACE_FULL);
        }
    }

    /**
     * The switch only turns the lock on when a password already exists; turning it off removes
     * both the lock flag and the saved password.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            String password = Prefs.getStringPref(getApplicationContext(), "PREF_SAVE_PASSWORD", "");
            if (TextUtils.isEmpty(password)) {
                // setChecked(false) runs this listener again with isChecked false, which clears
                // both prefs, so the lock stays off until a password is created and the switch is
                // turned on again.
                mEnablePassword.setChecked(false);
                startActivity(new Intent(getApplicationContext(), ChangePasswordActivity.class));
                Prefs.setBooleanPref(getApplicationContext(), "PREF_SHOW_PASSWORD", false);

            } else {
                Prefs.setBooleanPref(getApplicationContext(), "PREF_SHOW_PASSWORD", true);
            }
        } else {
            Prefs.setBooleanPref(getApplicationContext(), "PREF_SHOW_PASSWORD", false);
            // The saved password is erased here, not just disabled, so turning the switch back on
            // needs a new password.
            Prefs.setStringPref(getApplicationContext(), "PREF_SAVE_PASSWORD", "");
        }
    }

    /**
     * Toggles the selected state of a row's bar and icon, which their drawables can use to show a
     * full or normal look.
     */
    private void setStorage(int type) {
        switch (type) {
            case INTERNAL_SPACE_NORMAL:
                progressInternal.setSelected(false);
                imgInternalStorage.setSelected(false);
                break;
            case INTERNAL_SPACE_FULL:
                progressInternal.setSelected(true);
                imgInternalStorage.setSelected(true);
                break;
            case EXTERNAL_SPACE_NORMAL:
                progressExternal.setSelected(false);
                imgExternalStorage.setSelected(false);
                break;
            case EXTERNAL_SPACE_FULL:
                progressExternal.setSelected(true);
                imgExternalStorage.setSelected(true);
                break;
        }

    }

    /**
     * Starts LoadApps on every call, but starts a new APPS fetch only when none exists or the last
     * one has finished, so two app fetches never overlap through this field.
     */
    private void loadWork() {
        LoadApps apps = new LoadApps(this);
        apps.execute();
        // getStatus is FINISHED only after the task's result has been delivered; a pending or
        // running task keeps the field as is.
        if (apkfetch == null || apkfetch.getStatus() == AsyncTask.Status.FINISHED) {
            apkfetch = new FetchData(this, new FetchData.IProgressUpdate() {
                @Override
                public void onUpdate(int size, List<MediaData> data, String component, List<MediaData> list) {

                }
            });
            apkfetch.execute(FetchData.APPS);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Only records the choice and closes the drawer; the work happens in onDrawerClosed once
        // the close animation ends.
        clicked_item_id = item.getItemId();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer != null)
            drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the item as the selected one in the navigation view.
        return true;
    }


    /**
     * Called on every drawer close, with or without a selection; the id argument is not read, and
     * the stored id is cleared so the next close starts from 0.
     */
    private void handleItemClick(int id) {
        showFullAd();
        clicked_item_id = 0;
        isScroll = true;
    }

    /**
     * Creates the helpers used by click handlers and onPostCreate; the ad handler and the banner
     * exist only when the network is up at this moment.
     */
    private void doEngineWork() {
        promptHander = new PromptHander();
        utils = new Utils();
        // Offline at creation means aHandler stays null, so showFullAd stays a no-op for this
        // activity even if the network comes back.
        if (FileUtils.isNetworkConnected(MainActivity.this)) {
            aHandler = new AHandler();
            ads_layout = (LinearLayout) findViewById(R.id.adsbanner);
            if (ads_layout != null) {
                ads_layout.setVisibility(View.VISIBLE);
                // House ads for the banner slot; the callback has nothing left to do.
                adsViewWrapper = new AdsViewWrapper(this);
                adsViewWrapper.loadAds(ads_layout, new AdsViewWrapper.IAdsCallback() {
                    @Override
                    public void onDone() {
                    }
                });
            }
        }
    }

    /**
     * Needs both a live network now and an aHandler created at startup; either missing means no
     * ad.
     */
    public void showFullAd() {
        if (FileUtils.isNetworkConnected(MainActivity.this)) {
            if (aHandler != null) {
                aHandler.showFullAds(MainActivity.this, false);
            }
        }
    }

    /**
     * Wires the drawer's own layout rows; most open a full-screen ad and then an activity or a
     * prompt.
     */
    private void handleCustomNavigation() {
        // Load Menu Item Controls
        LinearLayout layoutRemoveAds = (LinearLayout) findViewById(R.id.layoutRemoveAds);
        LinearLayout layoutSettings = (LinearLayout) findViewById(R.id.layoutSettings);
        LinearLayout layoutJunkPhoto = (LinearLayout) findViewById(R.id.layoutJunkPhoto);
        LinearLayout layoutBatch = (LinearLayout) findViewById(R.id.layoutBatch);
        LinearLayout layoutCache = (LinearLayout) findViewById(R.id.layoutCache);
        LinearLayout layoutAppBackup = (LinearLayout) findViewById(R.id.layoutAppBackup);
        mEnablePassword = (SwitchCompat) findViewById(R.id.switchPassword);
        // The switch is wired before onResume first runs, so the state that onResume sets goes
        // through onCheckedChanged.
        mEnablePassword.setOnCheckedChangeListener(MainActivity.this);

        LinearLayout layoutPasswordRecovery = (LinearLayout) findViewById(R.id.layoutPasswordRecovery);

        LinearLayout layoutShare = (LinearLayout) findViewById(R.id.layoutShare);
        LinearLayout layoutFeedBack = (LinearLayout) findViewById(R.id.layoutFeedback);
        LinearLayout layoutRateUs = (LinearLayout) findViewById(R.id.layoutRate);
        LinearLayout layoutAboutUs = (LinearLayout) findViewById(R.id.layoutAbout);
        // Purchasers get the whole ads section of the drawer hidden, including the remove-ads row.
        if (Slave.hasPurchased(this)) {
            findViewById(R.id.ads_section).setVisibility(View.GONE);
        }
        layoutAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AHandler().showFullAds(MainActivity.this, false);
                new AHandler().showAboutUs(MainActivity.this);
            }
        });
        layoutRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AHandler().showFullAds(MainActivity.this, false);
                new AHandler().showRemoveAdsPrompt(MainActivity.this);
            }
        });
        layoutSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AHandler().showFullAds(MainActivity.this, false);
                MainActivity.this.startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });
        layoutJunkPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AHandler().showFullAds(MainActivity.this, false);
                MainActivity.this.startActivity(new Intent(MainActivity.this, DuplicateImageActivity.class));
            }
        });

        // This batch-uninstall row opens without an ad request, and moreFeatures later sets a new
        // listener on the same view.
        layoutBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.startActivity(new Intent(MainActivity.this, BatchUninstaller.class));
            }
        });
        layoutCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AHandler().showFullAds(MainActivity.this, false);
                MainActivity.this.startActivity(new Intent(MainActivity.this, CleanerActivity.class));
            }
        });
        layoutAppBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AHandler().showFullAds(MainActivity.this, false);
                MainActivity.this.startActivity(new Intent(MainActivity.this, BackupActivity.class));
            }
        });
        layoutPasswordRecovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AHandler().showFullAds(MainActivity.this, false);
                MainActivity.this.startActivity(new Intent(MainActivity.this, SetPassRecoveryActivity.class));
            }
        });

        layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AHandler().showFullAds(MainActivity.this, false);
                utils.shareUrl(MainActivity.this);
            }
        });

        layoutFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AHandler().showFullAds(MainActivity.this, false);
                utils.sendFeedback(MainActivity.this);
            }
        });
        layoutRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AHandler().showFullAds(MainActivity.this, false);
                // Closes the drawer before the rating prompt appears.
                if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT))
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                promptHander.ratee(MainActivity.this, getResources().getDrawable(R.drawable.app_icon), false);
            }
        });
    }

    /**
     * Wires the dashboard tiles for history, received files and junk cleaning, and sets up the
     * last tile depending on purchase state.
     */
    private void handleDashBoardViews() {
        findViewById(R.id.layoutHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AHandler().showFullAds(MainActivity.this, false);
                MainActivity.this.startActivity(new Intent(MainActivity.this, DeviceAndHistoryActivity.class));
            }
        });
        findViewById(R.id.layoutRecieved).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AHandler().showFullAds(MainActivity.this, false);
                MainActivity.this.startActivity(new Intent(MainActivity.this, ReceivedDataActivity.class));
            }
        });

        findViewById(R.id.layoutJunk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AHandler().showFullAds(MainActivity.this, false);
                MainActivity.this.startActivity(new Intent(MainActivity.this, JunkCleanActivity.class));
            }
        });
        LinearLayout view = (LinearLayout) findViewById(R.id.layoutMore);
        // Expects the layoutMore view's first child to be an ImageView and its second a TextView;
        // any other layout fails these casts.
        ImageView imageView = (ImageView) view.getChildAt(0);
        TextView textView = (TextView) view.getChildAt(1);

        // Non-purchasers see a "Get Pro" tile that opens the remove-ads prompt; purchasers see a
        // settings tile that opens SettingsActivity.
        if (!Slave.hasPurchased(this)) {
            imageView.setImageResource(com.cytezo.shareall.R.drawable.ic_db_get_pro);
            textView.setText("Get Pro");
        } else {
            imageView.setImageResource(R.drawable.ic_db_setting);
            textView.setText(getString(com.cytezo.shareall.R.string.action_settings));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AHandler().showFullAds(MainActivity.this, false);
                if (!Slave.hasPurchased(MainActivity.this))
                    new AHandler().showRemoveAdsPrompt(MainActivity.this);
                else
                    MainActivity.this.startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });
    }

    /**
     * Fills the drawer's campaign row from the third campaign entry, at index 2, so at least three
     * entries are needed to show it.
     */
    private void handleCampaign() {
        //Handle Navigation CP Pattern.
        final ArrayList<AdsIcon> list = campaignHandler.loadIconAdsList();
        final LinearLayout cp1 = (LinearLayout) findViewById(R.id.layoutMenuCP1);
        // With two or fewer entries the row is hidden, though its click listener is still attached
        // below.
        if (list != null && list.size() > 2) {
            ImageView ivCP1 = (ImageView) findViewById(R.id.ivMenuCP1);
            TextView tvCP1 = (TextView) findViewById(R.id.tvMenuCP1);

            if (list.get(2).src != null && !list.get(2).src.equalsIgnoreCase("")) {
                // Only sources beginning with "http:" are loaded through Picasso, with icon_cp as
                // the placeholder; other sources keep the layout's image.
                if (list.get(2).src.startsWith("http:")) {
                    Picasso.get().load(list.get(2).src).placeholder(R.drawable.icon_cp).into(ivCP1);
                }
            }
            // An empty srctext falls back to the label "Free Apps".
            if (!list.get(2).srctext.equalsIgnoreCase("")) {
                tvCP1.setText(list.get(2).srctext);
            } else {
                tvCP1.setText("Free Apps");
            }
        } else {
            cp1.setVisibility(View.GONE);
        }

        // On click while online, a cross-promotion dialog is built from entry 2's texts, colors
        // and image; offline shows a toast.
        cp1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FileUtils.isNetworkConnected(MainActivity.this)) {
                    PromptHander promptHander = new PromptHander();
                    promptHander.crossPromotionDialog(MainActivity.this, new PromptHander.OnCPDialogClick() {
                        @Override
                        public void clickOK() {

                            if (list != null && list.size() > 2) {
                                CampaignConstant campaignConstant = new CampaignConstant(MainActivity.this);
                                // Subtype "DEEPLINK" opens the entry's page_id, "URL" opens
                                // clickurl when it is non-empty and starts with "http:", and any
                                // other subtype does nothing.
                                if (list.get(2).subtype.equalsIgnoreCase("DEEPLINK")) {
                                    campaignConstant.openDeepLink(MainActivity.this, list.get(2).page_id);
                                } else if (list.get(2).subtype.equalsIgnoreCase("URL")) {
                                    if (list.get(2).clickurl != null) {
                                        if (!list.get(2).clickurl.equalsIgnoreCase("") && list.get(2).clickurl.startsWith("http:")) {
                                            campaignConstant.openURL(MainActivity.this, list.get(2).clickurl);
                                        }
                                    }
                                }
                            } else {
                                Utils utils = new Utils();
                                utils.moreApps(MainActivity.this);
                            }
                        }
                    }, list.get(2).headertext, list.get(2).description, list.get(2).bgcolor, list.get(2).textcolor, list.get(2).src);
                } else {
                    System.out.println("HomeFragment.onClick 3");
                    Toast.makeText(MainActivity.this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }


    /**
     * Wires the smart-tool tiles. cp1 shares the app and cp2 shows the rating prompt by default,
     * and non-purchasers then get these two listeners replaced.
     */
    private void moreFeatures() {

        LinearLayout cp1 = (LinearLayout) findViewById(R.id.cp1);
        LinearLayout cp2 = (LinearLayout) findViewById(R.id.cp2);
        // utils and promptHander are read when the tile is clicked, so doEngineWork must have run
        // in onCreate first.
        cp1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.shareUrl(MainActivity.this);
            }
        });
        cp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptHander.ratee(MainActivity.this, getResources().getDrawable(R.drawable.app_icon), false);
            }
        });
        findViewById(R.id.layoutPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AHandler().showFullAds(MainActivity.this, false);
                MainActivity.this.startActivity(new Intent(MainActivity.this, DuplicateImageActivity.class));
            }
        });
        // Replaces the listener handleCustomNavigation set on the same view; this one also
        // requests a full-screen ad.
        findViewById(R.id.layoutBatch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AHandler().showFullAds(MainActivity.this, false);
                startActivity(new Intent(MainActivity.this, BatchUninstaller.class));
            }
        });
        findViewById(R.id.layoutCache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AHandler().showFullAds(MainActivity.this, false);
                startActivity(new Intent(MainActivity.this, CleanerActivity.class));
            }
        });
        findViewById(R.id.layoutAppBackUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AHandler().showFullAds(MainActivity.this, false);
                startActivity(new Intent(MainActivity.this, BackupActivity.class));
            }
        });

        // Non-purchasers online get campaign entries in cp1 and cp2 after loading; offline, both
        // tiles only show a no-connection toast.
        if (!Slave.hasPurchased(this)) {
            if (FileUtils.isNetworkConnected(this)) {
                handleSmartToolCampaigns();
            } else {

                findViewById(R.id.cp1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(MainActivity.this, "No Internet Connectivity", Toast.LENGTH_SHORT).show();
                    }
                });

                findViewById(R.id.cp2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(MainActivity.this, "No Internet Connectivity", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            // Purchasers keep the share and rate actions, and get the matching icons and labels.
            ImageView ivCP1 = (ImageView) findViewById(R.id.ivCp1);
            TextView tvCP1 = (TextView) findViewById(R.id.tvCP1);
            ivCP1.setImageResource(com.cytezo.shareall.R.drawable.ic_db_smart_share_app);
            tvCP1.setText(getString(com.cytezo.shareall.R.string.share_app));

            ImageView ivCP2 = (ImageView) findViewById(R.id.ivCP2);
            TextView tvCP2 = (TextView) findViewById(R.id.tvCP2);
            ivCP2.setImageResource(com.cytezo.shareall.R.drawable.ic_db_smart_rate);
            tvCP2.setText(getString(com.cytezo.shareall.R.string.nav_option_rate));
        }
    }

    /**
     * Loads campaigns with a separate CampaignHandler and, once loaded, maps entry 0 onto cp1 and
     * entry 1 onto cp2, replacing the default listeners from moreFeatures.
     */
    private void handleSmartToolCampaigns() {
        final CampaignHandler campaignHandler = new CampaignHandler(this);
        campaignHandler.loadCampaigns(new ICampaignLoad() {
            @Override
            public void onCampaignLoad() {
                final ArrayList<AdsIcon> list = campaignHandler.loadIconAdsList();
                // cp1's label and icon come from entry 0 only when the list has at least two
                // entries.
                if (list != null && list.size() > 1) {
                    System.out.println("here is the list size of  " + list.size());
                    ImageView ivCP1 = (ImageView) findViewById(R.id.ivCp1);
                    TextView tvCP1 = (TextView) findViewById(R.id.tvCP1);

                    if (list.get(0).src != null && !list.get(0).src.equalsIgnoreCase("")) {
                        if (list.get(0).src.startsWith("http:")) {

                            Picasso.get().load(list.get(0).src).placeholder(R.drawable.icon_cp).into(ivCP1);
                        }
                    }
                    if (!list.get(0).srctext.equalsIgnoreCase("")) {
                        tvCP1.setText(list.get(0).srctext);
                    } else {
                        tvCP1.setText("Free Apps");
                    }
                }
                // The listener is set whatever the list size, so cp1 always leaves the default
                // share action once campaigns load.
                findViewById(R.id.cp1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Online with a null or empty list, cp1 goes straight to more apps; online
                        // otherwise, it opens the dialog for entry 0; offline shows a toast.
                        if (FileUtils.isNetworkConnected(MainActivity.this) && (list == null || list.isEmpty())) {
                            // No campaign entry to show: go where the dialog's OK would go.
                            new Utils().moreApps(MainActivity.this);
                        } else if (FileUtils.isNetworkConnected(MainActivity.this)) {
                            PromptHander promptHander = new PromptHander();
                            promptHander.crossPromotionDialog(MainActivity.this, new PromptHander.OnCPDialogClick() {
                                @Override
                                public void clickOK() {
                                    System.out.println("0516 checking step 1");
                                    if (list != null && list.size() > 1) {
                                        System.out.println("0516 checking step 2");
                                        CampaignConstant campaignConstant = new CampaignConstant(MainActivity.this);
                                        if (list.get(0).subtype.equalsIgnoreCase("DEEPLINK")) {
                                            System.out.println("0516 checking step 3");
                                            campaignConstant.openDeepLink(MainActivity.this, list.get(0).page_id);
                                        } else if (list.get(0).subtype.equalsIgnoreCase("URL")) {
                                            System.out.println("0516 checking step 4");
                                            if (list.get(0).clickurl != null) {
                                                if (!list.get(0).clickurl.equalsIgnoreCase("") && list.get(0).clickurl.startsWith("http:")) {
                                                    System.out.println("0516 checking step 5");
                                                    campaignConstant.openURL(MainActivity.this, list.get(0).clickurl);
                                                }
                                            }
                                        }
                                    } else {
                                        System.out.println("0516 checking step 6");
                                        Utils utils = new Utils();
                                        utils.moreApps(MainActivity.this);
                                    }
                                }
                            }, list.get(0).headertext, list.get(0).description, list.get(0).bgcolor, list.get(0).textcolor, list.get(0).src);
                        } else {
                            System.out.println("HomeFragment.onClick 3");
                            Toast.makeText(MainActivity.this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // cp2's label and icon come from entry 1 only when the list has at least three
                // entries.
                if (list != null && list.size() > 2) {
                    ImageView ivCP2 = (ImageView) findViewById(R.id.ivCP2);
                    TextView tvCP2 = (TextView) findViewById(R.id.tvCP2);

                    if (list.get(1).src != null && !list.get(1).src.equalsIgnoreCase("")) {
                        if (list.get(1).src.startsWith("http:")) {
                            Picasso.get().load(list.get(1).src).placeholder(R.drawable.icon_cp).into(ivCP2);
                        }
                    }
                    if (!list.get(1).srctext.equalsIgnoreCase("")) {
                        tvCP2.setText(list.get(1).srctext);
                    } else {
                        tvCP2.setText("Free Apps");
                    }

                }
                findViewById(R.id.cp2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Online with fewer than two entries, cp2 goes straight to more apps; with
                        // two or more it opens the dialog for entry 1.
                        if (FileUtils.isNetworkConnected(MainActivity.this) && (list == null || list.size() < 2)) {
                            new Utils().moreApps(MainActivity.this);
                        } else if (FileUtils.isNetworkConnected(MainActivity.this)) {
                            PromptHander promptHander = new PromptHander();
                            promptHander.crossPromotionDialog(MainActivity.this, new PromptHander.OnCPDialogClick() {
                                @Override
                                public void clickOK() {
                                    // Example: with exactly two entries, cp2 opens the dialog for
                                    // entry 1, but OK takes the else branch and opens more apps,
                                    // because this check needs more than two.
                                    if (list != null && list.size() > 2) {
                                        CampaignConstant campaignConstant = new CampaignConstant(MainActivity.this);
                                        if (list.get(1).subtype.equalsIgnoreCase("DEEPLINK")) {
                                            campaignConstant.openDeepLink(MainActivity.this, list.get(1).page_id);
                                        } else if (list.get(1).subtype.equalsIgnoreCase("URL")) {
                                            if (list.get(1).clickurl != null) {
                                                if (!list.get(1).clickurl.equalsIgnoreCase("") && list.get(1).clickurl.startsWith("http:")) {
                                                    campaignConstant.openURL(MainActivity.this, list.get(1).clickurl);
                                                }
                                            }
                                        }
                                    } else {
                                        Utils utils = new Utils();
                                        utils.moreApps(MainActivity.this);
                                    }
                                }
                            }, list.get(1).headertext, list.get(1).description, list.get(1).bgcolor, list.get(1).textcolor, list.get(1).src);
                        } else {
                            System.out.println("HomeFragment.onClick 3");
                            Toast.makeText(MainActivity.this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }


}
