/*
 * Runs the receiving side of a file transfer. It scans for Wi‑Fi networks and joins the sender's
 * hotspot through WifiApManager. It then checks that a host IP was obtained and starts a
 * DeviceConnection server built with mUpdateHandler, whose messages are dispatched in
 * handleMessage. Scan results reach MyWifiScanReceiver, which registers MyWifiConnectedReceiver
 * and calls connectToHotSpot; a CONNECTED network state then leads to obtainIPAddress and
 * onConnectedToHotSpot, and DISCONNECTED resets and rescans. The flags isConnecting,
 * isObtainingIpAdrress and isConntected keep these asynchronous steps from overlapping, and once
 * the transfer layout is visible every receiver stops reacting. clearConnection nulls the manager
 * and handler, and the async callbacks test for that before acting.
 */
package com.app.share.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.adshandler.AHandler;

import com.app.share.adapter.FileTransferRecyclerAdapter;
import com.app.share.connection.ClientScanResult;
import com.app.share.connection.DeviceConnection;
import com.app.share.models.FileData;
import com.app.share.util.Utils;
import com.app.share.util.WifiApManager;
import com.app.share.views.RandomTextView;
import com.app.share.views.RippleView;
import com.cytezo.shareall.R;
import com.cytezo.shareall.fmanager.appsbackup.AppPreference;
import com.cytezo.shareall.fmanager.utils.FileUtils;
import com.cytezo.shareall_pro.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves as its own DialogActionListner for the scan-timeout dialog: the positive button restarts
 * scanning through initScan, and cancel finishes the activity.
 */
public class ReceiverDeviceActivity extends BaseActivity implements BaseActivity.DialogActionListner {

    /**
     * Created only in callReceiverService, after a valid host IP; it stays null until then.
     */
    private DeviceConnection mConnection;
    /**
     * Scan timeout; stopScan cancels it and sets it to null, so a cancelled timer is never reused.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Set to null by clearConnection; the AsyncTask callbacks check for null to tell whether the
     * activity was torn down while they ran.
     */
    private WifiApManager mWifiApManager;
    /**
     * Only cleared, in onConnectionReset; nothing in this class adds to it.
     */
    private Set<ClientScanResult> mScanResultSet = new LinkedHashSet<>();
    /**
     * Registered lazily on the first scan result and unregistered only in clearConnection, so it
     * outlives stopScan.
     */
    private BroadcastReceiver mHotSpotConnectedReceiver;
    /**
     * Handed to DeviceConnection; once clearConnection sets it to null, the DEVICE_DISCONNECTED
     * branch no longer rescans.
     */
    private Handler mUpdateHandler;
    /**
     * Non-null only while registered for scan results; every unregister path sets it to null, so
     * startScan never registers a second copy.
     */
    private MyWifiScanReceiver wifiReciever;
    private boolean isCancelDialogOpen = false;
    /**
     * Set once a valid host IP has started the server; it blocks a second obtainIPAddress, and
     * startScan and onConnectionReset clear it.
     */
    private boolean isConntected = false;
    /**
     * True while the IP lookup task runs, so repeated CONNECTED broadcasts don't start a second
     * lookup.
     */
    private boolean isObtainingIpAdrress = false;
    /**
     * True while either connect task runs; while it is set, the scan receiver skips
     * connectToHotSpot and the DISCONNECTED branch skips its reset.
     */
    private boolean isConnecting = false;

    private RippleView mRippleView;
    private ImageView centerImage;
    private TextView textView;
    private RandomTextView randomTextView;
    private RecyclerView recyclerView;
    private LinearLayout mLinearLayout;
    /**
     * Looked up by the same id as mRippleView, so both fields point to one view.
     */
    private RippleView rippleView;
    private ProgressBar progressBar2;
    private TextView tv_transfered_size, tv_total_size;
    private FileTransferRecyclerAdapter mFileTransferAdapter;
    /**
     * Read from the sender's list file on LIST_TRANSFER and null before that; the total size of
     * the first entry serves as the total for the whole batch.
     */
    private ArrayList<FileData> fileDataList;
    private TextView tv_profile_name;
    private TextView tv_time;
    private String senderName;
    private String senderPicPath;

