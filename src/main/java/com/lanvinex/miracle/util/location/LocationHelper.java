/*
 * Wraps the Baidu location client for one-shot position requests, shared through a singleton
 * created on first use. startLocation builds a fresh client for GPS and bd09ll coordinates,
 * registers a listener and starts it. The first fix stops the client and goes to the caller's
 * LocationCallback. stopLocation tears the client down, and it can also be called to abandon a
 * pending request.
 */
package com.lanvinex.miracle.util.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {
    LocationClient client;
    private static LocationHelper instance;
    private BDLocationListener listener;

    public static LocationHelper getInstance () {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    private LocationHelper () {
    }

    /**
     * If the LocationClient constructor throws, the error is only logged, and no listener or
     * options are set.
     */
    private void initClient (Context context, final LocationCallback callback) {
        try {
            client = new LocationClient(context);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        listener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // One-shot: the client is stopped and dropped before the first fix is handed on,
                // so another fix needs another startLocation call, and one made from the callback
                // (the retry after an invalid fix) keeps its new client.
                stopLocation();
                client = null;
                if (callback != null) {
                    callback.onLocation(bdLocation);
                }
            }
        };
        client.registerLocationListener(listener);
        LocationClientOption option = new LocationClientOption();
        // GPS is enabled and fixes come back as bd09ll, the latitude/longitude form the Baidu
        // search classes here take.
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        client.setLocOption(option);
    }
    //开始请求位置
    public void startLocation(Context context, LocationCallback callback) {
        initClient(context, callback);
        try {
            if (client != null) {
                client.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //停止定位
    public void stopLocation () {
        // The listener is unregistered only on a started client. Client and listener are cleared
        // in every case, so the next start always builds a new client.
        if (client != null && client.isStarted()) {
            if (listener != null) {
                try {
                    client.unRegisterLocationListener(listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            client.stop();
        }
        client = null;
        listener = null;
    }
}
