/*
 * Displays transfer history in a RecyclerView, either as a per-device list or as one list of
 * transfers grouped by date, and deletes transfers and their files on request. onViewCreated takes
 * the history list shared by the hosting DeviceAndHistoryActivity, then setUpAdapter picks a mode
 * from the "type" argument. createHistoryData merges each history's date-keyed map on a background
 * thread, sorts the dates newest first and puts a header item before each date's entries.
 * deleteData edits that same shared list in the background, persists the changed history through
 * Prefs and asks the activity to reload its device list.
 */
package com.app.share.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.share.activity.BaseActivity;
import com.app.share.activity.DeviceAndHistoryActivity;
import com.app.share.adapter.DeviceHistoryAdapter;
import com.app.share.adapter.HistoryAdapter;
import com.app.share.interfaces.OnDeleteListener;
import com.app.share.models.TransferDataHistory;
import com.app.share.models.TransferFileData;
import com.app.share.util.Prefs;
import com.app.share.util.Utils;
import com.cytezo.shareall.fmanager.appsbackup.AppPreference;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeviceHistoryFragment extends Fragment implements OnDeleteListener {
    /**
     * These three values are passed into deleteData and compared there to choose whether the
     * files, the history entry or both are removed.
     */
    private static final String DELETE_FILE = "delete_file";
    private static final String DELETE_HISTORY = "delete_history";
    private static final String DELETE_BOTH = "delete_both";
    private static final String ARG_SECTION_NUMBER = "type";
    private static final String ARG_DEVICE_NAME = "device_name";
    /**
     * Public and static so other screens can see that a delete happened; the shown code only ever
     * sets it to true.
     */
    public static boolean isDeleted = false;
    /**
     * Values of the "type" argument read by setUpAdapter; any other value leaves the list without
     * an adapter.
     */
    public static final int ALL_DEVICE = 0;
    public static final int ALL_TRANSFER = 1;
    /**
     * Holds the same list object as the activity's historyList, so removals made by deleteData
     * change the activity's data directly.
     */
    private List<TransferDataHistory> histories;
    private RecyclerView recyclerView;

    public DeviceHistoryFragment() {
    }

    /**
     * The section number goes into the "type" argument; DeviceDetailActivityFragment never reads
     * it because it overrides setUpAdapter.
     */
    public static DeviceHistoryFragment newInstance(int sectionNumber) {
        DeviceHistoryFragment fragment = new DeviceHistoryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The whole view is a bare RecyclerView, which onViewCreated casts back.
        return new RecyclerView(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view;
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setBackgroundColor(Color.WHITE);
        // Requires the host to be a DeviceAndHistoryActivity; any other activity makes this cast
        // throw ClassCastException.
        histories = ((DeviceAndHistoryActivity) getActivity()).historyList;

        // Runs last because it needs both recyclerView and histories to be set.
        setUpAdapter();
    }

    /**
     * Subclasses override this to choose what to load; this version relies on the "type" argument
     * that newInstance sets.
     */
    protected void setUpAdapter() {
        int type = getArguments().getInt(ARG_SECTION_NUMBER);

        switch (type) {
            case ALL_DEVICE:

                recyclerView.setAdapter(new DeviceHistoryAdapter(histories));

                break;
            case ALL_TRANSFER:

                // A null device name makes the task merge the transfers of every device.
                createHistoryData(null);
                break;
        }
    }

    /**
     * Skipped once the view is gone, since the background task can finish after the fragment's
     * view was destroyed; a null list from the task is passed on as it is.
     */
    private void setHistoryAdapter(List<TransferFileData> transferFileDatas) {
        if (getView() != null) {
            recyclerView.setAdapter(new HistoryAdapter(getContext(), transferFileDatas, AppPreference.getInstance(getContext()).getUserName(), this));
        }
    }


    /**
     * Both progress helpers require the host to be a BaseActivity.
     */
    private void showProgressDialog() {
        ((BaseActivity) getActivity()).showProgressDialog();
    }

    private void hideProgressDialog() {
        ((BaseActivity) getActivity()).hideProgressDialog();
    }

    @Override
    public void onDeleteFile(TransferFileData transferFileData) {
        deleteData(transferFileData, DELETE_FILE);
    }

    @Override
    public void onDeleteHistory(TransferFileData transferFileData) {
        deleteData(transferFileData, DELETE_HISTORY);
    }

    @Override
    public void onDeleteBoth(TransferFileData transferFileData) {
        deleteData(transferFileData, DELETE_BOTH);
    }

    /**
     * Runs on THREAD_POOL_EXECUTOR so it can overlap other AsyncTasks; the built list reaches
     * setHistoryAdapter on the main thread.
     */
    protected void createHistoryData(String device_name) {
        new AsyncTask<String, Void, List<TransferFileData>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<TransferFileData> doInBackground(String... params) {

                // With no history at all the result is null, which onPostExecute still hands to
                // setHistoryAdapter.
                if (histories == null || histories.size() == 0) {
                    return null;
                }
                List<TransferFileData> newAllTransferList = null;
                String deviceName = params[0];

                Map<String, List<TransferFileData>> allTransferListMap = new HashMap<>();
                if (deviceName == null) {
                    for (TransferDataHistory history : histories) {
                        createMap(history, allTransferListMap);
                    }
                }else {
                    TransferDataHistory devicehistory = getDataHistory(deviceName);

                    if (devicehistory == null) {
                        // A device name that matches no history also yields null.
                        return newAllTransferList;
                    }
                    createMap(devicehistory, allTransferListMap);
                }


                // creating sorted list.
                List<String> keySet = new ArrayList<>(allTransferListMap.keySet());
                // Sorts dates descending because date2 is compared to date1: with keys for two
                // different days, the later day comes first.
                Collections.sort(keySet, new Comparator<String>() {
                    @Override
                    public int compare(String date1, String date2) {
                        return Utils.getDateFromString(date2).compareTo(Utils.getDateFromString(date1));
                    }
                });


                // adding list in all tansfer list.
                newAllTransferList = new ArrayList<>();

                for (String key : keySet) {
                    List<TransferFileData> fileDatas = allTransferListMap.get(key);
                    // Type 12 marks a header row that carries only the date; keys A (newer) and B
                    // give [header A, A's items, header B, B's items].
                    TransferFileData headerData = new TransferFileData();
                    headerData.setType(12);
                    headerData.setTransferDate(key);
                    newAllTransferList.add(headerData);
                    newAllTransferList.addAll(fileDatas);
                }
                return newAllTransferList;

            }

            @Override
            protected void onPostExecute(List<TransferFileData> dataList) {
                super.onPostExecute(dataList);
                // The user may have left the screen by now.
                if (getActivity() != null) {
                    hideProgressDialog();
                }
                setHistoryAdapter(dataList);
            }


            // Returns the first history whose device name matches, or null when none does.
            private TransferDataHistory getDataHistory(String deviceName) {
                for (TransferDataHistory history : histories) {
                    if (deviceName.equals(history.getDeviceName())) {
                        return history;
                    }
                }
                return null;
            }

            // Merges one history's date-keyed lists into the combined map, appending when dates
            // collide: if two devices each have entries for date D, 2 and 3 items, D ends up with
            // 5, in the order createMap was called.
            private void createMap(TransferDataHistory history, Map<String, List<TransferFileData>> allTransferListMap) {
                Map<String, List<TransferFileData>> listMap = history.getListMap();
                if (listMap != null && listMap.size() > 0) {
                    for (Iterator<Map.Entry<String, List<TransferFileData>>> it = listMap.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, List<TransferFileData>> pair = it.next();
                        String key = pair.getKey();
                        List<TransferFileData> fileDatas = pair.getValue();
                        List<TransferFileData> keysTransferFileDataList = allTransferListMap.get(key);
                        if (keysTransferFileDataList == null) {
                            keysTransferFileDataList = new ArrayList<>();
                        }
                        keysTransferFileDataList.addAll(fileDatas);
                        allTransferListMap.put(key, keysTransferFileDataList);
                    }
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, device_name);
    }

    /**
     * The context, type and item travel as execute parameters that doInBackground reads by
     * position 0, 1 and 2, so the order in executeOnExecutor must match.
     */
    private void deleteData(final TransferFileData transferFileData, final String deleteType) {
        new AsyncTask<Object, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... params) {

                Context context = (Context) params[0];
                String deleteType = (String) params[1];
                TransferFileData deleteFileData = (TransferFileData) params[2];
                // Scans the histories for the first entry equal to the target under its date key,
                // and stops after handling that one match.
                for (TransferDataHistory history : histories) {
                    String key = deleteFileData.getTransferDate();
                    Map<String, List<TransferFileData>> listMap = history.getListMap();
                    List<TransferFileData> fileDataList = listMap.get(key);
                    if (fileDataList != null) {
                        for (int i = 0; i < fileDataList.size(); i++) {
                            TransferFileData fileData = fileDataList.get(i);

                            if (fileData.equals(deleteFileData)) {
                                if (DELETE_FILE.equals(deleteType)) {
                                    // DELETE_FILE removes only the files on disk and keeps the
                                    // history entry in the list.
                                    deleteFiles(fileData.getFilePathList());
                                } else if (DELETE_HISTORY.equals(deleteType)) {
                                    // Removing at i is done only once, because the task returns
                                    // straight after, so the shifted indexes are never visited.
                                    fileDataList.remove(i);
                                } else if (DELETE_BOTH.equals(deleteType)) {
                                    deleteFiles(fileData.getFilePathList());
                                    fileDataList.remove(i);
                                }
                                // removing keyList if do not contains any data.
                                if (fileDataList.size() == 0) {
                                    listMap.remove(key);
                                }
                                // A history with no dates left is removed from Prefs under its
                                // device name; otherwise the updated history is saved over it.
                                if (listMap.size() == 0) {
                                    Prefs.removeObject(context, history.getDeviceName());
                                } else
                                    Prefs.saveObject(context, history, history.getDeviceName());

                                // true marks success; finding no match returns null, which
                                // onPostExecute treats as failure.
                                return true;
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown on the main thread before the work starts; only the failure branch of
                // onPostExecute hides it.
                showProgressDialog();
            }

            @Override
            protected void onPostExecute(Boolean b) {
                super.onPostExecute(b);
                if (b != null && b) {
                    // On success the activity reloads its device list instead of this fragment
                    // rebuilding its own adapter.
                    isDeleted = true;
                    if(getActivity() !=null) {
                        ((DeviceAndHistoryActivity) getActivity()).loadDeviceList(false);
                    }

                } else if (getActivity() != null) {
                    hideProgressDialog();
                }
            }

            private void deleteFiles(List<String> list) {
                for (String fileData : list) {
                    // Only the text before the first ':' is used as the path, so an entry like
                    // "a/b.jpg:123" deletes "a/b.jpg".
                    File file = new File(fileData.split(":")[0]);
                    file.delete();
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getContext(), deleteType, transferFileData);
    }

}
