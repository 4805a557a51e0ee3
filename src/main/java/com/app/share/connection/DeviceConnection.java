package com.app.share.connection;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.app.share.models.FileData;
import com.app.share.util.Utils;
import com.cytezo.shareall.fmanager.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * One sharing session over a single TCP connection, built like Android's NsdChat sample: the
 * receiver creates a ShareServer, which hands the accepted socket back here, and the sender
 * connects to the receiver's SERVER_PORT. Writes are queued for a writer thread, so the UI thread
 * never touches the socket; what arrives is posted to the handler as Bundles keyed by
 * Utils.MSG_TYPE.TYPE.
 * <p>
 * Frames, through a DataOutputStream: the type as UTF, then
 * DEVICE_INFO: UTF name, int length and the picture's PNG bytes;
 * LIST_TRANSFER: int length and the serialized transfer list;
 * FILE_TRANSFER: int position, then chunks [int n][n bytes], ended by 0 (done) or -1 (canceled);
 * FILE_TRANSFER_COMPLETE: int position, the receiver's acknowledgement of a saved file;
 * FILE_TRANSFER_CANCELED: boolean SENDER_CANCEL; DEVICE_LOW_MEMORY: nothing more.
 */
public class DeviceConnection {

    public static final int SERVER_PORT = 32988;
    private static final String TAG = "DeviceConnection";
    private static final Bundle END = new Bundle();
    private static final int BUFFER_SIZE = 64 * 1024;
    /**
     * Progress is posted at most once per this many milliseconds, and at the end of each file.
     */
    private static final long PROGRESS_INTERVAL = 200;

    private final Handler mHandler;
    private final LinkedBlockingDeque<Bundle> mQueue = new LinkedBlockingDeque<>();
    private ShareServer mShareServer;
    private volatile ChatClient mChatClient;
    private volatile Socket mSocket;
    private String mUserName;
    private Bitmap mUserBitmap;
    /**
     * Set by tearDown; nothing is posted to the handler afterwards.
     */
    private volatile boolean isTornDown = false;
    /**
     * Set by a cancel from either side, or when the receiver lacks room: the file being sent stops,
     * no further file is sent, and the receiver keeps none that still arrives.
     */
    private volatile boolean isCancelPending = false;
    /**
     * The list being sent or received; a file's position is its index here.
     */
    private List<FileData> mFileList;
    private long mStartTime;
    private long mTotalTransferred;
    private long mLastProgressTime;

