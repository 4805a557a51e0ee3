/*
 * The activity drives one DeviceConnection in a fixed order. createTransferList must write
 * mTransferListFile before a tapped address is accepted. connectToReceiver then builds the
 * connection on mUpdateHandler, and the receiver's DEVICE_INFO reply is what triggers
 * showTransferList and sendTransfer. Progress and completion Bundles update the fileDataList
 * entries in place and refresh the matching adapter rows, while acknowledged files collect in
 * mTransferHistoryList until saveTransferHistory writes them. Client scanning reschedules itself
 * through the same handler and stops while a connection is live or after clearConnection drops
 * mWifiApManager.
 */
package com.app.share.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.share.adapter.FileTransferRecyclerAdapter;
import com.app.share.connection.ClientScanResult;
import com.app.share.connection.DeviceConnection;
import com.app.share.interfaces.ServiceCallbacks;
import com.app.share.models.FileData;
import com.app.share.util.FinishScanListener;
import com.app.share.util.Utils;
import com.app.share.util.WifiApManager;
import com.app.share.views.RandomTextView;
import com.app.share.views.RippleView;
import com.cytezo.shareall.R;
import com.cytezo.shareall.fmanager.MediaConstants;
import com.cytezo.shareall.fmanager.appsbackup.AppPreference;
import com.cytezo.shareall.fmanager.utils.FileUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sending side of a share. It opens the hotspot, lists the receivers that join it, connects to
 * the one tapped, then sends its device info, the transfer list and the files, and shows their
 * progress. Started with the "files_list" extra it sends those files at once; SendActivity extends
 * it and starts the same steps from its picker.
 */
public class SenderDeviceActivity extends BaseActivity implements ServiceCallbacks {

    /**
     * The hotspot's clients are looked up again after this many milliseconds.
     */
    private static final long CLIENT_SCAN_INTERVAL = 3000;
    /**
     * True while the search and transfer views are to be shown; SendActivity clears it while its
     * picker shows.
     */
    protected boolean isScanningVisible = true;

    /**
     * Null until a receiver is tapped, and set back to null only when the receiver leaves before
     * the transfer list shows, so isTransferingData then reads false and a new tap is accepted.
     */
    private DeviceConnection mConnection;
    private WifiApManager mWifiApManager;
    private MyHandler mUpdateHandler;
    private View mScanningLayout;
    private RippleView mRippleView;
    private RandomTextView randomTextView;
    private ImageView centerImage;
    private TextView textView;
    private TextView tv_profile_name;
    private TextView tv_time;
    private TextView tv_transfered_size, tv_total_size;
    private RecyclerView recyclerView;
    private LinearLayout mLinearLayout;
    private ProgressBar progressBar2;
    private FileTransferRecyclerAdapter mFileTransferAdapter;
    /**
     * Index i is the position DeviceConnection sends and reports for the i-th file; entry 0 also
     * carries the total size used by the overall progress bar.
     */
    private ArrayList<FileData> fileDataList;
    /**
     * Written by createTransferList; while it is null, taps on receivers are ignored.
     */
    private File mTransferListFile;
    private String receiverName;
    private String receiverPicPath;
    private Bitmap userBitmap;
    private String userName;
    /**
     * Acknowledged files in the form saved as history; reset to null once saved, so a batch is
     * never written twice by both the last acknowledgement and onDestroy.
     */
    private List<String> mTransferHistoryList;
    /**
     * Bytes sent across all files, as last reported by a progress Bundle; saved with the history.
     */
    private long totalFileSentSize;

