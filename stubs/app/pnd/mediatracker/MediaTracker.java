package app.pnd.mediatracker;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the maker's media-tracking service (outside code that can't be had): it stops
 * itself as soon as it is started.
 */
public class MediaTracker extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
