/*
 * Stand-in for Google Places' com.google.android.gms.location.places.ui.PlacePicker
 * (play-services-location, not served). IntentBuilder.build gives the intent that asks Google Play
 * services' place picker for a place; the picker answers with the place in the result intent's
 * extras (EXTRA_NAME, EXTRA_ADDRESS, EXTRA_LATITUDE, EXTRA_LONGITUDE), which getPlace reads.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_NAME = "com.google.android.gms.location.places.NAME";
    public static final String EXTRA_ADDRESS = "com.google.android.gms.location.places.ADDRESS";
    public static final String EXTRA_LATITUDE = "com.google.android.gms.location.places.LATITUDE";
    public static final String EXTRA_LONGITUDE = "com.google.android.gms.location.places.LONGITUDE";

    public static class IntentBuilder {

        public IntentBuilder() {
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // This stub never throws and ignores the activity. The real build first checks Google
            // Play services and throws GooglePlayServicesNotAvailableException when they are
            // missing, or GooglePlayServicesRepairableException when they must be installed or
            // updated.
            return new Intent(ACTION_PICK_PLACE).setPackage("com.google.android.gms");
        }
    }

    /** The place in a picker's result intent, or null when it holds none. */
    public static Place getPlace(Intent intent, Context context) {
        if (intent == null || !intent.hasExtra(EXTRA_LATITUDE) || !intent.hasExtra(EXTRA_LONGITUDE)) {
            return null;
        }
        final CharSequence name = intent.getCharSequenceExtra(EXTRA_NAME);
        final CharSequence address = intent.getCharSequenceExtra(EXTRA_ADDRESS);
        final LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0),
                intent.getDoubleExtra(EXTRA_LONGITUDE, 0));
        return new Place() {
            @Override
            public CharSequence getName() {
                return name;
            }

            @Override
            public CharSequence getAddress() {
                return address;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }
}