    private Bitmap userBitmap;
    private String userName;
    private AHandler aHandler;

    /**
     * Holds one "path:size" entry per completed file; saveTransferHistory writes it and sets it to
     * null, so each batch is saved once.
     */
    private List<String> mTransferHistoryList;
    /**
     * The latest running total from the progress messages; it is stored as the history total.
     */
    private long totalFileReceivedSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_device);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Receive");
        mRippleView = (RippleView) findViewById(R.id.rippleView_receiver);
        centerImage = (ImageView) findViewById(R.id.centerImage);
        tv_profile_name = (TextView) findViewById(R.id.tv_profile_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        textView = (TextView) findViewById(R.id.tv_text);
        findViewById(R.id.radar_view).setVisibility(View.GONE);
        rippleView = (RippleView) findViewById(R.id.rippleView_receiver);
        rippleView.setMode(1);
        rippleView.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
        tv_transfered_size = (TextView) findViewById(R.id.tv_transfered_size);
        tv_total_size = (TextView) findViewById(R.id.tv_total_size);
        mLinearLayout = (LinearLayout) findViewById(R.id.ll_transfer_layout);
        // Fills userName and userBitmap on a background thread; they reach DeviceConnection only
        // later, when callReceiverService runs.
        getUserDetail();
        randomTextView = (RandomTextView) findViewById(R.id.random_textview);
        // Must follow the view lookups, because initScan uses mRippleView and randomTextView right
        // away.
        initScan();
        doEngineWork();
    }

    /**
     * Also runs again on retry after a timeout; clearConnection has by then set the handler and
     * manager to null, so both are recreated here before startScan dereferences mWifiApManager.
     */
    private void initScan() {
        //start animation
        mRippleView.startRippleAnimation();

        randomTextView.getKeyWords().clear();
        randomTextView.show();

        mUpdateHandler = new MyHandler(this);
        mWifiApManager = WifiApManager.getInstance(this);
        startScan();
        // give up looking for a sender after two minutes
        mCountDownTimer = new CountDownTimer(SCAN_WAIT_TIME, 30000) {
            // Ticks do nothing; only onFinish matters.
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // With this activity as the listener, retry calls initScan and cancel finishes;
                // clearConnection then stops everything in the meantime.
                showAlertErrorString(R.string.sender_device_not_found, R.string.retry, ReceiverDeviceActivity.this);
                mRippleView.stopRippleAnimation();
                clearConnection();
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Runs when the sender's file list arrives. A visible mLinearLayout is the signal that both
     * broadcast receivers and the DEVICE_DISCONNECTED branch check to stop reacting.
     */
    private void showTransferList() {
        stopScan();
        mRippleView.stopRippleAnimation();
        mLinearLayout.setVisibility(View.VISIBLE);
        rippleView.setVisibility(View.GONE);
        findViewById(R.id.rl_radar).setVisibility(View.GONE);

        // The adapter gets the same list, so the in-place changes made to its items show up after
        // notifyItemChanged.
        mFileTransferAdapter = new FileTransferRecyclerAdapter(this, fileDataList, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(mFileTransferAdapter);

        if (fileDataList != null && fileDataList.size() > 0) {
            tv_total_size.setText(FileUtils.formatFileSize(fileDataList.get(0).getTotalFileSize()) + "\nTotal");
        }

        // Only completed items open, since their path is set in onFileTransferComplete.
        mFileTransferAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileData fileData = fileDataList.get(position);
                if (fileData.isCompleted()) {
                    FileUtils.openFile(view.getContext(), fileData.getFilePath(), null);
                }
            }
        });
    }

    /**
     * Updates the overall bar and, when the position is 0 or more, one row. For example, 50 MB
     * received of a 200 MB total gives 25; a position of -1 updates only the overall bar.
     */
    private void onUpdateTransferList(Bundle bundle) {
        System.out.println("ReceiverDeviceActivity.onUpdateTransferList " + bundle);
        int position = bundle.getInt(Utils.TRANSFER_EXTRA.POSITION);
        long fileTransfer = bundle.getLong(Utils.TRANSFER_EXTRA.FILE_PROGRESS);
        long totalTransfered = bundle.getLong(Utils.TRANSFER_EXTRA.FILE_PROGRESS_TOTAL);
        String transferTxt = bundle.getString(Utils.TRANSFER_EXTRA.FILE_PROGRESS_TOTAL_TXT);
        String fileTransferTxt = bundle.getString(Utils.TRANSFER_EXTRA.FILE_PROGRESS_TXT);
        String timeTxt = bundle.getString(Utils.TRANSFER_EXTRA.FILE_TIME_TXT);
        // Stored even when no list has arrived yet, so the saved history total reflects the last
        // report.
        totalFileReceivedSize = totalTransfered;
        System.out.println("ReceiverDeviceActivity.onUpdateTransferList1 " + (fileDataList == null ? 0 : fileDataList.size()));
        if (fileDataList != null && fileDataList.size() > 0) {
            System.out.println("ReceiverDeviceActivity.onUpdateTransferList2 " + bundle);
            int progress;

            // A total of zero counts as 100% rather than dividing by zero.
            if (fileDataList.get(0).getTotalFileSize() == 0) {
                progress = 100;
            } else {
                // Multiplies in long before dividing, so small ratios keep their precision: 1 of 3
                // bytes gives 100 / 3 = 33.
                progress = (int) (totalTransfered * 100 / fileDataList.get(0).getTotalFileSize());
            }
            progressBar2.setProgress(progress);
            tv_transfered_size.setText(transferTxt);
            if (position >= 0) {
                FileData fileData = fileDataList.get(position);
                if (fileData.getFileSize() == 0) {
                    progress = 100;
                } else {
                    // For example, 3000 of 12000 bytes gives 25.
                    progress = (int) (fileTransfer * 100 / fileData.getFileSize());
                }
                // The formatted size is computed once and then cached on the item.
                if (fileData.getFormatFileSize() == null) {
                    fileData.setFormatFileSize(FileUtils.formatFileSize(fileData.getFileSize()));
                }
                fileData.setTransferTxt(fileTransferTxt + " / " + fileData.getFormatFileSize());
                fileData.setTransferProgress(progress);
                // Marks the batch as still running; onBackPressed and onFileTransferCanceled read
                // this to decide whether to prompt.
                mFileTransferAdapter.setComplete(false);
                mFileTransferAdapter.notifyItemChanged(position);

                tv_time.setText(timeTxt);
            }
        }
    }

    /**
     * Ignores messages that carry no position (default -1). A position past the end of the list
     * skips the item update but still reaches the later checks.
     */
    private void onFileTransferComplete(Bundle bundle) {
        int position = bundle.getInt(Utils.TRANSFER_EXTRA.POSITION, -1);
        Log.d("ReceiverDeviceActivity", "Hello ReceiverDeviceActivity.onFileTransferComplete " + position);
        if (position > -1) {
            int fileCount = fileDataList.size();
            FileData fileData = null;
            if (position < fileCount) {
                String path = bundle.getString(Utils.TRANSFER_EXTRA.FILE_PATH);
                fileData = fileDataList.get(position);
                fileData.setCompleted(true);
                fileData.setFilePath(path);
                // Recorded before the final-file check, so the last file is included when the
                // history is saved below.
                updateTransferList(path + ":" + fileData.getFileSize());
            }

            // The batch ends when the last index completes; with 3 files, position 2 shows "3
            // files" and saves the history.
            if (fileCount > 0 && position == fileCount - 1) {
                System.out.println("<<<checking ReceiverDeviceActivity.onFileTransferComplete " + fileCount);
                showCompleteDialog(fileCount);
                clearConnection();
                saveTransferHistory(this);
            }

            if (fileData != null) {
                // The media scanner broadcast makes the new file visible to other apps that read
                // the media store.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(fileData.getFilePath())));
                sendBroadcast(intent);
            }
            // Leaves the adapter marked complete, so back exits without a prompt until the next
            // progress message resets the mark.
            mFileTransferAdapter.setComplete(true);
            mFileTransferAdapter.notifyItemChanged(position);
        }
    }

    private void onFileTransferCanceled() {
        // Prompts only during a visible, unfinished transfer; otherwise the cancel is ignored.
        // Either button finishes the activity.
        if ((mFileTransferAdapter == null || !mFileTransferAdapter.isComplete()) &&
                mLinearLayout != null && mLinearLayout.getVisibility() == View.VISIBLE) {
            isCancelDialogOpen = true;
            showAlertErrorString(R.string.canceled_receiver_msg, android.R.string.ok, new DialogActionListner() {
                @Override
                public void onPositiveButton() {
                    finish();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                retval = true;
                break;

            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }

    /**
     * Dispatches on the TYPE string in the message bundle; bundles without a type are ignored.
     */
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String type = bundle.getString(Utils.MSG_TYPE.TYPE);
            System.out.println("ReceiverDeviceActivity.handleMessage " + type);
            if (type != null) {
                if (type.equals(Utils.MSG_TYPE.FILE_TRANSFER_PROGRESS)) {
                    onUpdateTransferList(bundle);
                } else if (type.equals(Utils.MSG_TYPE.FILE_TRANSFER_COMPLETE)) {
                    System.out.println("ReceiverDeviceActivity.handleMessage " + bundle.getInt("POSITION", -1));
                    onFileTransferComplete(bundle);
                } else if (type.equals(Utils.MSG_TYPE.FILE_TRANSFER_CANCELED)) {
                    onFileTransferCanceled();
                } else if (type.equals(Utils.MSG_TYPE.LIST_TRANSFER)) {
                    // For this type, the PIC extra carries the path of the received list file.
                    String filePath = bundle.getString(Utils.INFO_EXTRA.PIC);
                    System.out.println("ReceiverDeviceActivity.handleMessage filePath " + filePath);
                    fileDataList = Utils.readTransferList(new File(filePath));
                    System.out.println("ReceiverDeviceActivity.handleMessage fileDataList " + fileDataList);
                    showTransferList();
                } else if (type.equals(Utils.MSG_TYPE.DEVICE_DISCONNECTED)) {
                    // Disconnects are handled only before the list arrives: the state is reset and
                    // scanning restarts, unless clearConnection has already run.
                    if (mLinearLayout.getVisibility() != View.VISIBLE) {
                        String ip = bundle.getString(Utils.INFO_EXTRA.IP);
                        Log.d("ReceiverDeviceActivity", "Hello ReceiverDeviceActivity.handleMessage " + ip);
                        if (mUpdateHandler != null && mWifiApManager != null) {
                            onConnectionReset();
                            startScan();
                        }
                    }
                } else if (type.equals(Utils.MSG_TYPE.DEVICE_INFO)) {
                    Log.d("ReceiverDeviceActivity", "Hello ReceiverDeviceActivity.handleMessage DEVICE INFO ");
                    // Kept only so saveTransferHistory can record who sent the files.
                    senderName = bundle.getString(Utils.INFO_EXTRA.NAME);
                    senderPicPath = bundle.getString(Utils.INFO_EXTRA.PIC);
                } else if (type.equals(Utils.MSG_TYPE.DEVICE_LOW_MEMORY)) {
                    showLowMemoryDialog();
                }
            }
        }
    }

    private void showLowMemoryDialog() {
        showAlertErrorString(R.string.low_memory, android.R.string.ok, new DialogActionListner() {
            @Override
            public void onPositiveButton() {
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    /**
     * Stops scanning first. The host is accepted only if it matches Patterns.IP_ADDRESS; otherwise
     * scanning resumes. This device then acts as the server, so host_ip isn't passed on.
     */
    private void onConnectedToHotSpot(String host_ip) {
        stopScan();
        if (!TextUtils.isEmpty(host_ip) && Patterns.IP_ADDRESS.matcher(host_ip).matches()) {
            isConntected = true;
            Log.d("ReceiverDeviceActivity", "Hello ReceiverDeviceActivity.onConnectedToHotSpot " + host_ip);
            callReceiverService();
        } else {
            startScan();
        }
    }

    /**
     * Looks the host address up off the main thread; an empty result sends the flow back to
     * scanning.
     */
    private void obtainIPAddress() {
        isConnecting = true;
        isObtainingIpAdrress = true;
        AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                return Utils.isConnectedToHotSpot(getApplicationContext());
            }

            @Override
            protected void onPostExecute(String hostIp) {
                super.onPostExecute(hostIp);
                isConnecting = false;
                isObtainingIpAdrress = false;
                // A null manager means clearConnection ran meanwhile; the result is then dropped,
                // and a retry can look the address up again.
                if (mWifiApManager != null) {
                    if (!TextUtils.isEmpty(hostIp)) {
                        textView.append("\nConnected to HotSpot.\nPlease wait for Sender...");
                        // The scan receiver may already be unregistered, so the exception is
                        // ignored; setting it to null lets a later startScan register it again.
                        try {
                            unregisterReceiver(wifiReciever);
                        } catch (Exception ignored) { }
                        wifiReciever = null;
                        // Keeps a late second lookup from starting a second server.
                        if (!isConntected) {
                            onConnectedToHotSpot(hostIp);
                        }
                    } else {
                        textView.append("\nScanning HotSpot...");
                        startScan();
                    }
                }
            }
        };
        // On HONEYCOMB and later, runs on the thread pool so the task doesn't queue behind other
        // AsyncTasks on the serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            asyncTask.execute("");
        }
    }

    /**
     * Joins the hotspot in the background; on failure it rescans, and on success only the scan
     * receiver is dropped.
     */
    private void connectToHotSpot() {
        isConnecting = true;
        textView.setText("Connecting to HotSpot(SHAREAall_app)...");
        AsyncTask<String, Void, Boolean> asyncTask = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                // Read once: a manager cleared meanwhile stays cleared, and the attempt is dropped.
                WifiApManager manager = mWifiApManager;
                // Only CONNECTED from connectToNetwork counts as success.
                return manager != null && manager.connectToNetwork() == Utils.HOT_SPOT_STATUS.CONNECTED;
            }

            @Override
            protected void onPostExecute(Boolean isConnectedToHotSpot) {
                super.onPostExecute(isConnectedToHotSpot);
                Log.d("ReceiverDeviceActivity", "Hello ReceiverDeviceActivity.onPostExecute " + isConnectedToHotSpot);
                isConnecting = false;
                if (mWifiApManager != null) {
                    if (!isConnectedToHotSpot) {
                        textView.append("\nScanning HotSpot...");
                        startScan();
                    } else {

                        // The network-state receiver stays registered; its CONNECTED event is what
                        // drives obtainIPAddress next.
                        unRegisterWifiScanReceiver();
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            asyncTask.execute("");
        }
    }

    /**
     * Requires mWifiApManager to be non-null. It clears isConntected so that the next CONNECTED
     * event can look up an IP again.
     */
    public void startScan() {
        Log.d("ReceiverDeviceActivity", "Hello ReceiverDeviceActivity.startScan ");
        isConntected = false;
        if (wifiReciever == null) {
            wifiReciever = new MyWifiScanReceiver(this);
            registerReceiver(wifiReciever, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
        mWifiApManager.startScan();
    }

    private void unRegisterWifiStateReceiver() {
        if (mHotSpotConnectedReceiver != null) {
            try {
                unregisterReceiver(mHotSpotConnectedReceiver);
            } catch (Exception ignored) {
            }
            mHotSpotConnectedReceiver = null;
        }
    }

    private void unRegisterWifiScanReceiver() {
        if (wifiReciever != null) {
            try {
                unregisterReceiver(wifiReciever);
            } catch (Exception ignored) {
            }
            wifiReciever = null;
        }
    }

    /**
     * Leaves the network-state receiver registered; only clearConnection removes that one.
     */
    private void stopScan() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = null;
        unRegisterWifiScanReceiver();
    }

    /**
     * This device creates the server; its events come back through mUpdateHandler.
     */
    private void callReceiverService() {
        mConnection = new DeviceConnection(mUpdateHandler);
        mConnection.setUserName(userName);
        mConnection.setUserBitmap(userBitmap);
        mConnection.createServer();
    }

    /**
     * Returns the UI and the connection to the scanning state. The old connection is torn down,
     * but the field keeps its reference until callReceiverService replaces it.
     */
    private void onConnectionReset() {
        isConntected = false;
        if (randomTextView != null) {
            randomTextView.getKeyWords().clear();
            randomTextView.show();
        }

        mScanResultSet.clear();
        if (textView != null) {
            textView.setText("Connecting to HotSpot(SHAREAall_app)...");
        }

        if (mConnection != null) {
            mConnection.tearDown();
        }
    }

    @Override
    public void onPositiveButton() {
        initScan();
    }

    @Override
    public void onCancel() {
        finish();
    }

    /**
     * The order is: tear down the socket, disconnect and release Wi‑Fi, stop the scan, unregister
     * the state receiver, then set the handler and manager to null. Each step checks for null, so
     * a second call, such as from onDestroy after a finished batch, does little.
     */
    private void clearConnection() {
        if (mConnection != null) {
            mConnection.tearDown();
        }

        if (mWifiApManager != null) {
            mWifiApManager.disConnect();
            mWifiApManager.clearMemory();
        }

        stopScan();
        unRegisterWifiStateReceiver();

        mUpdateHandler = null;
        mWifiApManager = null;
    }

    @Override
    protected void onDestroy() {
        clearConnection();
        super.onDestroy();
        // saveTransferHistory does nothing if the history was already written at the end of the
        // batch.
        saveTransferHistory(this);
    }

    @Override
    public void onBackPressed() {
        // && binds tighter than ||. Back exits directly when the batch is complete, the transfer
        // view isn't shown, or the connection reports being disconnected; otherwise it asks first.
        if (mFileTransferAdapter != null && mFileTransferAdapter.isComplete() ||
                mLinearLayout == null || mLinearLayout.getVisibility() != View.VISIBLE ||
                mConnection.isDisconnected()) {
            super.onBackPressed();
        } else {
            showAlertErrorString(R.string.cancel_transfer, android.R.string.yes, android.R.string.no, new DialogActionListner() {
                @Override
                public void onPositiveButton() {
                    Bundle bundle = new Bundle();
                    bundle.putString(Utils.MSG_TYPE.TYPE, Utils.MSG_TYPE.FILE_TRANSFER_CANCELED);
                    // SENDER_CANCEL false marks the cancel as coming from this receiving side.
                    bundle.putBoolean(Utils.MSG_TYPE.SENDER_CANCEL, false);
                    mConnection.sendMessage(bundle);
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * A static class holding an explicit activity reference. On each scan result before the list
     * arrives, it registers the network-state receiver once and starts connectToHotSpot unless an
     * attempt is already running.
     */
    private static class MyWifiScanReceiver extends BroadcastReceiver {
        private final ReceiverDeviceActivity searchDeviceActivity;

        public MyWifiScanReceiver(ReceiverDeviceActivity searchDeviceActivity) {
            this.searchDeviceActivity = searchDeviceActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MyWifiScanReceiver", "Hello MyWifiScanReceiver.onReceive " + intent.getAction());
            if (searchDeviceActivity.mLinearLayout.getVisibility() != View.VISIBLE) {
                if (searchDeviceActivity.mHotSpotConnectedReceiver == null) {
                    searchDeviceActivity.mHotSpotConnectedReceiver = new MyWifiConnectedReceiver(searchDeviceActivity);
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    searchDeviceActivity.registerReceiver(searchDeviceActivity.mHotSpotConnectedReceiver, intentFilter);
                }
                if (!searchDeviceActivity.isConnecting) {
                    searchDeviceActivity.connectToHotSpot();
                }
            }
        }
    }

    /**
     * Reacts to NETWORK_STATE_CHANGED_ACTION until the list arrives: CONNECTED starts one IP
     * lookup, and DISCONNECTED resets and rescans unless a connect attempt is pending. Other
     * states are ignored.
     */
    private static class MyWifiConnectedReceiver extends BroadcastReceiver {
        private final ReceiverDeviceActivity searchDeviceActivity;

        public MyWifiConnectedReceiver(ReceiverDeviceActivity searchDeviceActivity) {
            this.searchDeviceActivity = searchDeviceActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MyWifiConnectedReceiver", "Hello MyWifiConnectedReceiver.onReceive ");
            if (searchDeviceActivity.mLinearLayout.getVisibility() != View.VISIBLE) {
                String name = intent.getAction();
                if (name.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    NetworkInfo.DetailedState state = netInfo.getDetailedState();
                    Log.d("MyWifiConnectedReceiver", "Hello MyWifiConnectedReceiver.onReceive " + state);
                    switch (state) {
                        case CONNECTED:
                        if (!searchDeviceActivity.isObtainingIpAdrress && !searchDeviceActivity.isConntected) {
                            searchDeviceActivity.obtainIPAddress();
                        }
                        break;

                        case DISCONNECTED:
                        if (!searchDeviceActivity.isConnecting) {
                            searchDeviceActivity.onConnectionReset();
                            searchDeviceActivity.startScan();
                        }
                        break;

                        default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * Adds the native banner only when the ads flag is set, the network is up and the layout
     * exists.
     */
    private void doEngineWork() {
        if (Constants.IS_ADS_FILE) {
            aHandler = new AHandler();
            LinearLayout ads_layout = (LinearLayout) findViewById(R.id.adsbanner);
            if (FileUtils.isNetworkConnected(this) && ads_layout != null) {
                ads_layout.setVisibility(View.VISIBLE);
                ads_layout.addView(aHandler.showNativeMedium(this));
            }
        }
    }

    private void showFullAd() {
        if (Constants.IS_ADS_FILE) {
            if (FileUtils.isNetworkConnected(this) && aHandler != null) {
                aHandler.showFullAds(this, false);
            }
        }
    }

    /**
     * The count serves as both the plural quantity and the format argument, so 1 picks the
     * singular text and 3 the plural.
     */
    private void showCompleteDialog(int files) {
        new AlertDialog.Builder(this).setMessage(getResources().getQuantityString(R.plurals.receive_success_message, files, files))
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public void cancelItemTransfer(int position) {
    }

    /**
     * Creates the list lazily after each save; entries look like "/path/file.jpg:2048".
     */
    private void updateTransferList(String fileData) {
        if (mTransferHistoryList == null) {
            mTransferHistoryList = new ArrayList<>();
        }
        mTransferHistoryList.add(fileData);
    }

    /**
     * Writes the history once and then sets the list to null; later calls do nothing until new
     * files complete.
     */
    private void saveTransferHistory(Context context) {
        if (mTransferHistoryList != null) {
            Utils.saveTransferHistory(context, false, senderName, senderPicPath, totalFileReceivedSize, mTransferHistoryList);
            mTransferHistoryList = null;
        }
    }

    /**
     * The fields are assigned on the worker thread and read in onPostExecute on the main thread;
     * the activity itself is passed as the Context.
     */
    private void getUserDetail() {
        AsyncTask<Context, Void, String> asyncTask = new AsyncTask<Context, Void, String>() {
            @Override
            protected String doInBackground(Context... params) {
                Context context = params[0];
                userBitmap = Utils.getUserImage(context);
                userName = AppPreference.getInstance(context).getUserName();
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (!TextUtils.isEmpty(userName)) {
                    tv_profile_name.setText(userName);
                }
                centerImage.setImageBitmap(userBitmap);
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }
}
