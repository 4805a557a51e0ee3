package app.server.v2;

import android.content.Context;

/**
 * Stand-in for the billing SDK (outside code that can't be had): nothing is purchased. Only a
 * test's own call to setPurchased, from this package, changes the answer.
 */
public class Slave {

    private static boolean purchased = false;

    public static boolean hasPurchased(Context context) {
        return purchased;
    }

    static void setPurchased(boolean value) {
        purchased = value;
    }
}
