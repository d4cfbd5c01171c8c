package com.lanvinex.miracle.util.location;

import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public interface GeocodeCallback {
    /**
     * Gets null for a failed search or a missing address detail, so a non-null result always has
     * getAddressDetail().
     */
    void onGeocoded(ReverseGeoCodeResult result);
}
