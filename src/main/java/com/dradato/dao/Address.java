/*
 * Pairs an address text with a Maps LatLng coordinate, read through getters only.
 */
package com.dradato.dao;

import com.google.android.gms.maps.model.LatLng;

public class Address {
    private String address;
    private LatLng latLng;

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
