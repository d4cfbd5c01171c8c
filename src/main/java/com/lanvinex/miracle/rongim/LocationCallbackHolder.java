/*
 * Keeps one process-wide slot for a RongIM location callback, so one component can store it and
 * another can fetch it later.
 */
package com.lanvinex.miracle.rongim;

import io.rong.imkit.RongIM;

public class LocationCallbackHolder {
    private static LocationCallbackHolder instance;
    private RongIM.LocationProvider.LocationCallback locationCallback;

    /**
     * Creates the single instance lazily on the first call and returns that same instance
     * afterwards.
     */
    public static LocationCallbackHolder getInstance() {
        if(instance == null) {
            instance = new LocationCallbackHolder();
        }
        return instance;
    }

    public RongIM.LocationProvider.LocationCallback getLocationCallback() {
        return locationCallback;
    }

    public void setLocationCallback(RongIM.LocationProvider.LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
    }
}
