/*
 * Stand-in for Google Cloud Messaging's com.google.android.gms.gcm.GoogleCloudMessaging (push
 * service, not served). There is no push service here: register fails as it does on a device that
 * cannot reach the service (IOException "SERVICE_NOT_AVAILABLE") and gives no registration id.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

    public static GoogleCloudMessaging getInstance(Context context) {
        // This stub makes a new instance on each call, whereas the real getInstance returns one
        // shared instance.
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
