/*
 * Drives the nearby-agency lookup as a chain of asynchronous steps, each started from the previous
 * step's callback. The steps are a one-shot location fix, reverse geocoding for city and province,
 * a Baidu nearby POI search, then AgencyMatcher against the local database. The fix, city and
 * province are kept in fields for the later steps. A loading dialog shows throughout. Success
 * hands the city and agencies to the AgencyListener and dismisses the dialog, while a null or
 * failed step shows an error toast and dismisses it. Cancelling the dialog stops whichever step is
 * running.
 */
package com.lanvinex.miracle.util.location;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.db.Agency;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;

import java.util.List;

/**
 * 使用百度Poi搜索的入口类
 * 依次进行了：1.定位，2.逆地址编码，3.poi搜索，4.数据库查找AgencyCode,5。在页面显示列表
 */
public class PoiSearchController implements OnGetPoiSearchResultListener, AgencyCallback {
    private BDLocation location;
    private Context            context;
    private AgencyListener     listener;
    private String             city, province;
    private LoadingDialog      dialog;
    /**
     * Set only while a search is pending; it is destroyed when its result arrives or on cancel.
     */
    private PoiSearch poiSearch = null;

    private LocationCallback locationCallback;
    private GeocodeCallback  geocodeCallback;

    private AgencyMatcher matcher;

    public PoiSearchController (Context context, AgencyListener listener) {
        init(context, listener);
    }

    private void init (Context context, AgencyListener listener) {
        this.context = context;
        this.listener = listener;
        createCallbacks();
        dialog = new LoadingDialog(context);
        //如果点击返回键取消，则停止全部操作
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LocationHelper.getInstance().stopLocation();
                ReverseGeocoder.getInstance().release();
                destroyPoiSearch();
                cancelMatcher();
            }
        });
    }

    private void createCallbacks () {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocation(BDLocation location) {
                if (location == null) {
                    showError();
                } else {
                    PoiSearchController.this.location = location;
                    reverseGeocode();
                }
            }
        };

        geocodeCallback = new GeocodeCallback() {
            @Override
            public void onGeocoded(ReverseGeoCodeResult result) {
                if (result == null) {
                    showError();
                } else {
                    // ReverseGeocoder passes on only results that have address detail, so
                    // getAddressDetail is not null here.
                    city = result.getAddressDetail().city;
                    province = result.getAddressDetail().province;
                    searchNearby();
                }
            }
        };
    }

    public void start() {
        requestLocation();
    }

    //请求当前的地址信息
    private void requestLocation() {
        LocationHelper.getInstance().startLocation(context, locationCallback);
        dialog.show();
    }

    //如果位置信息存在，则重新获得当前地址的信息，如：省，市，县等
    private void reverseGeocode() {
        if (location == null) {
            return;
        }
        ReverseGeocoder.getInstance().reverseGeocode(location, geocodeCallback);
    }

    //在当前位置附近搜索大学，需要先获得所在省份
    private void searchNearby() {
        // A stored fix and a province are both needed; an empty province ends the chain with an
        // error.
        if (location == null || TextUtils.isEmpty(province)) {
            showError();
            return;
        }
        LatLng latLng = new LatLng(this.location.getLatitude(), this.location.getLongitude());
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
        // Searches for the localized university keyword within 5000 m of the fix and asks for page
        // 1 with up to 20 results; only that page is matched.
        poiSearch.searchNearby(new PoiNearbySearchOption()
                .location(latLng)
                .keyword(context.getString(R.string.university_text))
                .pageNum(1)
                .pageCapacity(20)
                .radius(5000));

    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        destroyPoiSearch();
        // Any code other than NO_ERROR shows the error. With NO_ERROR, a null or empty POI list
        // makes AgencyMatcher call back null, which also shows the error.
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            matchAgencies(result.getAllPoi());
        } else {
            showError();
        }
    }

    private void destroyPoiSearch() {
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        poiSearch = null;
    }

    private void matchAgencies(List<PoiInfo> poiInfos) {
        // The province, not the city, is the area name the matcher looks up; the city is what
        // success reports.
        matcher = new AgencyMatcher(poiInfos, province, location, this);
        matcher.execute();
    }

    @Override
    public void onAgencies(List<Agency> agencies) {
        // The finished matcher is released before the result is reported.
        cancelMatcher();
        if (agencies != null && agencies.size() > 0) {
            // The listener is called before the dialog closes.
            listener.success(city, agencies);
            dialog.dismiss();
        } else {
            showError();
        }
    }

    private void cancelMatcher () {
        if (matcher != null) {
            matcher.cancel();
        }
        matcher = null;
    }

    /**
     * Only searchNearby is issued here, so detail and indoor results are never requested and these
     * stay empty.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
    }

    private void showError () {
        ToastUtil.show(context, R.string.error_search_nearby);
        dialog.dismiss();
    }
}
