/*
 * Collects static helpers for a local-network file sharing app: reading Wi‑Fi and interface state
 * to find the peer's address, sorting files into folders by MIME type under one root, decoding and
 * saving profile images, and persisting transfer lists and per-device transfer history. Network
 * lookups feed getIpString, which turns Android's packed int addresses into dotted text. Folder
 * placement runs getFolderName → getMimeType → getExtension, and every storage path is built by
 * getDirectory. Transfer lists are written with Java serialization by saveTransferList and read
 * back by readTransferList through a class allow-list. History saves are queued on one background
 * thread, and the shared date formatter is only reached through synchronized methods.
 */
package com.app.share.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.app.share.models.FileData;
import com.app.share.models.TransferDataHistory;
import com.app.share.models.TransferFileData;
import com.cytezo.shareall.fmanager.appsbackup.AppPreference;
import com.cytezo.shareall.fmanager.utils.ProfileDB;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@SuppressWarnings("ConstantConditions")
public class Utils {
    public static final String HOT_SPOT_NAME = "SHAREAall_app";
    /**
     * 1024 * 1024 = 1048576 bytes; the int product fits easily before widening to long.
     */
    public static final long MB = 1024 * 1024;
    public static final String TAG = "Utils";
    private static final char EXTENSION_SEPARATOR = '.';
    /**
     * Resolved once at class load, so every path built by getDirectory shares this root.
     */
    private static final String ROOT_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath();
    @SuppressLint("SimpleDateFormat")
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * One thread, so two saves for one device never read the same old record.
     */
    private static final Executor HISTORY_EXECUTOR = Executors.newSingleThreadExecutor();

    public static String getIpString(int ip) {
        StringBuilder str = new StringBuilder();

        // The sign-extending >> is harmless because every shift is masked with 0xff, so negative
        // ints still give octets from 0 to 255.
        str.append(ip & 0xff).append(".").append((ip >> 8) & 0xff).append(".").append((ip >> 16) & 0xff)
                .append(".").append((ip >> 24) & 0xff);

        Log.d(TAG, "got ip: " + str.toString());

        return str.toString();
    }

    /**
     * Walks the interfaces in enumeration order and returns the first IPv4 address of the first
     * interface that is up, not loopback, not virtual, not point-to-point and has a hardware
     * address. It returns null when none qualifies.
     */
    public static String getHotSpotIp() throws SocketException {
        for (Enumeration<NetworkInterface> en = NetworkInterface
                .getNetworkInterfaces(); en.hasMoreElements(); ) {
            NetworkInterface intf = en.nextElement();
            if (intf.isLoopback()) continue;
            if (intf.isVirtual()) continue;
            if (!intf.isUp()) continue;
            if (intf.isPointToPoint()) continue;
            if (intf.getHardwareAddress() == null) continue;
            for (Enumeration<InetAddress> enumIpAddr = intf
                    .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                InetAddress inetAddress = enumIpAddr.nextElement();
                // Only IPv4 addresses
                if (inetAddress.getAddress().length == 4) {
                    return inetAddress.getHostAddress();
                }
            }
        }
        return null;
    }

