/*
 * Stand-in for Google Places' com.google.android.gms.location.places.Place (play-services-location,
 * not served): a picked place. See PlacePicker.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * The real interface has more getters than this stub, such as getId.
 */
public interface Place {

    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
