package app.server.v2;

import android.content.Context;

/**
 * Stand-in for the billing SDK (outside code that can't be had): nothing is purchased.
 */
public class Slave {

    public static boolean hasPurchased(Context context) {
        return false;
    }
}