    public DeviceConnection(Handler handler) {
        mHandler = handler;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setUserBitmap(Bitmap userBitmap) {
        mUserBitmap = userBitmap;
    }

    public void createServer() {
        mShareServer = new ShareServer(this, mHandler);
    }

    public void setSocket(Socket socket) {
        mSocket = socket;
    }

    public Socket getSocket() {
        return mSocket;
    }

    public ChatClient getChatClient() {
        return mChatClient;
    }

    /**
     * Starts the session. On the receiver the socket that ShareServer accepted is used as it is;
     * the sender, which has none yet, opens one to the given address and port.
     */
    public void connectToServer(InetAddress address, int port) {
        mChatClient = new ChatClient(address, port);
    }

    /**
     * Queues a message for the peer; a cancel goes ahead of the files still waiting.
     */
    public void sendMessage(Bundle bundle) {
        if (Utils.MSG_TYPE.FILE_TRANSFER_CANCELED.equals(bundle.getString(Utils.MSG_TYPE.TYPE))) {
            isCancelPending = true;
            mQueue.addFirst(bundle);
        } else {
            mQueue.add(bundle);
        }
    }

    /**
     * Queues the list file, then every file of the list in order.
     */
    public void sendTransfer(File listFile, List<FileData> fileList) {
        mFileList = fileList;
        Bundle list = new Bundle();
        list.putString(Utils.MSG_TYPE.TYPE, Utils.MSG_TYPE.LIST_TRANSFER);
        list.putString(Utils.INFO_EXTRA.PIC, listFile.getAbsolutePath());
        sendMessage(list);
        for (int i = 0; i < fileList.size(); i++) {
            Bundle file = new Bundle();
            file.putString(Utils.MSG_TYPE.TYPE, Utils.MSG_TYPE.FILE_TRANSFER);
            file.putInt(Utils.TRANSFER_EXTRA.POSITION, i);
            sendMessage(file);
        }
    }

    public boolean isDisconnected() {
        return mChatClient == null || mChatClient.isClosed;
    }

    /**
     * Stops the server, lets the writer flush what is queued, then closes the socket, which ends
     * the reader.
     */
    public void tearDown() {
        isTornDown = true;
        if (mShareServer != null) {
            mShareServer.tearDown();
        }
        if (mChatClient != null) {
            mChatClient.tearDown();
        }
        close(mSocket);
    }

    private void post(Bundle bundle) {
        if (!isTornDown && mHandler != null) {
            Message message = mHandler.obtainMessage();
            message.setData(bundle);
            mHandler.sendMessage(message);
        }
    }

    private void postProgress(int position, long fileTransferred, boolean force) {
        long now = System.currentTimeMillis();
        if (!force && now - mLastProgressTime < PROGRESS_INTERVAL) {
            return;
        }
        mLastProgressTime = now;
        Bundle bundle = new Bundle();
        bundle.putString(Utils.MSG_TYPE.TYPE, Utils.MSG_TYPE.FILE_TRANSFER_PROGRESS);
        bundle.putInt(Utils.TRANSFER_EXTRA.POSITION, position);
        bundle.putLong(Utils.TRANSFER_EXTRA.FILE_PROGRESS, fileTransferred);
        bundle.putLong(Utils.TRANSFER_EXTRA.FILE_PROGRESS_TOTAL, mTotalTransferred);
        bundle.putString(Utils.TRANSFER_EXTRA.FILE_PROGRESS_TXT, FileUtils.formatFileSize(fileTransferred));
        bundle.putString(Utils.TRANSFER_EXTRA.FILE_PROGRESS_TOTAL_TXT, FileUtils.formatFileSize(mTotalTransferred));
        bundle.putString(Utils.TRANSFER_EXTRA.FILE_TIME_TXT, Utils.convertMillisToHMmSs(now - mStartTime));
        post(bundle);
    }

    private void write(DataOutputStream out, Bundle bundle) throws IOException {
        String type = bundle.getString(Utils.MSG_TYPE.TYPE);
        if (Utils.MSG_TYPE.FILE_TRANSFER.equals(type)) {
            if (!isCancelPending) {
                writeFile(out, bundle.getInt(Utils.TRANSFER_EXTRA.POSITION));
            }
            return;
        }
        out.writeUTF(type);
        if (Utils.MSG_TYPE.DEVICE_INFO.equals(type)) {
            out.writeUTF(TextUtils.isEmpty(mUserName) ? Build.MODEL : mUserName);
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            if (mUserBitmap != null) {
                mUserBitmap.compress(Bitmap.CompressFormat.PNG, 100, picture);
            }
            writeBytes(out, picture.toByteArray());
        } else if (Utils.MSG_TYPE.LIST_TRANSFER.equals(type)) {
            File listFile = new File(bundle.getString(Utils.INFO_EXTRA.PIC));
            byte[] bytes = new byte[(int) listFile.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(listFile));
            try {
                in.readFully(bytes);
            } finally {
                in.close();
            }
            writeBytes(out, bytes);
            mStartTime = System.currentTimeMillis();
            mTotalTransferred = 0;
        } else if (Utils.MSG_TYPE.FILE_TRANSFER_COMPLETE.equals(type)) {
            out.writeInt(bundle.getInt(Utils.TRANSFER_EXTRA.POSITION));
        } else if (Utils.MSG_TYPE.FILE_TRANSFER_CANCELED.equals(type)) {
            out.writeBoolean(bundle.getBoolean(Utils.MSG_TYPE.SENDER_CANCEL));
        }
    }

    private void writeFile(DataOutputStream out, int position) throws IOException {
        out.writeUTF(Utils.MSG_TYPE.FILE_TRANSFER);
        out.writeInt(position);
        long done = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(mFileList.get(position).getFilePath());
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) > 0) {
                if (isCancelPending) {
                    out.writeInt(-1);
                    return;
                }
                out.writeInt(read);
                out.write(buffer, 0, read);
                out.flush();
                done += read;
                mTotalTransferred += read;
                postProgress(position, done, false);
            }
        } catch (FileNotFoundException e) {
            // An unreadable file goes as an empty one, so the receiver still gets every position.
            Log.e(TAG, "writeFile", e);
        } finally {
            close(in);
        }
        out.writeInt(0);
        postProgress(position, done, true);
    }

    /**
     * Reads one frame and posts it; a file is saved under SHAREall/&lt;folder&gt; and acknowledged.
     */
    private void receive(DataInputStream in) throws IOException {
        String type = in.readUTF();
        Bundle bundle = new Bundle();
        bundle.putString(Utils.MSG_TYPE.TYPE, type);
        File profiles = Utils.getDirectory(Utils.STORAGE_PATHS.DIR_PROFILES);
        if (Utils.MSG_TYPE.DEVICE_INFO.equals(type)) {
            String name = in.readUTF();
            byte[] picture = readBytes(in);
            bundle.putString(Utils.INFO_EXTRA.NAME, name);
            if (picture.length > 0) {
                File picFile = new File(profiles, "device_" + Integer.toHexString(name.hashCode()) + ".png");
                saveBytes(picFile, picture);
                bundle.putString(Utils.INFO_EXTRA.PIC, picFile.getAbsolutePath());
            }
        } else if (Utils.MSG_TYPE.LIST_TRANSFER.equals(type)) {
            File listFile = new File(profiles, "received_list");
            saveBytes(listFile, readBytes(in));
            mFileList = Utils.readTransferList(listFile);
            mStartTime = System.currentTimeMillis();
            mTotalTransferred = 0;
            if (mFileList.size() > 0 && mFileList.get(0).getTotalFileSize() > Utils.getDirectory("").getUsableSpace()) {
                isCancelPending = true;
                bundle.putString(Utils.MSG_TYPE.TYPE, Utils.MSG_TYPE.DEVICE_LOW_MEMORY);
                sendMessage((Bundle) bundle.clone());
            } else {
                bundle.putString(Utils.INFO_EXTRA.PIC, listFile.getAbsolutePath());
            }
        } else if (Utils.MSG_TYPE.FILE_TRANSFER.equals(type)) {
            if (!receiveFile(in, in.readInt(), bundle)) {
                return;
            }
        } else if (Utils.MSG_TYPE.FILE_TRANSFER_COMPLETE.equals(type)) {
            int position = in.readInt();
            bundle.putInt(Utils.TRANSFER_EXTRA.POSITION, position);
            bundle.putString(Utils.TRANSFER_EXTRA.FILE_PATH, mFileList.get(position).getFilePath());
        } else if (Utils.MSG_TYPE.FILE_TRANSFER_CANCELED.equals(type)) {
            isCancelPending = true;
            bundle.putBoolean(Utils.MSG_TYPE.SENDER_CANCEL, in.readBoolean());
        } else if (Utils.MSG_TYPE.DEVICE_LOW_MEMORY.equals(type)) {
            // The receiver has no room for the files: stop sending them.
            isCancelPending = true;
        }
        post(bundle);
    }

    /**
     * Returns false when the file is not kept (see below); the part received is then deleted.
     */
    private boolean receiveFile(DataInputStream in, int position, Bundle bundle) throws IOException {
        // Only the name is taken from the peer's list, never its folders.
        String name = new File(mFileList.get(position).getFileName()).getName();
        File file = new File(Utils.getDirectory(Utils.getFolderName(new File(name))), name);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[BUFFER_SIZE];
        long done = 0;
        int read = -1;
        try {
            while ((read = in.readInt()) > 0) {
                if (read > buffer.length) {
                    buffer = new byte[read];
                }
                in.readFully(buffer, 0, read);
                out.write(buffer, 0, read);
                done += read;
                mTotalTransferred += read;
                postProgress(position, done, false);
            }
        } finally {
            out.close();
            // Only a whole file is kept: not one the sender canceled (-1) or the connection cut
            // off, nor one that arrives after a cancel or after this side found it lacks room.
            if (read != 0 || isCancelPending) {
                file.delete();
            }
        }
        if (read != 0 || isCancelPending) {
            return false;
        }
        postProgress(position, done, true);
        Bundle ack = new Bundle();
        ack.putString(Utils.MSG_TYPE.TYPE, Utils.MSG_TYPE.FILE_TRANSFER_COMPLETE);
        ack.putInt(Utils.TRANSFER_EXTRA.POSITION, position);
        sendMessage(ack);
        bundle.putString(Utils.MSG_TYPE.TYPE, Utils.MSG_TYPE.FILE_TRANSFER_COMPLETE);
        bundle.putInt(Utils.TRANSFER_EXTRA.POSITION, position);
        bundle.putString(Utils.TRANSFER_EXTRA.FILE_PATH, file.getAbsolutePath());
        return true;
    }

    private static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return bytes;
    }

    private static void saveBytes(File file, byte[] bytes) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    private static void close(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * The session's two threads: this one opens or takes the socket and reads, a second one
     * writes what is queued, beginning with this device's DEVICE_INFO.
     */
    public class ChatClient implements Runnable {

        private final InetAddress mAddress;
        private final int mPort;
        private volatile Socket mClientSocket;
        private volatile Thread mSendThread;
        private volatile boolean isClosed = false;

        ChatClient(InetAddress address, int port) {
            mAddress = address;
            mPort = port;
            new Thread(this).start();
        }

        @Override
        public void run() {
            try {
                if (mSocket == null) {
                    setSocket(new Socket(mAddress, mPort));
                }
                mClientSocket = mSocket;
                final DataOutputStream out = new DataOutputStream(new BufferedOutputStream(mClientSocket.getOutputStream()));
                Bundle info = new Bundle();
                info.putString(Utils.MSG_TYPE.TYPE, Utils.MSG_TYPE.DEVICE_INFO);
                mQueue.addFirst(info);
                mSendThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bundle bundle;
                            while ((bundle = mQueue.take()) != END) {
                                write(out, bundle);
                                out.flush();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "send", e);
                        }
                    }
                });
                mSendThread.start();
                DataInputStream in = new DataInputStream(new BufferedInputStream(mClientSocket.getInputStream()));
                // Ends with an exception once either side closes the socket.
                while (true) {
                    receive(in);
                }
            } catch (Exception e) {
                Log.d(TAG, "connection ended", e);
            }
            isClosed = true;
            close(mClientSocket);
            Bundle bundle = new Bundle();
            bundle.putString(Utils.MSG_TYPE.TYPE, Utils.MSG_TYPE.DEVICE_DISCONNECTED);
            bundle.putString(Utils.INFO_EXTRA.IP, mAddress.getHostAddress());
            post(bundle);
        }

        void tearDown() {
            mQueue.add(END);
            Thread sendThread = mSendThread;
            if (sendThread != null) {
                try {
                    sendThread.join(3000);
                } catch (InterruptedException ignored) {
                }
                sendThread.interrupt();
            }
            close(mClientSocket);
        }
    }
}
