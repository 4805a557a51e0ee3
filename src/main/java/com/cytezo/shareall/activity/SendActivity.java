/*
 * Lets the user pick files, apps and media from six tabs and then hand the chosen files to a send
 * flow inherited from SenderDeviceActivity. setupViewPager builds the tabs, and their fragments
 * call add and isExist to toggle and query the shared selection. The selection drives the count
 * badge and the bottom send bar. The options menu changes with the current tab, and the search box
 * launches SearchActivityNew. Back presses first clear the selection, then close any open image or
 * video bucket, then leave. Banner and full-screen ads appear only when Constants.IS_ADS_FILE is
 * set and the network is connected.
 */
package com.cytezo.shareall.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.SearchRecentSuggestions;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adshandler.AHandler;

import com.app.share.activity.SenderDeviceActivity;
import com.cytezo.shareall.R;
import com.cytezo.shareall.adapter.Pager;
import com.cytezo.shareall.fmanager.MediaData;
import com.cytezo.shareall.fmanager.appsbackup.AppInfo;
import com.cytezo.shareall.fmanager.browse.FontApplicator;
import com.cytezo.shareall.fmanager.media.IBucketClick;
import com.cytezo.shareall.fmanager.utils.FileUtils;
import com.cytezo.shareall.fragments.AppsFragmentRecyleSection;
import com.cytezo.shareall.fragments.DocsFragment;
import com.cytezo.shareall.fragments.FilesBrowseFragment;
import com.cytezo.shareall.fragments.ImageFileFragment;
import com.cytezo.shareall.fragments.ImagesFragment;
import com.cytezo.shareall.fragments.MusicFragment;
import com.cytezo.shareall.fragments.PdfFragment;
import com.cytezo.shareall.fragments.TextFragment;
import com.cytezo.shareall.fragments.VideosFileFragment;
import com.cytezo.shareall.fragments.VideosFragment;
import com.cytezo.shareall.provider.MySuggestionProvider;
import com.cytezo.shareall_pro.Constants;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps four selection lists. files decides the count and what gets sent, while apps, media and
 * extras record the source objects that callers pass to add.
 */
public class SendActivity extends SenderDeviceActivity implements View.OnClickListener, IBucketClick {

	public final static int OPEN = 0;
	public final static int DETAILS = 1;

