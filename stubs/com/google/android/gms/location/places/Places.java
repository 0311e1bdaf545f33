/*
 * Stand-in for Google Places' com.google.android.gms.location.places.Places (play-services-location,
 * not served): the two Places APIs an app adds to its GoogleApiClient (served, play-services-base
 * 8.4.0). Google Play services is not on this device, so GoogleApiClient.connect already ends in
 * onConnectionFailed (SERVICE_MISSING); should a connect reach the Places client, it fails too
 * (API_UNAVAILABLE).
 */
package com.google.android.gms.location.places;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public class Places {

    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = unavailableApi("Places.GEO_DATA_API");
    public static final Api<Api.ApiOptions.NoOptions> PLACE_DETECTION_API = unavailableApi("Places.PLACE_DETECTION_API");

    /*
     * Api.zza builds the API's client for a GoogleApiClient, Api.zzb is that client and
     * Api.zzc its key (the served 8.4.0 classes name them so).
     */
    private static Api<Api.ApiOptions.NoOptions> unavailableApi(String name) {
        return new Api<Api.ApiOptions.NoOptions>(name,
                new Api.zza<UnavailableClient, Api.ApiOptions.NoOptions>() {
                    @Override
                    public UnavailableClient zza(Context context, Looper looper, zzf settings,
                                                 Api.ApiOptions.NoOptions options,
                                                 GoogleApiClient.ConnectionCallbacks callbacks,
                                                 GoogleApiClient.OnConnectionFailedListener listener) {
                        return new UnavailableClient(looper);
                    }
                }, new Api.zzc<UnavailableClient>());
    }

    /** The client of a service that is not there: every connect fails, on the client's looper. */
    private static class UnavailableClient implements Api.zzb {
        private final Handler handler;

        UnavailableClient(Looper looper) {
            handler = new Handler(looper);
        }

        /** Connect: reports the outcome to the GoogleApiClient. */
        @Override
        public void zza(final GoogleApiClient.zza connectionCallback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The real client binds to Google Play services. This stub never connects: it
                    // fails each connect with API_UNAVAILABLE, posted to its looper, so the answer
                    // comes only after zza has returned.
                    connectionCallback.zza(new ConnectionResult(ConnectionResult.API_UNAVAILABLE));
                }
            });
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean isConnected() {
            return false;
        }

        @Override
        public void zza(zzp accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean zzmE() {
            return false;
        }

        @Override
        public boolean zznb() {
            return false;
        }

        @Override
        public Intent zznc() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder zzoT() {
            return null;
        }
    }
}
