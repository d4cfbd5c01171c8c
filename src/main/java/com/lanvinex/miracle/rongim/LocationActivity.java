/*
 * Shows either one received place or a list of nearby places to pick for a chat location message.
 * When the intent's "location" extra is a LocationMessage, the list holds a single entry built
 * from its poi text and coordinates, and refreshing is turned off. Otherwise the activity is in
 * picking mode: it starts a header refresh at once, onRefresh asks LocationHelper for a fix and
 * ReverseGeocoder for the places around it, and the list is replaced with them. Tapping a place
 * sends a LocationMessage to the callback kept in LocationCallbackHolder, clears that callback,
 * and closes the screen.
 */
package com.lanvinex.miracle.rongim;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.ui.adapter.LocationAdapter2;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.location.GeocodeCallback;
import com.lanvinex.miracle.util.location.LocationCallback;
import com.lanvinex.miracle.util.location.LocationHelper;
import com.lanvinex.miracle.util.location.ReverseGeocoder;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import io.rong.imkit.RongIM;
import io.rong.message.LocationMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 聊天中的位置: with a "location" extra (a LocationMessage) it shows that place; without one it
 * lists the places around the current fix, and the one tapped goes back to the conversation
 * through the callback kept in LocationCallbackHolder.
 */
public class LocationActivity extends Activity implements AdapterView.OnItemClickListener, RefreshLoadLayout.OnRefreshListener {
    public static final String LOCATION_KEY = "location";

    private RefreshLoadLayout refreshLayout;
    private List<PoiInfo> places = new ArrayList<PoiInfo>();
    private LocationAdapter2 adapter;
    /**
     * Set only in the picking branch, so onDestroy releases location and geocoding only when this
     * screen started them.
     */
    private boolean picking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_location_show);
        refreshLayout = (RefreshLoadLayout) findViewById(R.id.frag_location_show_top_prfv);
        ListView listView = (ListView) findViewById(R.id.frag_location_show_top_lv);
        TextView titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        ((Button) findViewById(R.id.bt_top_bar_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        adapter = new LocationAdapter2(this, places);
        listView.setAdapter(adapter);
        // Loading more is turned off; the list is only ever refilled as a whole.
        refreshLayout.setLoadDataEnable(false);

        Object shown = getIntent().getSerializableExtra(LOCATION_KEY);
        if (shown instanceof LocationMessage) {
            // 查看位置消息
            LocationMessage message = (LocationMessage) shown;
            titleView.setText(R.string.title_location);
            refreshLayout.setEnabled(false);
            PoiInfo place = new PoiInfo();
            // Worked example: poi "Park" at 31.2, 121.5 gives "Park\n31.200000, 121.500000", and a
            // null poi gives only the coordinates. Locale.US keeps a dot as the decimal mark
            // whatever the device locale.
            place.name = (message.getPoi() == null ? "" : message.getPoi() + "\n")
                    + String.format(Locale.US, "%.6f, %.6f", message.getLat(), message.getLng());
            place.location = new LatLng(message.getLat(), message.getLng());
            places.add(place);
            adapter.notifyDataSetChanged();
        } else {
            // 选择位置发送
            picking = true;
            titleView.setText(R.string.publish_location);
            // The click listener is set only here, so onItemClick runs only in picking mode.
            listView.setOnItemClickListener(this);
            refreshLayout.setOnRefreshListener(this);
            // Shows the header refresh right away, so the list fills without the user having to
            // pull.
            refreshLayout.headerRefreshing();
        }
    }

    @Override
    public void onRefresh() {
        LocationHelper.getInstance().startLocation(getApplicationContext(), new LocationCallback() {
            @Override
            public void onLocation(BDLocation location) {
                // A null fix ends in the error toast, and no geocoding is tried.
                if (location == null) {
                    showError();
                    return;
                }
                ReverseGeocoder.getInstance().reverseGeocode(location, new GeocodeCallback() {
                    @Override
                    public void onGeocoded(ReverseGeoCodeResult result) {
                        // A null result or a missing POI list counts as a failure, and the places
                        // already shown stay as they were.
                        if (result == null || result.getPoiList() == null) {
                            showError();
                            return;
                        }
                        // Clearing and refilling keeps the same list object the adapter was given,
                        // so notifyDataSetChanged sees the new places. Assigning a new list to the
                        // field would leave the adapter on the old one.
                        places.clear();
                        places.addAll(result.getPoiList());
                        adapter.notifyDataSetChanged();
                        refreshLayout.setRefreshComplete();
                    }
                });
            }
        });
    }

    private void showError() {
        // The location and geocode callbacks can arrive after the activity has begun finishing; in
        // that case no toast is shown and the refresh is not ended.
        if (isFinishing()) {
            return;
        }
        ToastUtil.show(this, R.string.location_fail);
        refreshLayout.setRefreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PoiInfo place = places.get(position);
        RongIM.LocationProvider.LocationCallback callback = LocationCallbackHolder.getInstance().getLocationCallback();
        // Nothing is sent when no callback is waiting or the place has no coordinates. The
        // activity still finishes in either case.
        if (callback != null && place.location != null) {
            // No map picture service here, so the message carries no image.
            callback.onSuccess(LocationMessage.obtain(place.location.latitude, place.location.longitude, place.name, null));
            // The callback is cleared after one use, so a later pick cannot answer the same
            // request twice.
            LocationCallbackHolder.getInstance().setLocationCallback(null);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (picking) {
            LocationHelper.getInstance().stopLocation();
            ReverseGeocoder.getInstance().release();
        }
        super.onDestroy();
    }
}
