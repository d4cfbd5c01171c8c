package com.lanvinex.miracle.util.location;

import com.baidu.location.BDLocation;

public interface LocationCallback {
    /**
     * Called once per startLocation with the first fix; PoiSearchController treats null as
     * failure.
     */
    void onLocation(BDLocation location);
}
