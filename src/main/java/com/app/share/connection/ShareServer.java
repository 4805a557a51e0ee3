/*
 * Runs a TCP listener on its own thread, which starts as soon as the object is built. run polls
 * for the hotspot IP, binds to that IP on DeviceConnection.SERVER_PORT, then loops accepting
 * peers. Each accepted socket is handed to the shared DeviceConnection, and when that has no chat
 * client yet it connects back to the peer's address and port. tearDown sets the closed flag,
 * interrupts the thread and closes the socket, which ends a blocked accept with an exception
 * caught in run.
 */
package com.app.share.connection;

import android.os.Handler;
import android.util.Log;

import com.app.share.util.Utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

class ShareServer implements Runnable {

    private static final String TAG = ShareServer.class.getName();
    private ServerSocket mServerSocket = null;
    private Thread mThread = null;
    /**
     * Volatile because tearDown writes it on the caller's thread while run reads it in the wait
     * loop on the server thread.
     */
    private volatile boolean isClosed = false;
    private DeviceConnection deviceConnection;

    ShareServer(DeviceConnection deviceConnection, Handler handler) {
        this.deviceConnection = deviceConnection;
        isClosed = false;
        // The thread enters run at once, so constructing the object is enough to start the server.
        mThread = new Thread(this);
        mThread.start();
    }

    public void run() {

        try {

            // Wait until the hotspot has an IP address or the server is closed.
            String serverIp;
            do {
                serverIp = Utils.getHotSpotIp();
            } while (serverIp == null && !isClosed);
            // A tearDown during the wait had no socket to close, so none is made.
            if (isClosed) {
                return;
            }

            Log.d("ShareServer", "Hello run serverIp = " + serverIp);
            mServerSocket = new ServerSocket();
            // Lets a new server bind the same port right after an earlier one closed, while old
            // connections may still linger in TIME_WAIT.
            mServerSocket.setReuseAddress(true);
            mServerSocket.bind(new InetSocketAddress(serverIp, DeviceConnection.SERVER_PORT));

            while (!Thread.currentThread().isInterrupted()) {

                Log.d(TAG, "ServerSocket Created, awaiting connection");
                // accept blocks until a peer connects, and each new socket replaces the one
                // DeviceConnection held before.
                deviceConnection.setSocket(mServerSocket.accept());
                Log.d(TAG, "Connected.");
                // Only a connection arriving while no chat client exists triggers the connection
                // back to the peer; later ones just replace the socket.
                if (deviceConnection.getChatClient() == null) {
                    int port = deviceConnection.getSocket().getPort();
                    InetAddress address = deviceConnection.getSocket().getInetAddress();
                    deviceConnection.connectToServer(address, port);
                }
            }
        } catch (Exception e) {
            // Any failure lands here and ends the thread, including accept being cut short when
            // tearDown closes the socket.
            Log.e(TAG, "Error creating ServerSocket: BindException " , e);
            e.printStackTrace();
        }
    }

    public void tearDown() {
        Log.d("ShareServer", "Hello tearDown");
        isClosed = true;
        // Interrupting does not unblock accept; closing the socket below is what stops it.
        mThread.interrupt();
        try {
            if (mServerSocket != null)
                mServerSocket.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        // Cleared so a repeated tearDown skips the close.
        mServerSocket = null;
    }
}
