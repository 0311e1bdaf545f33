/*
 * Holds the application context for MMS settings; init only stores it.
 */
package pk.renredor.texter.conversation;

import android.content.Context;

/**
 * The MMS settings of the app. Nothing reads a setting yet; the carrier's MMSC, proxy and port are
 * kept in the APN preferences.
 */
public class MmsConfig {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
