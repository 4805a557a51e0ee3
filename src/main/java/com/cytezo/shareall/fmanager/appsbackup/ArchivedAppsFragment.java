/*
 * Scans the backup folder for .apk files on a background task, matches each archive to a cached
 * AppInfo by package name, sorts the matches by app name and shows them in a four-column grid.
 * archivedApps is the list given to AppsBackupRecyclerAdapter, which is built in onAttach so it
 * already exists when onCreateView wires it to the grid. onViewCreated then starts the load. A tap
 * installs the apk, and a long press offers install, details, share or delete. A delete removes
 * the file, records it on BackupActivity and drops the row.
 */
package com.cytezo.shareall.fmanager.appsbackup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytezo.shareall.R;
import com.cytezo.shareall.activity.BackupActivity;
import com.cytezo.shareall.fmanager.adapters.SpaceItemDecoration;
import com.cytezo.shareall.fmanager.utils.TransitionHelper;
import com.cytezo.shareall.imagefinder.SingleMediaScanner;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ArchivedAppsFragment extends Fragment {
	private RecyclerView tabGrid;
	private TextView txt_nodata;
	private ProgressBar progressBar;
	private List<AppInfo> selected = new ArrayList<>();
	public List<AppInfo> archivedApps = new ArrayList<>();
	private List<Integer> selected_postns = new ArrayList<>();
	private AppsBackupRecyclerAdapter gridAdapter;
	private LoadArchived loadArchived;
	/**
	 * These values are the indices of the options array built in showOptions, so the two orders
	 * must match.
	 */
	private final int INSTALL = 0, DETAILS = 1, SHARE = 2, DELETE = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.apps_fragment, container, false);
		tabGrid = (RecyclerView) view.findViewById(R.id.tabGrid);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		txt_nodata = (TextView) view.findViewById(R.id.txt_nodata);
		RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(
				getActivity().getApplicationContext(), 4);
		tabGrid.setLayoutManager(mLayoutManager);
		tabGrid.setItemAnimator(new DefaultItemAnimator());
		tabGrid.setHasFixedSize(true);
		tabGrid.addItemDecoration(new SpaceItemDecoration(10));
		// onAttach runs before onCreateView, so gridAdapter is already set here.
		tabGrid.setAdapter(gridAdapter);
		gridAdapter.setOnItemLongClickListener(itemLongClickListener);
		gridAdapter.setOnItemClickListener(itemClickListener);
		return view;
	}

	/**
	 * New items are appended, then the whole list is re-sorted, so each insertion is reported at
	 * the item's index after sorting, lowest first. If two entries are equal, indexOf reports the
	 * first one.
	 */
	public void refresh(List<AppInfo> appInfoList) {
		archivedApps.addAll(appInfoList);
		sort(archivedApps);
		sort(appInfoList);
		// Example: archivedApps holds [B, D] and [C, A] is added. The merged list sorts to [A, B,
		// C, D], the new items sort to [A, C], and insertions are reported at 0 and then 2.
		for (AppInfo appInfoitem : appInfoList) {
			gridAdapter.notifyItemInserted(archivedApps.indexOf(appInfoitem));
		}
		// refresh only ever hides the empty-state text and never shows it.
		if (archivedApps.size() > 0) {
			txt_nodata.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		gridAdapter = new AppsBackupRecyclerAdapter(
				getActivity(), archivedApps, AppsBackupRecyclerAdapter.ARCHIVED);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadData();
	}


	private void loadData() {
		// A new load starts only if none exists or the previous one has finished, so calling this
		// while a load is running does nothing.
		if (loadArchived == null || loadArchived.getStatus() == AsyncTask.Status.FINISHED) {
			loadArchived = new LoadArchived();
			// On API 11 and up the task runs on the shared thread pool rather than the default
			// serial executor.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				loadArchived.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				loadArchived.execute();
		}
	}

	private class LoadArchived extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list is cleared on the UI thread before the background step appends to the same
			// list.
			archivedApps.clear();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			getArchivedFiles();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			gridAdapter.updateList(archivedApps);
			progressBar.setVisibility(View.GONE);
			// The empty-state text is shown only when the scan found nothing.
			if (archivedApps.size() == 0)
				txt_nodata.setVisibility(View.VISIBLE);
		}
	}

	public void clearSelection() {
		if (gridAdapter != null) {

			gridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Unlike refresh, this toggles the empty-state text both ways, based on the list passed in.
	 */
	public void updateList(List<AppInfo> appInfos) {
		if (gridAdapter != null) {
			gridAdapter.updateList(appInfos);
			gridAdapter.notifyDataSetChanged();
			if (appInfos.size() == 0) {
				txt_nodata.setVisibility(View.VISIBLE);
			} else {
				txt_nodata.setVisibility(View.GONE);

			}
		}
	}

	private static final class APKFilter implements FilenameFilter {
		public boolean accept(File dir, String filename) {
			// The suffix match is case-sensitive, so a file ending in ".APK" is skipped.
			return filename.endsWith(".apk");
		}
	}

	private void getArchivedFiles() {
		Activity activity = getActivity();
		// When the fragment is detached, getActivity returns null and nothing is loaded.
		if (activity == null)
			return;
		File file = new File(BackupActivity.APK_PATH);
		if (file.exists()) {
			File[] files = file.listFiles(new APKFilter());
			if (files != null && files.length > 0) {
				for (File apk : files) {
					if (apk != null && apk.isFile()) {
						PackageInfo packageInfo;
						// The apk file is parsed directly, and this returns null when it cannot be
						// read as a package.
						packageInfo = activity
								.getPackageManager()
								.getPackageArchiveInfo(apk.getAbsolutePath(),
										PackageManager.GET_PERMISSIONS);
						if (packageInfo != null) {
							// Only archives whose package is in the app cache database are listed,
							// and each gets its path set to the archive file.
							AppInfo appInfo = AppCacheDBHelper.getInstance(activity)
									.getAppInfobyPackage(
											packageInfo.packageName);
							if (appInfo != null) {
								appInfo.setPath(apk.getAbsolutePath());
								archivedApps.add(appInfo);
							}
						}
					}
				}

			}

			// The sort runs whenever the folder exists, even when no files matched; sort itself
			// skips empty lists.
			sort(archivedApps);
		}
	}

	private void sort(List<AppInfo> list) {

		if (list.size() > 0) {
			Collections.sort(list, new Comparator<AppInfo>() {

				@Override
				public int compare(AppInfo object1, AppInfo object2) {

					// String.compareTo is case-sensitive, so "Zoo" sorts before "apple".
					return object1.getAppName().compareTo(object2.getAppName());

				}

			});
		}
	}

	/**
	 * Rebuilds selected_postns from scratch and treats the adapter's check index i as the same
	 * item as archivedApps index i.
	 */
	public List<AppInfo> getList() {
		selected_postns.clear();
		List<AppInfo> selec = new ArrayList<AppInfo>();
		for (int i = 0; i < archivedApps.size(); i++) {
			if (gridAdapter.isChecked(i)) {
				selec.add(archivedApps.get(i));
				selected_postns.add(i);
			}
		}
		return selec;
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			AppInfo appInfo = gridAdapter.getItem(position);
			// A plain tap installs the archive at its stored path.
			Utility.installApk(getActivity(), appInfo.getPath());
		}
	};

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			showOptions(position, view);
			return true;
		}
	};

	// Consumes move events
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only move events are consumed; all other actions return false and pass on.
			return event.getAction() == MotionEvent.ACTION_MOVE;
		}
	};

	private void showOptions(final int position, final View clickedView) {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());

		CharSequence options[] = new CharSequence[] {
				getString(R.string.option_install), getString(R.string.option_details),getString(R.string.option_share_apk), getString(R.string.option_delete) };

		builderSingle.setItems(options,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						// The position was captured when the dialog opened, so the item is looked
						// up by that index when an option is chosen.
						final AppInfo appInfo = gridAdapter.getItem(position);
						if (which == INSTALL) {
							selected.add(appInfo);
							Utility.installApk(getActivity(), appInfo.getPath());

						} else if (which == DETAILS) {
							TransitionHelper.transitionToActivity(getActivity(), clickedView, appInfo);
						} else if (which == SHARE) {
							List<String> strings = new ArrayList<String>();
							strings.add(appInfo.getPath());
							((BackupActivity) getActivity()).MultiShare(
									strings, null);
						} else if (which==DELETE) {
							// Nothing else changes unless the file delete returns true. On success
							// the activity is flagged, the app is recorded as deleted, the media
							// scanner is given the path, and then the row is removed from the list
							// and from the grid at the same position.
							if(new File(appInfo.getPath()).delete()){
								((BackupActivity) getActivity()).fileDeleted = true;
								((BackupActivity) getActivity()).deletedApps.add(appInfo);
								new SingleMediaScanner(getContext(), new File(appInfo.getPath()));
								archivedApps.remove(appInfo);
								gridAdapter.notifyItemRemoved(position);
								if(archivedApps.size()==0)
									txt_nodata.setVisibility(View.VISIBLE);
							}
						}
					}
				});
		builderSingle.show();

	}

}
