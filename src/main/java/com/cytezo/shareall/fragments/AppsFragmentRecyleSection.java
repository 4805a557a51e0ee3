/*
 * Shows the device's apps in a four-column grid split into two sections, the user's apps and the
 * system apps, and lets the user pick them for sending or act on them. A background task reads
 * both lists from the app cache, sorts each by name and stores them in lists. The adapter is built
 * only when that task finishes, so the click listeners cannot fire before then. A tap hands the
 * app to the hosting SendActivity; a long tap opens a menu to open, back up or show details.
 * Backups gather in selected and go to ExtractAPK, which is given this fragment as its callback;
 * onDone then empties selected.
 */
package com.cytezo.shareall.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cytezo.shareall.R;
import com.cytezo.shareall.activity.BackupActivity;
import com.cytezo.shareall.activity.SendActivity;
import com.cytezo.shareall.fmanager.adapters.InstalledRecyclerAdapter;
import com.cytezo.shareall.fmanager.appsbackup.AppCacheDBHelper;
import com.cytezo.shareall.fmanager.appsbackup.AppInfo;
import com.cytezo.shareall.fmanager.appsbackup.AppsList;
import com.cytezo.shareall.fmanager.appsbackup.ExtractAPK;
import com.cytezo.shareall.fmanager.utils.FileUtils;
import com.cytezo.shareall.fmanager.utils.TransitionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppsFragmentRecyleSection extends Fragment implements ExtractAPK.ICallback {

    private InstalledRecyclerAdapter gridAdapter;
    private ProgressBar progressBar;
    private RecyclerView list;  //RecyclerView makes it easy to efficiently display large sets of data
    private GridLayoutManager manager;  //RV variant, GridLayoutManager to display in a grid
    private LoadInstalled loadInstalled;
    /**
     * Index 0 holds the user apps and index 1 the system apps, in the same order as the section
     * headers; it stays null until the load task has run.
     */
    private List<List<AppInfo>> lists;
    /**
     * Apps queued for backup; each backup choice appends here and the whole list is passed to
     * ExtractAPK, so it is emptied in onDone.
     */
    private List<AppInfo> selected = new ArrayList<>();
    /**
     * These match the positions of the three items built in showOptions; reordering that array
     * means changing these values too.
     */
    final private int OPEN = 0;
    final private int BACKUP = 1;
    final private int DETAILS = 2;

    public AppsFragmentRecyleSection() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.appsfragment_sectionedgrid, container, false);

        list = (RecyclerView) view.findViewById(R.id.list);
        manager = new GridLayoutManager(getActivity(), 4);  // 4 columns

        if (list != null) {
            list.setVisibility(View.VISIBLE);
            list.setLayoutManager(manager);
        }

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // loadInstalled lives on the fragment instance, so recreating the view while a load is
            // still running does not start a second one.
            if (loadInstalled == null || loadInstalled.getStatus() == AsyncTask.Status.FINISHED) {
                loadInstalled = new LoadInstalled();
                loadInstalled.execute();

            }
        } catch (Exception e) {
            // A failure to start the load is only logged, and no adapter is set.
            e.printStackTrace();
        }

    }

    /**
     * Extract apk done
     *
     * @param result
     */

    public void onDone(List<AppInfo> result) {
        // The toast appears only when extraction returned apps; BackupActivity.APK_PATH is filled
        // into the backup_all format string.
        if (result.size() > 0) {
            Toast.makeText(getActivity(), String.format(getActivity().getResources().
                    getString(R.string.backup_all), BackupActivity.APK_PATH), Toast.LENGTH_LONG).show();

        }

        // Cleared even when result is empty, so a later backup does not repeat apps from this run.
        selected.clear();
    }

    /**
     * Sort by app name
     *
     * @param list
     */
    private void sort(List<AppInfo> list) {
        if (list.size() > 0) {
            // String.compareTo orders by character code, so it is case-sensitive: "Zoo" sorts
            // before "apple" because 'Z' is below 'a'.
            Collections.sort(list, new Comparator<AppInfo>() {
                public int compare(AppInfo object1, AppInfo object2) {
                    return object1.getAppName().compareTo(object2.getAppName());
                }
            });

        }
    }

    ///////////////////////////////////////////SECTION RECYLE GRID VIEW CLICK///////////////////////////////////////////////////////////////////////////
    private InstalledRecyclerAdapter.OnItemClickListener itemClickListener = new InstalledRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, final int section, int relativePosition, int absolutePosition, long itemId) {

            // section picks the list (0 user apps, 1 system apps) and relativePosition the index
            // within it; for example, section 1 with relativePosition 2 is the third system app
            // after sorting.
            List<AppInfo> apps = lists.get(section);
            final AppInfo appInfo = apps.get(relativePosition);

            // An app is offered only when its recorded path still exists on disk; otherwise a
            // short toast is shown and nothing is added.
            if (new File(appInfo.getPath()).exists()) {

                if(appInfo.getAppName().contains("/"))
                {
                    // The name is rewritten on the shared AppInfo itself, so the grid and any
                    // other holder of this object see the changed name too.
                    appInfo.setAppName(appInfo.getAppName().replace('/',' '));
                }

                // The key joins the name, path and package with colons after an "app:" prefix. The
                // cast means the host activity must be a SendActivity, and the cell is animated
                // only when add returns true.
                boolean isAdded = ((SendActivity) getActivity()).add("app:" + appInfo.getAppName() + ":" + appInfo.getPath() + ":" + appInfo.getPackageName(), appInfo);
                if (isAdded) {
                    ((SendActivity) getActivity()).animate(view);
                }

                // Rebinds every cell after the add, not just the tapped one.
                gridAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(view.getContext(), "App not exists", Toast.LENGTH_SHORT).show();
            }
        }
    };

    ///////////////////////////////////////////SECTION RECYLE GRID VIEW LONG CLICK///////////////////////////////////////////////////////////////////////////
    private InstalledRecyclerAdapter.OnItemLongClickListener itemLongClickListener = new InstalledRecyclerAdapter.OnItemLongClickListener() {
        @Override
        public void onItemClick(View view, final int section, int relativePosition, int absolutePosition, long itemId) {
            List<AppInfo> apps = lists.get(section);
            final AppInfo appInfo = apps.get(relativePosition);
            showOptions(appInfo, view);
        }
    };

    /**
     * Load the list of installed applications in the background.
     */
    private class LoadInstalled extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... voids) { //fetch installed apps and system apps
            // Both queries run on the worker thread; the user list is sorted before it goes to
            // AppsList, so AppsList receives it already in name order.
            List<AppInfo> installed_apps = AppCacheDBHelper.getInstance(getActivity()).fetchApps(false, true);
            List<AppInfo> system_apps = AppCacheDBHelper.getInstance(getActivity()).fetchApps(true, true);


            sort(installed_apps);
            AppsList.getInstance().setAppList(getActivity(), installed_apps);
            sort(system_apps);

            // lists is assigned here on the worker thread and read in onPostExecute, which
            // AsyncTask runs on the main thread after this returns.
            lists = new ArrayList<>();
            lists.add(installed_apps);
            lists.add(system_apps);

            return null;
        }

        protected void onPostExecute(Void param) {
            super.onPostExecute(param);

            // Skips building the grid when the fragment is no longer attached, since getResources
            // would then throw and getActivity would return null.
            if (isAdded()) {
                List<String> headers = new ArrayList<>();
                headers.add(getResources().getString(R.string.my_apps));
                headers.add(getActivity().getResources().getString(R.string.system_apps));

                // The headers are added in the same order as lists, user apps first.
                gridAdapter = new InstalledRecyclerAdapter(getActivity(), headers, lists);
                gridAdapter.setLayoutManager(manager);
                gridAdapter.setOnItemClickListener(itemClickListener);
                gridAdapter.setOnItemLongClickListener(itemLongClickListener);

                // Setting the adapter here rather than in onCreateView is what keeps clicks from
                // reaching the listeners before lists exists.
                list.setAdapter(gridAdapter);

                progressBar.setVisibility(View.GONE);
            }

        }
    }

    public void clearSelection() {
        // gridAdapter is null until the first load finishes, so a call before then does nothing.
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }


    ///////////////////////////////////SHOW OPTIONS FUNCTION///////////////////////////////
    /**
     * @param appInfo
     * @param clickedView
     */
    private void showOptions(final AppInfo appInfo, final View clickedView) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());

        builderSingle.setItems(new CharSequence[]{
                getString(R.string.option_open),
                getString(R.string.option_backup),
                getString(R.string.option_details),
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (which == OPEN) {
                    FileUtils.openApplication(getActivity(), appInfo.getPackageName());
                } else if (which == BACKUP) {
                    // The app is appended and the whole list is passed on, so an app chosen
                    // earlier whose run has not yet reached onDone is extracted again alongside
                    // this one.
                    selected.add(appInfo);
                    ExtractAPK extractAPK = new ExtractAPK(AppsFragmentRecyleSection.this, getActivity());
                    extractAPK.setMessage(appInfo.getAppName());
                    extractAPK.execute(selected);
                } else if (which == DETAILS) {
                    TransitionHelper.transitionToActivity(getActivity(), clickedView, appInfo);
                }

            }
        });
        builderSingle.show();

    }


}