    /**
     * Returns the DHCP server address of the current Wi‑Fi network as dotted text, but only when
     * that network's SSID contains HOT_SPOT_NAME; otherwise it returns null. Each check below
     * returns null early, so reaching the end means every condition held. The method is
     * synchronized on the Utils class.
     */
    public static synchronized String isConnectedToHotSpot(Context context) {

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = null;
        // From Lollipop on, the first network of TYPE_WIFI is taken from all networks; older
        // releases ask for the Wi‑Fi type directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = connManager.getAllNetworks();
            for (Network network : networks) {
                NetworkInfo networkInfo = connManager.getNetworkInfo(network);
                if (networkInfo != null) {
                    Log.d(TAG, "Hello Utils.isConnectedToHotSpot " + networkInfo.getTypeName());
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        mWifi = networkInfo;
                        break;
                    }
                }
            }
        } else {
            mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }

        boolean isWifi = false;
        if (mWifi != null && mWifi.isConnectedOrConnecting()) {
            isWifi = true;
        }

        if (!isWifi) {
            return null;
        }

        Log.d(TAG, "Hello Utils.isConnectedToHotSpot 2 ");

        isWifi = mWifi.getType() == ConnectivityManager.TYPE_WIFI;
        if (!isWifi) {
            return null;
        }

        Log.d(TAG, "Hello Utils.isConnectedToHotSpot 3 ");

        if (mWifi.isAvailable() && mWifi.getState() != NetworkInfo.State.DISCONNECTED && mWifi.getState() != NetworkInfo.State.DISCONNECTING && mWifi.isConnectedOrConnecting()) {
            Log.d(TAG, "Hello WIFI connected");
        } else {
            Log.d(TAG, "Hello WIFI not connected ");
            return null;
        }

        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        WifiInfo winfo = mWifiManager.getConnectionInfo();
        if (winfo == null) {
            return null;
        }
        NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(winfo.getSupplicantState());
        Log.d(TAG, "Hello Utils.isConnectedToHotSpot " + state + " " + winfo.getSSID());
        // OBTAINING_IPADDR is accepted as well as CONNECTED, so a link that is still getting its
        // lease can pass. The DHCP check below still needs a non-zero server address.
        if (state != NetworkInfo.DetailedState.CONNECTED && state != NetworkInfo.DetailedState.OBTAINING_IPADDR) {
            Log.d(TAG, "Hello Utils.updateNetworkSettings not connected to SHAREAall_app " + state);
            return null;
        }

        String hot = winfo.getSSID();
        String bssid = winfo.getBSSID();
        if (hot == null) {
            return null;
        }
        if (hot == null) {
            hot = bssid;
        }
        // contains rather than equals also matches a name with surrounding quotes or extra text
        // around HOT_SPOT_NAME.
        if (!hot.contains(HOT_SPOT_NAME)) {
            return null;
        }

        DhcpInfo dhcp = mWifiManager.getDhcpInfo();
        // serverAddress is the packed address of the DHCP server, returned here as the peer to
        // contact. A value of 0 means it is not known yet, so null is returned.
        int gateWay = dhcp.serverAddress;
        if (gateWay != 0) {
            Log.d(TAG, "Hello Utils.isConnectedToHotSpot Local = " + getIpString(winfo.getIpAddress()));
            return Utils.getIpString(gateWay);
        }
        return null;
    }

    /**
     * Builds ROOT_DIRECTORY/DIR_MAIN/path and creates missing parents. The result of mkdirs is not
     * checked, so the returned File may not exist.
     */
    public static File getDirectory(String path) {
        File dir = new File(ROOT_DIRECTORY + File.separator + STORAGE_PATHS.DIR_MAIN + File.separator + path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Maps a file to a subfolder name by substring tests on its MIME type, checked in this order.
     * For example, "song.MP3" is lowercased to "mp3", maps to "audio/mpeg" and goes to Audios.
     * "application/pdf" matches PDF and goes to Documents. Unknown extensions get a null type and
     * fall through to Other.
     */
    public static String getFolderName(File file) {
        String type = getMimeType(file);
        if (type != null) {
            if (type.contains(MIME_TYPES.IMAGE)) {
                return STORAGE_PATHS.DIR_IMAGE;
            } else if (type.contains(MIME_TYPES.VIDEO)) {
                return STORAGE_PATHS.DIR_VIDEO;
            } else if (type.contains(MIME_TYPES.AUDIO)) {
                return STORAGE_PATHS.DIR_AUDIO;
            } else if (type.contains(MIME_TYPES.APK)) {
                return STORAGE_PATHS.DIR_APPS;
            } else if (type.contains(MIME_TYPES.DOC)) {
                return STORAGE_PATHS.DIR_DOC;
            } else if (type.contains(MIME_TYPES.PDF)) {
                return STORAGE_PATHS.DIR_DOC;
            }
        }
        return STORAGE_PATHS.DIR_OTHER;
    }

    /**
     * The Unix separator character.
     */
    private static final char UNIX_SEPARATOR = '/';

    /**
     * The Windows separator character.
     */
    private static final char WINDOWS_SEPARATOR = '\\';

    /**
     * Substrings matched against MIME types. APK is the full package-archive type, while the
     * others match a prefix or fragment such as "text" or "pdf".
     */
    private interface MIME_TYPES {
        String IMAGE = "image";
        String VIDEO = "video";
        String AUDIO = "audio";
        String DOC = "text";
        String PDF = "pdf";
        String APK = "application/vnd.android.package-archive";
    }

    /**
     * Folder names under ROOT_DIRECTORY, combined by getDirectory. DIR_PROFILES starts with a dot
     * and holds the profile picture and the serialized transfer lists.
     */
    public interface STORAGE_PATHS {
        String DIR_MAIN = "SHAREall";
        String DIR_PROFILES = ".Profiles";
        String DIR_ARCHIVED_APPS = "Archived";
        String DIR_IMAGE = "Images";
        String DIR_VIDEO = "Videos";
        String DIR_AUDIO = "Audios";
        String DIR_DOC = "Documents";
        String DIR_APPS = "Apps";
        String DIR_OTHER = "Other";
    }

    public interface INFO_EXTRA {
        String NAME = "name";
        String PIC = "pic";
        String IP = "ip";
        String MAC = "mac";
    }

    public interface EXTRA_PARAM {
        String FILES_LIST = "files_list";
    }

    public interface TRANSFER_EXTRA {
        String FILE_PATH = "FILE_PATH";
        String POSITION = "POSITION";
        String FILE_PROGRESS_TXT = "FILE_PROGRESS_TXT";
        String FILE_PROGRESS_TOTAL_TXT = "FILE_PROGRESS_TOTAL_TXT";
        String FILE_TIME_TXT = "FILE_TIME_TXT";
        String FILE_PROGRESS = "FILE_PROGRESS";
        String FILE_PROGRESS_TOTAL = "FILE_PROGRESS_TOTAL";
    }

    public interface MSG_TYPE {
        String TYPE = "TYPE";

        String DEVICE_CONNECTED = "DEVICE_CONNECTED";
        String DEVICE_DISCONNECTED = "DEVICE_DISCONNECTED";
        String DEVICE_INFO = "DEVICE_INFO";
        String FILE_TRANSFER = "FILE_TRANSFER";
        String LIST_TRANSFER = "LIST_TRANSFER";
        String FILE_TRANSFER_COMPLETE = "FILE_TRANSFER_COMPLETE";
        String FILE_TRANSFER_PROGRESS = "FILE_TRANSFER_PROGRESS";
        String SENDER_CANCEL = "SENDER_CANCEL";
        String FILE_TRANSFER_CANCELED = "FILE_TRANSFER_CANCELED";
        String DEVICE_LOW_MEMORY = "DEVICE_LOW_MEMORY";

    }

    public interface HOT_SPOT_STATUS {
        /**
         * Ordered status codes, from no hotspot (0) to connected (2).
         */
        int NOT_EXISTS = 0;
        int NOT_CONNECTED = 1;
        int CONNECTED = 2;
    }

    /**
     * Takes the larger of the last '/' and the last '\\' position, so both separator styles count.
     * It returns -1 when there is neither.
     */
    private static int indexOfLastSeparator(String filename) {
        if (filename == null) {
            return -1;
        } else {
            int lastUnixPos = filename.lastIndexOf(UNIX_SEPARATOR);
            int lastWindowsPos = filename.lastIndexOf(WINDOWS_SEPARATOR);
            return Math.max(lastUnixPos, lastWindowsPos);
        }
    }

    private static int indexOfExtension(String filename) {
        if (filename == null) {
            return -1;
        } else {
            int extensionPos = filename.lastIndexOf(EXTENSION_SEPARATOR);
            int lastSeparator = indexOfLastSeparator(filename);

            // A dot before the last separator belongs to a folder name. For example, in
            // "dir.v2/readme" the dot at 3 is before the '/' at 6, so there is no extension.
            return lastSeparator > extensionPos ? -1 : extensionPos;
        }
    }

    private static String getExtension(String filename) {
        if (filename == null) {
            return null;
        } else {
            int index = indexOfExtension(filename);
            // Only the text after the last dot is returned: "archive.tar.gz" gives "gz", and a
            // name without a dot gives "".
            return index == -1 ? "" : filename.substring(index + 1);
        }
    }

    private static String getMimeType(File file) {
        // getExtension returns "" rather than null for a name without a dot, so toLowerCase does
        // not fail. The lookup then returns null for "" or for an unknown extension.
        String fileExtension = getExtension(file.getName()).toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
    }

    /** * Decodes an image downscaled to fit the given dimension.
     * Effectively ensures that both rescaled dimensions will be smaller than the given dimension. *
     * @param fileInput the image to be rescaled. *
     * @param targetDimension the required size of the image. * @return the decoded Bitmap, or null on failure */
    public static Bitmap decodeFile(File fileInput, int targetDimension) {
        // Used only in the out-of-memory log message.
        final String methodName = "decodeFile() ";

        Bitmap bitmapFile = null;
        try {
            BitmapFactory.Options imageOptions = new BitmapFactory.Options();
            // The first pass decodes bounds only, filling outWidth and outHeight without
            // allocating pixels. The stream is then reopened for the real decode.
            imageOptions.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(fileInput);
            BitmapFactory.decodeStream(fis, null, imageOptions);
            fis.close();
            int scale = 1;
            int sourceWidth = imageOptions.outWidth;
            int sourceHeight = imageOptions.outHeight;
            // Halves both sides while each half still reaches targetDimension. For example,
            // 4000x3000 with a target of 500 goes to 2000x1500 (scale 2), then 1000x750 (scale 4),
            // and stops because 375 < 500.
            while ((sourceWidth / 2 >= targetDimension) && (sourceHeight / 2 >= targetDimension)) {
                sourceWidth /= 2;
                sourceHeight /= 2;
                scale *= 2;
            }
            // Backs off one power of two, so in the example above inSampleSize becomes 2 and the
            // decode is about 2000x1500.
            if (scale >= 2) {
                scale = scale / 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            try (FileInputStream fis2 = new FileInputStream(fileInput)) {
                bitmapFile = BitmapFactory.decodeStream(fis2, null, o2);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError ex) {
            System.out.println("<<<checking RegUtility." + methodName + ex);
        }

        return bitmapFile;
    }

    /**
     * The stored preference picks the avatar. "" or "NA" gives drawable share_user_icon_1. A
     * single character such as "3" gives share_user_icon_3. A longer value loads the image from
     * ProfileDB, falling back to icon 1 when that image is null.
     */
    public static Bitmap getUserImage(Context mContext) {
        String image = AppPreference.getInstance(mContext).getUserImagePath();
        if (image.equals("") || image.equals("NA")) {
            int resourceId = mContext.getResources().getIdentifier("share_user_icon_" + "1", "drawable", mContext.getPackageName());
            return BitmapFactory.decodeResource(mContext.getResources(), resourceId);
        } else {
            if (image.length() <= 1) {
                int resourceId = mContext.getResources().getIdentifier("share_user_icon_" + image, "drawable", mContext.getPackageName());
                return BitmapFactory.decodeResource(mContext.getResources(), resourceId);
            } else {
                ProfileDB db = new ProfileDB(mContext);
                Bitmap bitmap = db.getImage();
                if (bitmap != null) {
                    return bitmap;
                } else {
                    int resourceId = mContext.getResources().getIdentifier("share_user_icon_" + "1", "drawable", mContext.getPackageName());
                    return BitmapFactory.decodeResource(mContext.getResources(), resourceId);
                }
            }
        }
    }

    /**
     * Any old profile.png in the .Profiles folder is deleted before writing. The File is returned
     * even if compressing failed, so callers cannot tell success from the return value.
     */
    public static File saveProfilePic(Bitmap bitmap) {
        File pictureFile = new File(getDirectory(STORAGE_PATHS.DIR_PROFILES), "profile.png");
        if (pictureFile.exists()) {
            pictureFile.delete();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pictureFile);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return pictureFile;
    }

    /**
     * Writes the whole list as one Java-serialized object to .Profiles/fileName, replacing any old
     * file. It returns null on any failure, so callers can detect a save that did not happen.
     */
    public static File saveTransferList(ArrayList<FileData> filesList, String fileName) {
        File file = null;
        try {
            file = new File(getDirectory(STORAGE_PATHS.DIR_PROFILES), fileName);
            if (file.exists()) {
                file.delete();
            }
            try (FileOutputStream fout = new FileOutputStream(file)) {
                ObjectOutputStream oos = new ObjectOutputStream(fout);
                oos.writeObject(filesList);
                oos.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * Reads back what saveTransferList wrote. It returns null if the file cannot be opened, is not
     * a serialized object, or names a class that isTransferListClass rejects.
     */
    public static ArrayList<FileData> readTransferList(File fileName) {
        ArrayList<FileData> historyList = null;
        try (FileInputStream streamIn = new FileInputStream(fileName)) {
            ObjectInputStream objectinputstream = new ObjectInputStream(streamIn) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // resolveClass runs for every class descriptor in the stream, so each class
                    // must pass the allow-list before it is loaded.
                    if (!isTransferListClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in transfer list");
                    }
                    return super.resolveClass(desc);
                }
            };
            historyList = (ArrayList<FileData>) objectinputstream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return historyList;
    }

    /**
     * Allows a class name if it is a primitive array, ArrayList, a class directly in java.lang, or
     * anything under FileData's package. For example, "[I" returns true at once;
     * "[Ljava.lang.String;" has "[L" and the trailing ';' stripped to "java.lang.String" and
     * passes; "java.lang.reflect.Proxy" fails because a dot follows the java.lang. prefix.
     */
    private static boolean isTransferListClass(String name) {
        int dims = 0;
        while (dims < name.length() && name.charAt(dims) == '[') {
            dims++;
        }
        if (dims > 0) {
            // After the '[' characters, anything other than 'L' is a primitive element code, or
            // the name was only brackets.
            if (dims >= name.length() || name.charAt(dims) != 'L') {
                return true;
            }
            name = name.substring(dims + 1, name.length() - 1);
        }
        String modelsName = FileData.class.getName();
        // Keeps the trailing dot, so only names inside that package or its subpackages match, not
        // a sibling package with a longer name.
        String modelsPackage = modelsName.substring(0, modelsName.lastIndexOf('.') + 1);
        return (name.startsWith("java.lang.") && name.indexOf('.', "java.lang.".length()) < 0)
                || name.equals(ArrayList.class.getName())
                || name.startsWith(modelsPackage);
    }

    /**
     * Only a connected mobile (carrier) network counts. A device on Wi‑Fi alone returns false.
     */
    public static boolean isInternetConnected(Context ctx) {
        ConnectivityManager connectivityMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Look for a mobile network (carrier data connection) among all networks
            Network[] networks = connectivityMgr.getAllNetworks();
            for (Network network : networks) {
                NetworkInfo networkInfo = connectivityMgr.getNetworkInfo(network);
                if (networkInfo != null) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        mobile = networkInfo;
                        break;
                    }
                }
            }
        } else {
            // getNetworkInfo(int networkType) could return null, so mobile is checked before use.
            mobile = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }
        return mobile != null && mobile.isConnected();

    }

    /**
     * 3723004 ms gives "01:02:03:004"; hours wrap at 24, so 25
     * hours prints as "01:00:00:000".
     */
    public static String convertMillisToHMmSs(long millis) {

        long second = (millis / 1000) % 60;
        long minute = (millis / (1000 * 60)) % 60;
        long hour = (millis / (1000 * 60 * 60)) % 24;
        millis = millis % 1000;

        return String.format("%02d:%02d:%02d:%03d", hour, minute, second, millis);
    }

    /**
     * Starts "rm -r" as a separate process and returns without waiting for it. Deletion may still
     * be running when this returns, and start failures are ignored.
     */
    public static void deleteFolder(File file) {
        if (file.exists()) {
            String[] deleteCmd = {"rm", "-r", file.getPath()};
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Formats with the shared dd-MM-yyyy formatter. The result is also used as the day key in
     * transfer history.
     */
    public static synchronized String getStringFromDate(Date date) {
        return DATE_FORMAT.format(date);
    }

    /**
     * Returns null when the text does not match dd-MM-yyyy.
     */
    public static synchronized Date getDateFromString(String date) {
        Date date2 = null;
        try {
            date2 = DATE_FORMAT.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date2;
    }

    /**
     * Appends one record per call to the history stored under otherDeviceName, grouped by the day
     * string, on a background thread one save at a time so the caller is not blocked.
     */
    public static void saveTransferHistory(final Context ctx, final boolean isSender, final String otherDeviceName, final String
            otherDevicePicPath, final long transferredSize, final List<String> transferHistoryList) {
        // The task only uses the context passed to executeOnExecutor and the final parameters, and
        // it returns null because nothing runs on the main thread afterwards.
        @SuppressLint("StaticFieldLeak") AsyncTask<Context, Void, String> task = new AsyncTask<Context, Void, String>() {
            @Override
            protected String doInBackground(Context... params) {
                Context context = params[0];
                String myName = AppPreference.getInstance(context).getUserName();

                String senderName;
                String receiverName;
                // Roles are named from this device's point of view: when sending, this user is the
                // sender and the other device is the receiver.
                if (isSender) {
                    senderName = myName;
                    receiverName = otherDeviceName;
                } else {
                    senderName = otherDeviceName;
                    receiverName = myName;
                }

                // The read-modify-write of the record stored under otherDeviceName is why saves
                // are serialized. Two parallel saves would each append to the same old copy, and
                // one entry would be lost.
                TransferDataHistory transferDataHistory = Prefs.getSavedObject(context, otherDeviceName, TransferDataHistory.class);
                if (transferDataHistory == null) {
                    transferDataHistory = new TransferDataHistory();
                }

                // The day string from the current time is the map key, so every transfer on the
                // same day shares one list.
                String date = getStringFromDate(Calendar.getInstance().getTime());
                transferDataHistory.setDeviceName(otherDeviceName);
                transferDataHistory.setProfilePicPath(otherDevicePicPath);
                transferDataHistory.setLastTransferDate(date);

                Map<String, List<TransferFileData>> listMap = transferDataHistory.getListMap();
                List<TransferFileData> dataList = null;
                // A record with no map gets a fresh one. The day's list is only looked up when a
                // map already exists.
                if (listMap == null) {
                    listMap = new HashMap<>();
                } else {
                    dataList = listMap.get(date);
                }

                if (dataList == null) {
                    dataList = new ArrayList<>();
                }
                TransferFileData transferFileData = new TransferFileData();
                transferFileData.setFilePathList(transferHistoryList);
                transferFileData.setTransferFilesSize(transferredSize);
                transferFileData.setTransferDate(date);
                transferFileData.setSenderName(senderName);
                transferFileData.setReceiverName(receiverName);
                transferFileData.setOtherDeviceProfilePicPath(otherDevicePicPath);
                // File count is taken from the path list, so transferHistoryList must be non-null.
                // An empty list records a transfer with 0 files.
                transferFileData.setFileSize(transferHistoryList.size());
                dataList.add(transferFileData);
                listMap.put(date, dataList);

                transferDataHistory.setListMap(listMap);

                // Writing the whole record back under otherDeviceName replaces the previous copy.
                Prefs.saveObject(context, transferDataHistory, otherDeviceName);
                return null;
            }
        };
        // Runs on HISTORY_EXECUTOR instead of the default executor, so saves run one at a time in
        // submission order.
        task.executeOnExecutor(HISTORY_EXECUTOR, ctx);
    }
}