    /**
     * A single instance so clearConnection can remove a pending delayed run with removeCallbacks.
     */
    private final Runnable mScanClients = new Runnable() {
        @Override
        public void run() {
            scanClients();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetContentView();
        setTitle("Send");
        mScanningLayout = findViewById(R.id.rl_search_device);
        // onSetContentView has just run and may have changed isScanningVisible, so the search
        // view's visibility follows the value it left.
        mScanningLayout.setVisibility(isScanningVisible ? View.VISIBLE : View.GONE);
        mRippleView = (RippleView) findViewById(R.id.rippleView_receiver);
        mRippleView.setMode(0);
        centerImage = (ImageView) findViewById(R.id.centerImage);
        tv_profile_name = (TextView) findViewById(R.id.tv_profile_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        textView = (TextView) findViewById(R.id.tv_text);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
        tv_transfered_size = (TextView) findViewById(R.id.tv_transfered_size);
        tv_total_size = (TextView) findViewById(R.id.tv_total_size);
        mLinearLayout = (LinearLayout) findViewById(R.id.ll_transfer_layout);
        randomTextView = (RandomTextView) findViewById(R.id.random_textview);
        // Each keyword is a client's IP address, as updateReceiver adds them, so it can be passed
        // straight to InetAddress.getByName.
        randomTextView.setOnKeyWordClickListener(new RandomTextView.OnKeyWordClickListener() {
            @Override
            public void onKeyWordClick(String keyWord) {
                connectToReceiver(keyWord);
            }
        });
        // Built before the files extra is handled, since the scan chain and the connection both
        // post through it.
        mUpdateHandler = new MyHandler(this);
        // Loads the name and picture off the UI thread; if a connection is made before it
        // finishes, the connection gets null values and DeviceConnection sends Build.MODEL and an
        // empty picture instead.
        getUserDetail();

        ArrayList<File> files = (ArrayList<File>) getIntent().getSerializableExtra(Utils.EXTRA_PARAM.FILES_LIST);
        if (files != null) {
            // Both calls run back to back on the UI thread, so no tap can be handled before
            // mTransferListFile is set.
            checkHotSpotStatus();
            createTransferList(files);
        }
    }

    /**
     * Sets the screen's layout; it must hold the views of activity_search_device.
     */
    protected void onSetContentView() {
        isScanningVisible = true;
        setContentView(R.layout.activity_search_device);
    }

    /**
     * Opens the hotspot unless it is already on, and starts looking for receivers joining it.
     */
    public void checkHotSpotStatus() {
        if (isScanningVisible) {
            mScanningLayout.setVisibility(View.VISIBLE);
        }
        mRippleView.startRippleAnimation();
        mWifiApManager = WifiApManager.getInstance(this);
        if (!mWifiApManager.isWifiApEnabled()) {
            mWifiApManager.setWifiApEnabled(true);
        }
        updateScanStatus("Waiting for receivers on HotSpot(" + Utils.HOT_SPOT_NAME + ")...");
        // Starts the scan chain; each finished or failed scan schedules the next one.
        scanClients();
    }

    /**
     * Builds the list sent ahead of the files. An app arrives as "app:name:apkPath:package" and
     * goes as its APK; entry 0 carries the bytes of the whole transfer.
     */
    public void createTransferList(ArrayList<File> files) {
        fileDataList = new ArrayList<>();
        long totalSize = 0;
        for (File file : files) {
            FileData fileData = new FileData();
            if (file.getPath().startsWith("app:")) {
                // Example: "app:Maps:/p/x.apk:com.x" splits into name Maps, path /p/x.apk and
                // package com.x, giving the file name Maps.apk.
                String[] app = file.getPath().split(":");
                fileData.setFileName(app[1] + ".apk");
                fileData.setFilePath(app[2]);
                fileData.setPackageName(app[3]);
                fileData.setMediaType(MediaConstants.MEDIA_APK);
                // The size comes from the APK path, because the "app:" path itself names no file.
                fileData.setFileSize(new File(app[2]).length());
            } else {
                fileData.setFileName(file.getName());
                fileData.setFilePath(file.getAbsolutePath());
                fileData.setMediaType(FileUtils.getMediaType(file));
                fileData.setFileSize(file.length());
            }
            // Example: files of 2 MB and 3 MB give a totalSize of 5 MB, stored only on entry 0.
            totalSize += fileData.getFileSize();
            fileDataList.add(fileData);
        }
        // An empty selection has no entry 0 to hold the total.
        if (fileDataList.size() > 0) {
            fileDataList.get(0).setTotalFileSize(totalSize);
        }
        // Kept on disk because DeviceConnection builds the LIST_TRANSFER frame by reading this
        // file's bytes.
        mTransferListFile = Utils.saveTransferList(fileDataList, "transfer_list");
    }

    private void scanClients() {
        // When this returns early nothing is rescheduled, so the chain stops; the
        // DEVICE_DISCONNECTED branch of handleMessage restarts it.
        if (mWifiApManager == null || isTransferingData()) {
            return;
        }
        mWifiApManager.getClientList(new FinishScanListener() {
            @Override
            public void onFinishScan(ArrayList<ClientScanResult> results) {
                // Each round passes every current client, not only those newly joined.
                for (ClientScanResult client : results) {
                    updateReceiver(client);
                }
                scanClientsLater();
            }

            @Override
            public void onFailure() {
                scanClientsLater();
            }
        });
    }

    private void scanClientsLater() {
        if (mUpdateHandler != null) {
            mUpdateHandler.postDelayed(mScanClients, CLIENT_SCAN_INTERVAL);
        }
    }

    private void connectToReceiver(String ip) {
        // A second tap while a connection is open is ignored, as is any tap before the transfer
        // list exists.
        if (isTransferingData() || mTransferListFile == null) {
            return;
        }
        try {
            mConnection = new DeviceConnection(mUpdateHandler);
            mConnection.setUserName(userName);
            mConnection.setUserBitmap(userBitmap);
            // This only starts ChatClient's thread, which opens the socket, so a refused
            // connection arrives later as DEVICE_DISCONNECTED rather than as an exception here.
            mConnection.connectToServer(InetAddress.getByName(ip), DeviceConnection.SERVER_PORT);
            updateScanStatus("Connecting to " + ip + "...");
        } catch (UnknownHostException e) {
            updateScanStatus(e.getMessage());
        }
    }

    @Override
    public void updateReceiver(ClientScanResult client) {
        // Once the transfer view shows, no new receivers are offered.
        if (mLinearLayout.getVisibility() != View.VISIBLE) {
            randomTextView.addKeyWord(client.getIpAddr());
            randomTextView.show();
        }
    }

    @Override
    public void updateScanStatus(String msg) {
        textView.setText(msg);
    }

    @Override
    public boolean isTransferingData() {
        // True from the tap until ChatClient's reader ends, including while the socket is still
        // being opened.
        return mConnection != null && !mConnection.isDisconnected();
    }

    private void showTransferList() {
        mRippleView.stopRippleAnimation();
        mLinearLayout.setVisibility(View.VISIBLE);
        mRippleView.setVisibility(View.GONE);
        findViewById(R.id.rl_radar).setVisibility(View.GONE);

        mFileTransferAdapter = new FileTransferRecyclerAdapter(this, fileDataList, true);
        // The transfer starts now, so Back asks before leaving.
        mFileTransferAdapter.setComplete(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(mFileTransferAdapter);
        // Guards an empty list, which has no entry 0 to hold the total.
        if (fileDataList.size() > 0) {
            tv_total_size.setText(FileUtils.formatFileSize(fileDataList.get(0).getTotalFileSize()) + "\nTotal");
        }
    }

    private void onUpdateTransferList(Bundle bundle) {
        int position = bundle.getInt(Utils.TRANSFER_EXTRA.POSITION);
        long fileTransfer = bundle.getLong(Utils.TRANSFER_EXTRA.FILE_PROGRESS);
        totalFileSentSize = bundle.getLong(Utils.TRANSFER_EXTRA.FILE_PROGRESS_TOTAL);
        long totalSize = fileDataList.get(0).getTotalFileSize();
        // Example: 30 MB sent of 120 MB gives 25; a transfer of only empty files shows 100 instead
        // of dividing by zero.
        progressBar2.setProgress(totalSize == 0 ? 100 : (int) (totalFileSentSize * 100 / totalSize));
        tv_transfered_size.setText(bundle.getString(Utils.TRANSFER_EXTRA.FILE_PROGRESS_TOTAL_TXT));
        // A negative position updates only the overall totals.
        if (position >= 0) {
            FileData fileData = fileDataList.get(position);
            // Example: 512 KB of a 2 MB file gives 25; an empty file shows 100.
            fileData.setTransferProgress(fileData.getFileSize() == 0 ? 100 : (int) (fileTransfer * 100 / fileData.getFileSize()));
            // Formatted once per file and reused on each later update.
            if (fileData.getFormatFileSize() == null) {
                fileData.setFormatFileSize(FileUtils.formatFileSize(fileData.getFileSize()));
            }
            fileData.setTransferTxt(bundle.getString(Utils.TRANSFER_EXTRA.FILE_PROGRESS_TXT) + " / " + fileData.getFormatFileSize());
            // Clears the complete mark that the previous acknowledgement set, so Back asks again
            // while the next file is moving.
            mFileTransferAdapter.setComplete(false);
            mFileTransferAdapter.notifyItemChanged(position);
            tv_time.setText(bundle.getString(Utils.TRANSFER_EXTRA.FILE_TIME_TXT));
        }
    }

    /**
     * The receiver has saved the file at this position; after the last one the session ends and
     * the history is saved.
     */
    private void onFileTransferComplete(Bundle bundle) {
        // The -1 default makes a Bundle without a position fall into the range check and be
        // ignored.
        int position = bundle.getInt(Utils.TRANSFER_EXTRA.POSITION, -1);
        if (position < 0 || position >= fileDataList.size()) {
            return;
        }
        FileData fileData = fileDataList.get(position);
        fileData.setCompleted(true);
        if (fileData.getMediaType() == MediaConstants.MEDIA_APK && fileData.getPackageName() != null) {
            // The form HistoryListAdapter reads: "/app:name:apkPath:package:size".
            String appName = fileData.getFileName().substring(0, fileData.getFileName().length() - ".apk".length());
            // Example: Maps.apk at /p/x.apk with package com.x and 100 bytes gives
            // "/app:Maps:/p/x.apk:com.x:100", the name losing the ".apk" that createTransferList
            // added.
            updateTransferList("/app:" + appName + ":" + fileData.getFilePath() + ":" + fileData.getPackageName() + ":" + fileData.getFileSize());
        } else {
            // Example: /sdcard/a.jpg of 2048 bytes is stored as "/sdcard/a.jpg:2048".
            updateTransferList(fileData.getFilePath() + ":" + fileData.getFileSize());
        }
        mFileTransferAdapter.setComplete(true);
        mFileTransferAdapter.notifyItemChanged(position);
        // The last position's acknowledgement ends the session, since DeviceConnection sends the
        // files in list order and the receiver acknowledges each one after saving it.
        if (position == fileDataList.size() - 1) {
            updateScanStatus(fileDataList.size() + " files sent");
            clearConnection();
            // Writing here means the history is saved as soon as the last file lands; the list is
            // then null, so onDestroy adds nothing.
            saveTransferHistory(this);
        }
    }

    /**
     * Dispatches what the connection posts; the Bundle keys are those the receiver reads.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle bundle = msg.getData();
        String type = bundle.getString(Utils.MSG_TYPE.TYPE);
        if (Utils.MSG_TYPE.DEVICE_INFO.equals(type)) {
            receiverName = bundle.getString(Utils.INFO_EXTRA.NAME);
            receiverPicPath = bundle.getString(Utils.INFO_EXTRA.PIC);
            // The receiver's DEVICE_INFO comes only after the socket is up, so the list and files
            // queued now follow this device's own DEVICE_INFO on the wire.
            showTransferList();
            mConnection.sendTransfer(mTransferListFile, fileDataList);
        } else if (Utils.MSG_TYPE.FILE_TRANSFER_PROGRESS.equals(type)) {
            onUpdateTransferList(bundle);
        } else if (Utils.MSG_TYPE.FILE_TRANSFER_COMPLETE.equals(type)) {
            onFileTransferComplete(bundle);
        } else if (Utils.MSG_TYPE.FILE_TRANSFER_CANCELED.equals(type)) {
            // Both the positive button and dismissal close the screen.
            showFinishDialog(R.string.canceled_receiver_msg);
        } else if (Utils.MSG_TYPE.DEVICE_LOW_MEMORY.equals(type)) {
            showFinishDialog(R.string.low_memory);
        } else if (Utils.MSG_TYPE.DEVICE_DISCONNECTED.equals(type)) {
            // Before the transfer starts the receiver may leave; look for receivers again.
            if (mLinearLayout.getVisibility() != View.VISIBLE && mConnection != null) {
                // Clearing the keywords drops the departed receiver; the restarted scan adds back
                // the clients that are still connected.
                mConnection.tearDown();
                mConnection = null;
                randomTextView.getKeyWords().clear();
                randomTextView.show();
                // mConnection is now null, so isTransferingData no longer blocks the scan.
                scanClients();
            }
        }
    }

    private void showFinishDialog(int message) {
        showAlertErrorString(message, android.R.string.ok, new DialogActionListner() {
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
     * Not reached: the adapters keep the row's cancel button hidden.
     */
    public void cancelItemTransfer(int position) {
    }

    @Override
    public void onBackPressed() {
        // && binds tighter than ||, so Back leaves at once when the adapter was last marked
        // complete, before the transfer view shows, or without a live connection; otherwise it
        // asks first.
        if (mFileTransferAdapter != null && mFileTransferAdapter.isComplete() ||
                mLinearLayout == null || mLinearLayout.getVisibility() != View.VISIBLE ||
                mConnection == null || mConnection.isDisconnected()) {
            super.onBackPressed();
        } else {
            showAlertErrorString(R.string.cancel_transfer, android.R.string.yes, android.R.string.no, new DialogActionListner() {
                @Override
                public void onPositiveButton() {
                    Bundle bundle = new Bundle();
                    bundle.putString(Utils.MSG_TYPE.TYPE, Utils.MSG_TYPE.FILE_TRANSFER_CANCELED);
                    bundle.putBoolean(Utils.MSG_TYPE.SENDER_CANCEL, true);
                    // sendMessage puts this cancel ahead of the queued files and stops the file
                    // being written; finish then leads to onDestroy, whose tearDown lets the
                    // writer flush the cancel before the socket closes.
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
     * mConnection is not set to null here, so isTransferingData stays true until the reader thread
     * marks the client closed.
     */
    private void clearConnection() {
        if (mConnection != null) {
            mConnection.tearDown();
        }
        if (mUpdateHandler != null) {
            // A scan still running may post once more, but that run returns at once because
            // mWifiApManager is null.
            mUpdateHandler.removeCallbacks(mScanClients);
        }
        mRippleView.stopRippleAnimation();
        mWifiApManager = null;
    }

    @Override
    protected void onDestroy() {
        clearConnection();
        // Only a screen that showed the search view turns the hotspot off.
        if (isScanningVisible) {
            WifiApManager wifiApManager = WifiApManager.getInstance(this);
            wifiApManager.setWifiApEnabled(false);
            wifiApManager.clearMemory();
        }
        super.onDestroy();
        // Saves acknowledged files not yet written, such as those finished before Back was pressed
        // in mid-transfer.
        saveTransferHistory(this);
    }

    private void updateTransferList(String fileData) {
        // Created on the first acknowledgement, and again after each save has reset it to null.
        if (mTransferHistoryList == null) {
            mTransferHistoryList = new ArrayList<>();
        }
        mTransferHistoryList.add(fileData);
    }

    private void saveTransferHistory(Context context) {
        if (mTransferHistoryList != null) {
            // receiverPicPath is null when the receiver sent an empty picture.
            Utils.saveTransferHistory(context, true, receiverName, receiverPicPath, totalFileSentSize, mTransferHistoryList);
            mTransferHistoryList = null;
        }
    }

    private void getUserDetail() {
        AsyncTask<Context, Void, String> asyncTask = new AsyncTask<Context, Void, String>() {
            @Override
            protected String doInBackground(Context... params) {
                Context context = params[0];
                // Written on a pool thread; onPostExecute reads the fields on the UI thread only
                // after this returns.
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
        // THREAD_POOL_EXECUTOR keeps this from waiting behind other tasks on the default serial
        // executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }
}
