/*
 * Turns a location fix into address details through Baidu's GeoCoder, one request at a time,
 * through a singleton created on first use. reverseGeocode replaces any earlier GeoCoder and
 * callback. The result arrives in onGetReverseGeoCodeResult, which passes it on and then releases
 * both.
 */
package com.lanvinex.miracle.util.location;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public class ReverseGeocoder implements OnGetGeoCoderResultListener {
    GeoCoder           geoCoder = null;
    private static ReverseGeocoder instance;
    private GeocodeCallback        callback;

    public static ReverseGeocoder getInstance () {
        if (instance == null) {
            instance = new ReverseGeocoder();
        }
        return instance;
    }

    private ReverseGeocoder () {
    }

    public void reverseGeocode (BDLocation  bdLocation, GeocodeCallback callback) {
        // Null input returns without ever calling back, so the caller's chain simply stops.
        if (bdLocation == null || callback == null) {            
            return;
        }
        this.callback = callback;
        // A new request destroys any pending GeoCoder, so the earlier request's result never
        // arrives.
        if (geoCoder != null) {
            geoCoder.destroy();
            geoCoder = null;
        }
        // The query point is shifted 0.0003 degrees of latitude south; one degree is about 111 km,
        // so that is about 33 m.
        LatLng location = new LatLng(bdLocation.getLatitude() - 0.0003, bdLocation.getLongitude());
        try {
            geoCoder = GeoCoder.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        geoCoder.setOnGetGeoCodeResultListener(this);
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(location));
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Failures and results without address detail both become null, so callbacks see either
        // null or a result whose getAddressDetail is set.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            result = null;
        }
        if (result != null && result.getAddressDetail() == null) {
            result = null;
        }
        if (callback != null) {
            callback.onGeocoded(result);
        }
        // release runs after the callback, so a callback must not start another request here, or
        // release would destroy it.
        release();
    }

    public void release() {
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        geoCoder = null;
        callback = null;
    }
}
