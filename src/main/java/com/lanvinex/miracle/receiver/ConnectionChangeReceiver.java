/*
 * Turns connectivity broadcasts into a single connected or disconnected call on a NetworkListener.
 * On each broadcast it reads the Wi-Fi and mobile network states from ConnectivityManager. The
 * device counts as connected when either state is CONNECTED.
 */
package com.lanvinex.miracle.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanvinex.miracle.util.Logger;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    private static final String TAG = ConnectionChangeReceiver.class.getSimpleName();
    private NetworkListener listener;
    private Context context;


    public ConnectionChangeReceiver(Context context, NetworkListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.error(TAG, "网络状态改变");
        //获得ConnectivityManager对象
        ConnectivityManager ConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (ConnMgr == null) {
            return;
        }
        //获取ConnectivityManager对象对应的NetworkInfo对象
        //获取WIFI连接的信息
        NetworkInfo.State wifi = ConnMgr.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI).getState();
        boolean connected = NetworkInfo.State.CONNECTED == wifi;
        //获取移动数据连接的信息
        NetworkInfo networkInfo = ConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // When there is no mobile network entry the Wi-Fi state is reused, so the result then
        // depends on Wi-Fi alone.
        NetworkInfo.State mobile = networkInfo != null ? networkInfo.getState() : wifi;
        if (NetworkInfo.State.CONNECTED == mobile) {
            connected = true;
        }

        if (!connected) {
            listener.onDisconnected();
        } else {
            listener.onConnected();
        }
    }

    /**
     * Receives the outcome of each broadcast that reaches a ConnectivityManager, not only real
     * changes, so it can be called twice in a row with the same result.
     */
    public interface NetworkListener {
        void onDisconnected();
        void onConnected();
    }

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }
}
