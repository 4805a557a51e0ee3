/*
 * Lists installed apps fetched from AppCacheDBHelper in a four-column grid, and backs up an app's
 * APK when its tile is tapped or when backup is chosen from a long-press menu. onAttach creates
 * the adapter, onCreateView wires it and its listeners into the grid, and onViewCreated starts
 * LoadInstalled. On a worker thread, LoadInstalled reads the backup folder, flags apps whose
 * package already has a backup, sorts by name and hands the list to the adapter. Each backup runs
 * an ExtractAPK task with this fragment as callback. onDone marks the tile archived and records
 * the app in the BackupActivity, and refresh clears those marks. archived_packages is the shared
 * record of which packages have a backup.
 */
package com.cytezo.shareall.fmanager.appsbackup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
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

import app.adshandler.AHandler;
import app.campaign.FullAdsUtil;
import app.fcm.MapperUtils;

import com.cytezo.shareall.R;
import com.cytezo.shareall.activity.BackupActivity;
import com.cytezo.shareall.fmanager.adapters.SpaceItemDecoration;
import com.cytezo.shareall.fmanager.utils.FileUtils;
import com.cytezo.shareall.fmanager.utils.TransitionHelper;
import com.cytezo.shareall.imagefinder.SingleMediaScanner;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InstalledAppsFragment extends Fragment implements ExtractAPK.ICallback {

    private RecyclerView tabGrid;
    private ProgressBar progressBar;
    private TextView txt_nodata;
    /**
     * Created in onAttach, before onCreateView uses it, and bound at first to the empty
     * installed_apps list.
     */
    private AppsBackupRecyclerAdapter gridAdapter;
    /**
     * Apps handed to the current ExtractAPK; left unchanged on failure so the retry action can
     * read its first entry.
     */
    private List<AppInfo> selected = new ArrayList<>();
    private List<Integer> selected_postns = new ArrayList<>();
    /**
     * Replaced, not filled, by LoadInstalled on the worker thread; the adapter sees the new list
     * only through updateList in onPostExecute.
     */
    public List<AppInfo> installed_apps = new ArrayList<>();
    /**
     * Synchronized because LoadInstalled fills it on a worker thread while onDone and refresh
     * change it on the main thread.
     */
    private List<String> archived_packages = Collections.synchronizedList(new ArrayList<String>());
    private LoadInstalled loadInstalled;
    // Kept from onAttach, so a load still running after the screen is left has a context.
    private Context appContext;

    /**
     * Indexes of the long-press menu items, in the order showOptions adds them.
     */
    private final int OPEN = 0, BACKUP = 1, DETAILS = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.apps_fragment, container, false);
        tabGrid = (RecyclerView) view.findViewById(R.id.tabGrid);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        txt_nodata = (TextView) view.findViewById(R.id.txt_nodata);

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 4);
        tabGrid.setLayoutManager(mLayoutManager);
        tabGrid.setItemAnimator(new DefaultItemAnimator());
        tabGrid.setHasFixedSize(true);
        tabGrid.addItemDecoration(new SpaceItemDecoration(10));
        tabGrid.setAdapter(gridAdapter);
        gridAdapter.setOnItemLongClickListener(itemLongClickListener);
        gridAdapter.setOnItemClickListener(itemClickListener);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Built here so that onCreateView, which runs after onAttach, finds it ready.
        gridAdapter = new AppsBackupRecyclerAdapter(getActivity(), installed_apps, AppsBackupRecyclerAdapter.INSTALLED);
        appContext = context.getApplicationContext();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new load starts only when none exists or the last one has finished, so recreating the
        // view while a load is running does not start a second one.
        if (loadInstalled == null || loadInstalled.getStatus() == AsyncTask.Status.FINISHED) {
            loadInstalled = new LoadInstalled();
            // executeOnExecutor lets this load run alongside other AsyncTasks instead of queueing
            // behind them on the serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                loadInstalled.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                loadInstalled.execute();
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AppInfo appInfo = gridAdapter.getItem(position);
            backupApp(appInfo);
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            showOptions(position, view);
            return true;
        }
    };

    private class LoadInstalled extends AsyncTask<Void, Void, Void> {

        private boolean SYSTEM_APP = false;
        private boolean INSTALLED = true;

        @Override
        protected Void doInBackground(Void... params) {

            // Runs first so that archived_packages is complete before the apps are matched against
            // it.
            getArchivedFiles();

            installed_apps = AppCacheDBHelper.getInstance(appContext).fetchApps(
                    SYSTEM_APP, INSTALLED);

            // Skipped when no backups were found, which leaves each app's archived flag as the
            // database returned it.
            if (archived_packages.size() > 0) {
                for (AppInfo appInfo :
                        installed_apps) {
                    appInfo.setAppArchived(archived_packages.contains(appInfo.getPackageName()));
                }
            }

            sort(installed_apps);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread, so the list built on the worker thread reaches the adapter
            // only here.
            gridAdapter.updateList(installed_apps);
            progressBar.setVisibility(View.GONE);
            if (installed_apps.size() == 0) {
                txt_nodata.setVisibility(View.VISIBLE);
            } else {
                // When the activity was opened for a newly installed app, that app's backup starts
                // as soon as the list is shown.
                if (getActivity() != null && ((BackupActivity) getActivity()).isNewBackup) {
                    backupApp(NewAppBackup.getInstance().getAppInfo());
                }
            }
        }
    }

    /**
     * Builds a three-item menu for the tile at position; the chosen index is compared with OPEN,
     * BACKUP and DETAILS.
     */
    private void showOptions(final int position, final View clickedView) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setItems(new CharSequence[]{
                        getString(R.string.option_open),
                        getString(R.string.option_backup),
                        getString(R.string.option_details)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The app is read from the adapter when an item is chosen, not when the
                        // menu opened.
                        AppInfo subinfo = gridAdapter.getItem(position);
                        if (which == OPEN) {
                            FileUtils.openApplication(getActivity(), subinfo.getPackageName());
                        } else if (which == BACKUP) {
                            backupApp(subinfo);
                        } else if (which == DETAILS) {
                            TransitionHelper.transitionToActivity(getActivity(), clickedView, subinfo);
                        }
                    }
                });
        builderSingle.show();
    }

    /**
     * selected holds only this app, so a failed earlier app is not copied again. A new ExtractAPK
     * is made each time because a task runs once.
     */
    private void backupApp(AppInfo appInfo) {
        selected.clear();
        selected.add(appInfo);
        ExtractAPK extractAPK = new ExtractAPK(this, getActivity());
        extractAPK.setMessage(appInfo.getAppName());
        extractAPK.execute(selected);
    }

    public void clearSelection() {
        if (gridAdapter != null)
            gridAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the adapter's list from outside; the no-data text is shown when the new list is
     * empty and hidden otherwise.
     */
    public void updateList(List<AppInfo> updateList) {
        if (gridAdapter != null) {
            gridAdapter.updateList(updateList);
            gridAdapter.notifyDataSetChanged();
            if (updateList.size() == 0) {
                txt_nodata.setVisibility(View.VISIBLE);
            } else {
                txt_nodata.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Orders by name with String.compareTo, which is case-sensitive: "Zoom" sorts before "apple"
     * because capital letters come first. An empty list is left as it is.
     */
    private void sort(List<AppInfo> packageblocks) {

        if (packageblocks.size() > 0) {
            Collections.sort(packageblocks, new Comparator<AppInfo>() {
                public int compare(AppInfo object1, AppInfo object2) {
                    return object1.getAppName().compareTo(object2.getAppName());
                }
            });
        }
    }

    /**
     * Backs up every checked app in one task; with none checked it shows the pls_select message
     * instead.
     */
    private void extractList() {
        selected = getList();
        if (selected.size() > 0) {
            new ExtractAPK(this, getActivity()).execute(selected);
        } else {
            Utility.displayMessage(getActivity(), getString(R.string.pls_select));
        }
    }

    @Override
    public void onDone(List<AppInfo> backedApps) {
        new AHandler().showFullAds(getActivity(), false);
        if (backedApps.size() > 0) {
            ((BackupActivity) getActivity()).backupTaken = true;
            AppInfo backedApp = backedApps.get(0);
            // An app already archived before this backup is not added to lastBackupApps, and an
            // app already in that list is not added twice.
            if (!archived_packages.contains(backedApp.getPackageName())) {
                if (!((BackupActivity) getActivity()).lastBackupApps.contains(backedApp)) {
                    ((BackupActivity) getActivity()).lastBackupApps.add(backedApp);
                }
            }

            List<String> selected_files = new ArrayList<>();
            selected_files.add(backedApps.get(0).getPath());
            new SingleMediaScanner(getContext(), new File(backedApps.get(0).getPath()));

            new FullAdsUtil().showFullAdsCustom(getActivity(),
                    MapperUtils.KEY_APP_BACKUP, getString(R.string.backup_success),
                    new File(backedApp.getPath()).getName(), true);

            // The backed-up app's own tile, whether it came from a tap, the menu or a new install.
            int index = gridAdapter != null ? gridAdapter.getItemIndex(backedApp) : -1;
            // -1 means the app has no tile in the current list, so the tile flag and
            // archived_packages stay unchanged.
            if (index != -1) {
                AppInfo info = gridAdapter.getItem(index);
                info.setAppArchived(true);
                archived_packages.add(info.getPackageName());
                gridAdapter.notifyItemChanged(index);
            }
            // Cleared only on success; on failure selected still holds the app for the retry
            // below.
            selected.clear();
        } else {
            // The bar stays until dismissed; RETRY backs up the first app of the failed attempt
            // again.
            Snackbar.make(tabGrid, "Error occurred", Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            backupApp(selected.get(0));
                        }
                    })
                    .show();
        }
    }

    /**
     * Walks installed_apps by index and reads the adapter's flag at each index, so it relies on
     * the adapter's flags lining up with installed_apps; the chosen indexes are kept in
     * selected_postns.
     */
    public List<AppInfo> getList() {
        selected_postns.clear();
        List<AppInfo> selec = new ArrayList<>();
        for (int i = 0; i < installed_apps.size(); i++) {
            if (gridAdapter.isChecked(i)) {
                selec.add(installed_apps.get(i));
                selected_postns.add(i);
            }
        }
        return selec;
    }

    /**
     * Rebuilds archived_packages from the APK files in the backup folder. Each file's package name
     * is read from the archive and kept only when the app cache database knows that package.
     */
    private void getArchivedFiles() {
        archived_packages.clear();
        File sdcardFile = new File(BackupActivity.APK_PATH);
        File[] apps = sdcardFile.listFiles(new APKFilter());
        // listFiles returns null when the folder is missing or unreadable, and the record then
        // stays empty.
        if (apps != null && apps.length > 0) {
            for (File app : apps) {
                if (app != null && app.isFile()) {
                    PackageInfo packageInfo = appContext.getPackageManager()
                            .getPackageArchiveInfo(app.getAbsolutePath(), 0);
                    if (packageInfo != null) {
                        AppInfo appInfo = AppCacheDBHelper.getInstance(appContext)
                                .getAppInfobyPackage(packageInfo.packageName);
                        if (appInfo != null) {
                            appInfo.setPath(app.getAbsolutePath());
                            archived_packages.add(appInfo.getPackageName());
                        }
                    }
                }
            }
        }
    }

    private static final class APKFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            // Case-sensitive, so a name ending in ".APK" is skipped.
            return (name.endsWith(".apk"));
        }
    }

    private void newprompt() {
        AlertDialog.Builder dia = new AlertDialog.Builder(getActivity())
                .setTitle(
                        getActivity().getResources().getString(R.string.app_name))
                .setMessage("Backup Completed")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setIcon(R.drawable.app_icon).setCancelable(false);
        dia.setCancelable(true);
        dia.show();
    }

    /**
     * Undoes onDone's marking for each given app: clears the archived flag, drops its package from
     * archived_packages and redraws its tile.
     */
    public void refresh(List<AppInfo> appInfoList) {

        for (AppInfo appInfo : appInfoList) {
            System.out.println("InstalledAppsFragment.refresh " + appInfo.getPackageName());
            int index = gridAdapter.getItemIndex(appInfo);
            System.out.println("InstalledAppsFragment.refresh " + index);
            // An app not in the grid (uninstalled or a system app) has no tick to clear.
            if (index == -1)
                continue;
            AppInfo info = gridAdapter.getItem(index);
            info.setAppArchived(false);
            archived_packages.remove(info.getPackageName());
            gridAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Consumes move events so a view using this listener does not scroll or drag, while taps and
     * other actions pass through.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return (event.getAction() == MotionEvent.ACTION_MOVE);

        }
    };
}