	public static final int COLS_ONE = 1;
	public static final int COLS_THREE = 3;
	public static final int COLS_FOUR = 4;
    public static final int VERTICAL_ITEM_SPACE = 10;
	public static boolean showHidden = true;
	/**
	 * Computed once, when the class loads, from the external storage root plus FileUtils.folders.
	 */
	public static String PATH = Environment.getExternalStorageDirectory()
		.toString() + File.separator + FileUtils.folders;
	/**
	 * When the launching intent carries this key, its value is passed to the Files tab and the
	 * pager stays on that tab. Otherwise it opens on the Apps tab.
	 */
	public static final String EXTRA_DIR = "directory";
	/**
	 * gallery_view sets this to true and folder_view sets it to false. While it is true the menu
	 * offers folder_view, and while it is false it offers gallery_view.
	 */
	public boolean isFileView = true; // used in image and video category check File view or gallery view
	/**
	 * Compared with File.equals, so the same path counts once. Its size is the number shown in
	 * txt_count, and the whole list is passed to createTransferList on send.
	 */
	private ArrayList <File> files = new ArrayList< File >();
	/**
	 * apps, media and extras are toggled by filterObjects in step with each add call, and emptied
	 * only by clearSelection.
	 */
	private ArrayList < AppInfo > apps = new ArrayList< AppInfo >();
	private ArrayList < MediaData > media = new ArrayList< MediaData >();
	private ArrayList < File > extras = new ArrayList< File >();
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private Pager adapter;
	private Button btn_cancel;
	private LinearLayout btn_send;
	private LinearLayout ll_send;
	private ImageView iv_animate_view;
	private RelativeLayout rl_bottom;
	private TextView txt_count;
	private FontApplicator fontApplicator;
	private SearchView searchView;
	private MenuItem searchItem;
	private Menu menu;
	/**
	 * The shake animation is loaded once in onCreate and reused. Each new addition replaces its
	 * listener.
	 */
	private Animation animation;
	private AHandler aHandler;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Calls the superclass back handling directly, which skips this class's
				// onBackPressed, so the home arrow leaves without clearing the selection.
				super.onBackPressed();
				break;
			case R.id.menu_navigate_up:
				// The cast relies on the current page being the Files tab. onPrepareOptionsMenu
				// shows this item only there.
				FilesBrowseFragment filesBrowseFragment = (FilesBrowseFragment) adapter.getItem(viewPager.getCurrentItem());
				filesBrowseFragment.goBack();
				// Re-runs onPrepareOptionsMenu, so navigate-up hides once the fragment no longer
				// reports an open folder.
				invalidateOptionsMenu();
				break;
			case R.id.clear_recent_search:
				SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
					MySuggestionProvider.AUTHORITY, MySuggestionProvider.MODE);
				suggestions.clearHistory();
				break;
			case R.id.gallery_view:
				// Both the image and video tabs are refreshed, so the two stay in the same view
				// mode.
				isFileView = true;
				((ImagesFragment) adapter.getItem(adapter.findImageFragment())).changeView(true);
				((VideosFragment) adapter.getItem(adapter.findVideoFragment())).changeView(true);
				invalidateOptionsMenu();
				break;
			case R.id.folder_view:
				isFileView = false;
				((ImagesFragment) adapter.getItem(adapter.findImageFragment())).changeView(true);
				((VideosFragment) adapter.getItem(adapter.findVideoFragment())).changeView(true);
				invalidateOptionsMenu();
				break;
		}
		// Every item, handled or not, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Images or Videos tab: show one of the two view toggles and hide navigate-up. Files tab:
		// show navigate-up only while a folder is open. Any other tab: hide all three.
		Fragment fragment = adapter.getItem(viewPager.getCurrentItem());
		if (fragment instanceof ImagesFragment || fragment instanceof VideosFragment) {
			menu.findItem(R.id.folder_view).setVisible(isFileView);
			menu.findItem(R.id.gallery_view).setVisible(!isFileView);
			menu.findItem(R.id.menu_navigate_up).setVisible(false);
		}
		else {
			if (fragment instanceof FilesBrowseFragment) {
				FilesBrowseFragment filesBrowseFragment = (FilesBrowseFragment) adapter.getItem(viewPager.getCurrentItem());
				if (filesBrowseFragment.isFolderOpen()) {
					menu.findItem(R.id.menu_navigate_up).setVisible(true);
				}
				else {
					menu.findItem(R.id.menu_navigate_up).setVisible(false);
				}
				menu.findItem(R.id.folder_view).setVisible(false);
				menu.findItem(R.id.gallery_view).setVisible(false);
			}
			else {
				menu.findItem(R.id.menu_navigate_up).setVisible(false);
				menu.findItem(R.id.folder_view).setVisible(false);
				menu.findItem(R.id.gallery_view).setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_search, menu);
		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
		searchItem = menu.findItem(R.id.search);
		searchView = (SearchView) searchItem.getActionView();
		// Binds the search box to this activity's searchable configuration, so a search from it
		// can come back as ACTION_SEARCH in onNewIntent.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				callSearchActivity(query);
				// Handled here, so SearchView sends no second search through ACTION_SEARCH.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves typing to the SearchView's default handling.
				return false;
			}
		});
		// Kept so callSendFileProcess can hide every item once sending starts.
		this.menu = menu;
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only search intents are handled. Any other intent delivered here is ignored.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			callSearchActivity(intent.getStringExtra(SearchManager.QUERY));
		}
	}

	private void callSearchActivity(String query) {
		// A whitespace-only query counts as empty and shows a toast instead of opening the search
		// screen.
		if (TextUtils.isEmpty(query.trim())) {
			showToast(getResources().getString(R.string.enter_text));
		}
		else {
			Intent search = new Intent();
			search.setClass(this, SearchActivityNew.class);
			search.putExtra(SearchManager.QUERY, query);
			startActivity(search);
		}
	}

	public void setLastFolder(File file){
	}

	@Override
	protected void onSetContentView() {
		// Clears the inherited flag when the layout is set. It becomes true again only in
		// callSendFileProcess.
		isScanningVisible = false;
		setContentView(R.layout.sendactivity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setTitle(getString(R.string.sendpage_title));
		}
		fontApplicator = new FontApplicator(getApplicationContext(), "Roboto_Light.ttf")
			.applyFont(getWindow().getDecorView());
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		viewPager = (ViewPager) findViewById(R.id.pager);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_send = (LinearLayout) findViewById(R.id.btn_send);
		iv_animate_view = (ImageView) findViewById(R.id.iv_animate_view);
		ll_send = (LinearLayout) findViewById(R.id.ll_send);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		txt_count = (TextView) findViewById(R.id.txt_count);
		btn_send.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		// The adapter must be attached before the TabLayout is linked, because setupWithViewPager
		// builds its tabs from the pager's adapter.
		setupViewPager();
		tabLayout.setupWithViewPager(viewPager);
		animation = AnimationUtils.loadAnimation(this, R.anim.shake);
		if (!getIntent().hasExtra(EXTRA_DIR)) {
			// Index 1 is the Apps tab, in the order setupViewPager adds the pages.
			viewPager.setCurrentItem(1);
		}
		doEngineWork();
	}

	private void setupViewPager() {
		// Pages are added in a fixed order: Files 0, Apps 1, Images 2, Videos 3, Music 4, Docs 5.
		adapter = new Pager(getSupportFragmentManager());
		FilesBrowseFragment filesBrowseFragment = new FilesBrowseFragment();
		if (getIntent().hasExtra(EXTRA_DIR)) {
			Bundle bundle = new Bundle();
			bundle.putString(EXTRA_DIR, getIntent().getStringExtra(EXTRA_DIR));
			filesBrowseFragment.setArguments(bundle);
		}
		adapter.add(filesBrowseFragment, getString(R.string.frag_files));
		adapter.add(new AppsFragmentRecyleSection(), getString(R.string.frag_apps));
		adapter.add(new ImagesFragment(), getString(R.string.frag_images));
		adapter.add(new VideosFragment(), getString(R.string.frag_video));
		adapter.add(new MusicFragment(), getString(R.string.frag_music));
		adapter.add(new DocsFragment(), getString(R.string.frag_docs));
		viewPager.setAdapter(adapter);
		// With the limit equal to the page count (6), no page is dropped when scrolled away, so
		// the menu, back and clear handlers can reach every fragment through the adapter.
		viewPager.setOffscreenPageLimit(adapter.getCount());
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Moving to the Images or Videos page calls changeView(false) on that fragment.
				// Other pages get no call.
				Fragment fragment = adapter.getItem(position);
				if (fragment instanceof ImagesFragment) {
					((ImagesFragment) fragment).changeView(false);
				}
				else if (fragment instanceof VideosFragment) {
					((VideosFragment) fragment).changeView(false);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}


	public FontApplicator getFontApplicator(){
		return fontApplicator;
	}


	public boolean add(String path, Object o) {
		// Wraps the path in a File and uses the same toggle as the File overload.
		return add(new File(path), o);
	}

	/**
	 * Toggles file in the selection and returns true only when it was newly added. For example,
	 * adding one path twice returns true with a count of 1, then false with a count of 0, and the
	 * send bar hides.
	 */
	public boolean add(File file, Object o) {
		// The source object is toggled separately, whether or not file was already selected.
		filterObjects(o);
		boolean isAdded = false;
		if (files.contains(file)) {
			files.remove(file);
			// A removal updates the count at once. An addition updates it only when the shake on
			// the send button ends.
			txt_count.setText(String.valueOf(files.size()));
		}
		else {
			isAdded = files.add(file);
			btn_send.startAnimation(animation);
			// The listener is set right after startAnimation. It still takes effect because it is
			// only called when the animation ends.
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Grows from 0 to full size around the badge's centre (pivots 0.5, 0.5 of
					// itself). The overshoot makes it pop slightly past full size.
					ScaleAnimation scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					scaleAnim.setDuration(500);
					scaleAnim.setInterpolator(new OvershootInterpolator());
					txt_count.startAnimation(scaleAnim);
					txt_count.setText(String.valueOf(files.size()));
				}


				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
		// Shows the send bar once at least one file is selected and hides it when the count drops
		// to zero.
		if (ll_send.getVisibility() != View.VISIBLE && files.size() > 0) {
			ll_send.setVisibility(View.VISIBLE);
		}
		if (files.size() == 0) {
			ll_send.setVisibility(View.GONE);
		}
		return isAdded;
	}

	/**
	 * Finds the list that matches the object's type and adds the object if absent or removes it if
	 * present, using equals. Any other type, and null, changes nothing.
	 */
	private void filterObjects(Object o) {
		if (o instanceof AppInfo) {
			AppInfo appInfo = (AppInfo) o;
			if (apps.contains(appInfo)) {
				apps.remove(appInfo);
			}
			else {
				apps.add(appInfo);
			}
		}
		else if (o instanceof MediaData) {
			MediaData mediaData = (MediaData) o;
			if (media.contains(mediaData)) {
				media.remove(mediaData);
			}
			else {
				media.add(mediaData);
			}
		}
		else if (o instanceof File) {
			File file = (File) o;
			if (extras.contains(file)) {
				extras.remove(file);
			}
			else {
				extras.add(file);
			}
		}
	}

	/**
	 * Checks only the files list, not the apps, media or extras lists.
	 */
	public boolean isExist(File file) {
		return files.contains(file);
	}

	public boolean isExist(String path) {
		// A null path is reported as not selected rather than being wrapped in a File.
		return path != null ? isExist(new File(path)) : false;
	}

	@Override
	public void onClick(View v) {
		// The full-screen ad is attempted on every click of either button, before the click is
		// handled.
		showFullAd();
		if (v == btn_cancel) {
			clearSelection();
		}
		else if (v == btn_send) {
			if (files.size() == 0) {
				Snackbar.make(v, "Please add files to send.", Snackbar.LENGTH_LONG)
					.setAction("Action", null).show();
			}
			else {
				// Sends the live selection list itself.
				callSendFileProcess(files);
			}
		}
	}

	private void callSendFileProcess(ArrayList <File> files) {
		// Switches the screen into its sending state: it sets the inherited flag, runs the
		// inherited hotspot check and transfer-list setup, and then hides the tabs, bottom bar and
		// menu.
		isScanningVisible = true;
		checkHotSpotStatus();
		createTransferList(files);
		tabLayout.setVisibility(View.GONE);
		// A hidden rl_bottom is how onBackPressed detects that sending has begun.
		rl_bottom.setVisibility(View.GONE);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			item.setVisible(false);
		}
		if (searchView != null) {
			// Collapses the search so it cannot stay open over the sending screen.
			searchView.clearFocus();
			searchItem.collapseActionView();
		}
	}

	/**
	 * Empties all four lists and hides the send bar, then asks each tab fragment to clear its own
	 * checked items.
	 */
	private void clearSelection() {
		apps.clear();
		media.clear();
		extras.clear();
		files.clear();
		ll_send.setVisibility(View.GONE);
		for (int i = 0; i < adapter.getCount(); i++) {
			Fragment fragment = adapter.getItem(i);
			if (fragment != null) {
				if (fragment instanceof FilesBrowseFragment) {
					((FilesBrowseFragment) fragment).clearSelection();
				}
				else if (fragment instanceof AppsFragmentRecyleSection) {
					((AppsFragmentRecyleSection) fragment).clearSelection();
				}
				else if (fragment instanceof DocsFragment) {
					((DocsFragment) fragment).clearSelection();
				}
				else if (fragment instanceof ImagesFragment) {
					((ImagesFragment) fragment).clearSelection();
				}
				else if (fragment instanceof MusicFragment) {
					((MusicFragment) fragment).clearSelection();
				}
				else if (fragment instanceof PdfFragment) {
					((PdfFragment) fragment).clearSelection();
				}
				else if (fragment instanceof TextFragment) {
					((TextFragment) fragment).clearSelection();
				}
				else if (fragment instanceof VideosFragment) {
					((VideosFragment) fragment).clearSelection();
				}
			}
		}
	}


	@Override
	public void onBackPressed() {
		// The bottom bar is gone only after sending has started, and then back leaves at once.
		if (rl_bottom.getVisibility() == View.GONE) {
			super.onBackPressed();
		}
		else if (files.size() > 0) {
			clearSelection();
		}
		else {
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				Fragment fragment = adapter.getItem(viewPager.getCurrentItem());
				if (fragment instanceof ImagesFragment) {
					// Reads the name of the top back-stack entry to see which bucket fragment, if
					// either, is open.
					FragmentManager.BackStackEntry backEntry = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);
					// When an image or video bucket is open on top of the back stack, the tab
					// that opened it closes it itself, whichever of the two shows, and the
					// activity stays.
					if (backEntry.getName().equals(ImageFileFragment.class.getName())) {
						((ImagesFragment) fragment).onBackPress();
						return;
					}
					else if (backEntry.getName().equals(VideosFileFragment.class.getName())) {
						((VideosFragment) adapter.getItem(adapter.findVideoFragment())).onBackPress();
						return;
					}

				}
				else if (fragment instanceof VideosFragment) {
					FragmentManager.BackStackEntry backEntry = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);
					if (backEntry.getName().equals(VideosFileFragment.class.getName())) {
						((VideosFragment) fragment).onBackPress();
						return;
					}
					else if (backEntry.getName().equals(ImageFileFragment.class.getName())) {
						((ImagesFragment) adapter.getItem(adapter.findImageFragment())).onBackPress();
						return;
					}
				}
				else {
					// On any other tab, every back-stack entry is popped and control falls through
					// to the superclass below.
					getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}

			}
			// Reached when the back stack is empty, when the top entry is neither bucket fragment,
			// or after the pop above.
			super.onBackPressed();
		}
	}

	@Override
	public void onBucketClick(int bucket_type, String bucketName) {
		// Routes a bucket click to the Images or Videos tab by its type. Any other type is
		// ignored.
		if (bucket_type == IMAGE_BUCKET) {
			Fragment fragment = adapter.getItem(adapter.findImageFragment());
			if (fragment != null) {
				((ImagesFragment) fragment).onBucketClick(bucketName);
			}
		}
		else if (bucket_type == VIDEO_BUCKET) {
			Fragment fragment = adapter.getItem(adapter.findVideoFragment());
			if (fragment != null) {
				((VideosFragment) fragment).onBucketClick(bucketName);
			}
		}
	}


	/**
	 * Flies a copy of the tapped item's icon toward the send button while fading and shrinking it.
	 * If the row has neither icon view, the overlay is only made visible.
	 */
	public void animate(View startView) {
		iv_animate_view.setVisibility(View.VISIBLE);
		ImageView imgFileIcon = (ImageView) startView.findViewById(R.id.img_category);
		if (imgFileIcon == null) {
			imgFileIcon = (ImageView) startView.findViewById(R.id.imgFileIcon);
		}
		if (imgFileIcon != null) {
			iv_animate_view.setImageDrawable(imgFileIcon.getDrawable());
			RelativeLayout.LayoutParams buttonLayoutParams
				= new RelativeLayout.LayoutParams(imgFileIcon.getWidth(), imgFileIcon.getHeight());
			iv_animate_view.setLayoutParams(buttonLayoutParams);
			int[] bottomViewPosition = new int[2];
			// Positions are made relative to rl_bottom by subtracting its screen position from the
			// send button's.
			rl_bottom.getLocationOnScreen(bottomViewPosition);
			// getLocationOnScreen fills index 0 with x and index 1 with y. Each is subtracted from
			// the matching axis below.
			final int bottomX = bottomViewPosition[0];
			final int bottomY = bottomViewPosition[1];
			int[] mSendViewPosition = new int[2];
			btn_send.getLocationOnScreen(mSendViewPosition);
			int x = mSendViewPosition[0];
			int y = mSendViewPosition[1];
			// A position of zero or less, for example when btn_send is not laid out, falls back to
			// the btn_send_copy view.
			if (x <= 0 || y <= 0) {
				View vSend = findViewById(R.id.btn_send_copy);
				vSend.getLocationOnScreen(mSendViewPosition);
				x = mSendViewPosition[0];
				y = mSendViewPosition[1];
			}
			// Centres the overlay on the send button. With x=900, bottomX=0, a button width of 120
			// and an overlay width of 80, this gives 900+60-40=920.
			iv_animate_view.setX(x - bottomX + (btn_send.getWidth() / 2) - (iv_animate_view.getWidth() / 2));
			iv_animate_view.setY(y - bottomY + (btn_send.getHeight() / 2) - (iv_animate_view.getHeight() / 2));
			iv_animate_view.requestLayout();
			int[] viewLocationValue = new int[2];
			// Reads back the overlay's screen position after moving it. This is the spot where the
			// flight ends.
			iv_animate_view.getLocationOnScreen(viewLocationValue);
			int endX = viewLocationValue[0];
			int endY = viewLocationValue[1];

			int[] viewLocationValuesStart = new int[2];
			imgFileIcon.getLocationOnScreen(viewLocationValuesStart);

			// This is the distance from the source icon to the end spot. With an end of 920 and a
			// start of 100, fromX is 820, so a translation from -820 to 0 starts the overlay over
			// the icon.
			float fromX = endX - viewLocationValuesStart[0];
			float fromY = endY - viewLocationValuesStart[1];
			// The set shares one accelerating interpolator and a 600 ms duration across all three
			// animations. fillAfter keeps the final faded state until the overlay is hidden.
			AnimationSet inout = new AnimationSet(true);
			inout.setFillAfter(true);
			inout.setDuration(600);
			inout.setInterpolator(new AccelerateInterpolator());

			TranslateAnimation translateAnimation = new TranslateAnimation(-fromX, 0, -fromY, 0);
			inout.addAnimation(translateAnimation);
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			inout.addAnimation(alphaAnimation);
			// Shrinks to 80 percent around a pivot at the parent's bottom-right corner (1.0 of the
			// parent on both axes).
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
			inout.addAnimation(scaleAnimation);
			inout.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Hides the overlay so the next animate call starts from a clean state.
					iv_animate_view.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			iv_animate_view.startAnimation(inout);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This only requests a garbage collection. The runtime decides whether one runs.
		System.gc();
	}

	private void doEngineWork(){
		// The ad handler is created only when the ads flag is set. The banner is added only when
		// the network is connected and the adsbanner view exists.
		if (Constants.IS_ADS_FILE) {
			aHandler = new AHandler();
			LinearLayout ads_layout = (LinearLayout)findViewById(R.id.adsbanner);
			if(FileUtils.isNetworkConnected(this) && ads_layout!=null) {
				ads_layout.setVisibility(View.VISIBLE);
				ads_layout.addView(aHandler.getBannerHeader(this));
			}
		}
	}

	private void showFullAd(){
		if (Constants.IS_ADS_FILE) {
			// Needs the handler from doEngineWork and a connection. Otherwise nothing is shown and
			// the click goes on as usual.
			if(FileUtils.isNetworkConnected(this) && aHandler!=null){
				aHandler.showFullAds(this,false);
			}
		}
	}
}
