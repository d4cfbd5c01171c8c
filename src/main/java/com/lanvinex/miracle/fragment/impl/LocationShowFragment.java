/*
 * Lets the user pick a nearby place and hands it back to the hosting activity as a result. A
 * refresh calls getLocation, whose callback stores the fix in the static mBdLocation and passes it
 * to getNearInfoFromBaidu for reverse geocoding. That method fills listPoiInfos behind a fixed
 * first row meaning "don't show location". Tapping a row puts the name and coordinates into the
 * shared intent as RESULT_OK, then leaves through onBackPressed, which stops location updates and
 * releases the geocoder.
 */
package com.lanvinex.miracle.fragment.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.ui.adapter.LocationAdapter2;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.location.GeocodeCallback;
import com.lanvinex.miracle.util.location.LocationCallback;
import com.lanvinex.miracle.util.location.LocationHelper;
import com.lanvinex.miracle.util.location.ReverseGeocoder;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class LocationShowFragment extends SubBasicFragment implements AdapterView.OnItemClickListener, RefreshLoadLayout.OnRefreshListener {
    /**
     * Result extra keys for the caller; picking the first row sends "" for the name and 0 for both
     * coordinates.
     */
    public static final String LOCATION_NAME_KEY = "location";
    public static final String LOCATION_LATITUDE_KEY = "latitude";
    public static final String LOCATION_LONGITUDE_KEY = "longitude";
    private TextView titleTv;
    private List<PoiInfo> listPoiInfos;
    private LocationAdapter2 mLocationShowAdapter;
    private RefreshLoadLayout refreshLayout;
    private ListView lvLocation;
    private Intent intent;
    private Bundle bundle;
    /**
     * Static, so the last fix is shared by every instance; getLocation's callback must set it
     * before getNearInfoFromBaidu reads it.
     */
    private static BDLocation mBdLocation;
    private static String msg = "";
    private Button btBack = null;
    private static String tag = "LocationShowFragment";

    public static LocationShowFragment getInstance(Bundle bundle) {
        LocationShowFragment locationShowFragment = new LocationShowFragment();
        locationShowFragment.setArguments(bundle);
        return locationShowFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view goes into the inherited contentView, which initViews then searches, so
        // inflation must come first.
        contentView = inflater.inflate(R.layout.fragment_location_show, container, false);
        setPageFunction(mContext.getResources().getString(R.string.publish_location));
        // Runs the chain initViews, setListener, init, so views are found before listeners and the
        // adapter are attached to them.
        initViews();
        return contentView;
    }

    private void initViews() {
        refreshLayout = (RefreshLoadLayout) contentView.findViewById(R.id.frag_location_show_top_prfv);
        lvLocation = (ListView) contentView.findViewById(R.id.frag_location_show_top_lv);
        btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        setListener();
    }

    private void setListener() {
        refreshLayout.setOnRefreshListener(this);
        // Only pull-to-refresh is offered, because one geocode result supplies the whole list.
        refreshLayout.setLoadDataEnable(false);
        lvLocation.setOnItemClickListener(this);
        btBack.setOnClickListener(new BackClickListener());
        init();
    }

    private void init() {
        // The adapter holds this same list, so later clear and addAll calls followed by
        // notifyDataSetChanged update the rows.
        listPoiInfos = new ArrayList<>();
        mLocationShowAdapter = new LocationAdapter2(getActivity(), listPoiInfos);
        lvLocation.setAdapter(mLocationShowAdapter);
        titleTv.setText(getActivity().getResources().getString(R.string.title_location));
        refreshLayout.headerRefreshing();
        // The intent and bundle are built once and reused for whichever row is tapped.
        intent = new Intent();
        bundle = new Bundle();
    }

    @Override
    public void onRefresh() {
        // Each refresh asks for a new fix, and the list is rebuilt once the geocode answer
        // arrives.
        getLocation();
    }
    private void getNearInfoFromBaidu () {
        // Double.toString switches to scientific notation below 0.001 in magnitude, for example
        // 1.0E-5, so such a latitude makes the code ask for a new fix instead of geocoding it.
        if (String.valueOf(mBdLocation.getLatitude()).contains("E")) {
            getLocation();
        } else {
            ReverseGeocoder.getInstance().reverseGeocode(mBdLocation, new GeocodeCallback() {
                @Override
                public void onGeocoded(ReverseGeoCodeResult reverseGeoCodeResult) {
                    // On a null result a toast is shown and the refresh header is completed.
                    if (reverseGeoCodeResult == null) {
                        errorLocation();
                        if (refreshLayout != null) refreshLayout.setRefreshComplete();
                        ReverseGeocoder.getInstance().release();
                        return;
                    }
                    // The callback may arrive after onDetach has nulled refreshLayout, so the list
                    // is not touched then.
                    if(mContext == null || refreshLayout == null) {
                        return;
                    }
                    try {
                        listPoiInfos.clear();
                        // The placeholder is always index 0, which onItemClick reads as "no
                        // location".
                        PoiInfo currentLocation = new PoiInfo();
                        currentLocation.name = getActivity().getResources().getString(R.string.no_show_location);
                        listPoiInfos.add(currentLocation);
                        // Without a place list, only the placeholder row is kept and the adapter
                        // is notified.
                        if(reverseGeoCodeResult.getPoiList()==null)
                        {
                            mLocationShowAdapter.notifyDataSetChanged();
                            errorLocationByGPS();
                            refreshLayout.setRefreshComplete();
                            return;
                        }
                        listPoiInfos.addAll(reverseGeoCodeResult.getPoiList());
                        mLocationShowAdapter.notifyDataSetChanged();
                        ReverseGeocoder.getInstance().release();
                        refreshLayout.setRefreshComplete();
                    } catch (ExceptionInInitializerError e) {
                        e.printStackTrace();
                        ReverseGeocoder.getInstance().release();
                    }
                }
            });
        }
    }

    private void getLocation() {
        LocationHelper.getInstance().startLocation(getActivity().getApplicationContext(), new LocationCallback() {
            @Override
            public void onLocation(BDLocation location) {
                // Without a fix only the failure toast is shown.
                if(location == null) {
                    errorLocation();
                    return;
                }
                if(mContext == null) return;
                mBdLocation = location;
                msg = String.valueOf(mBdLocation.getLatitude());
                getNearInfoFromBaidu();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i(tag, "" + position);
        // The row position indexes listPoiInfos directly, since the adapter shows that same list.
        PoiInfo poiInfo = listPoiInfos.get(position);
        //第一项为不显示位置
        bundle.putString(LOCATION_NAME_KEY, position == 0 ? "" : poiInfo.name);
        bundle.putDouble(LOCATION_LATITUDE_KEY, position == 0 ? 0 : poiInfo.location.latitude);
        bundle.putDouble(LOCATION_LONGITUDE_KEY, position == 0 ? 0 : poiInfo.location.longitude);
        intent.putExtras(bundle);
        //返回数据
        getActivity().setResult(Activity.RESULT_OK, intent);
        // Leaving through onBackPressed makes sure location updates and the geocoder are stopped
        // as well.
        onBackPressed();
    }
    @Override
    public void onBackPressed() {
        // Location updates and the geocoder are shut down before the fragment is popped.
        LocationHelper.getInstance().stopLocation();
        ReverseGeocoder.getInstance().release();
        super.onBackPressed();
    }
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the top-bar back button triggers going back.
            if(v.getId() == R.id.bt_top_bar_back) {
                onBackPressed();
            }
        }
    }
    @Override
    public void onDetach() {
        // Nulling this lets the geocode callback see that the fragment is gone.
        refreshLayout=null;
        super.onDetach();
    }

    private void errorLocation(){
        ToastUtil.show(getActivity(),getString(R.string.location_fail));
    }

    /**
     * Shown when the geocode result carries no place list.
     */
    private void errorLocationByGPS(){
        ToastUtil.show(getActivity(),getString(R.string.location_fail_By_GPS));
    }

}
