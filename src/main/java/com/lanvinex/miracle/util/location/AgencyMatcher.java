/*
 * Matches nearby map points of interest against agencies stored in the local database for one
 * area, and hands the matches back through AgencyCallback. execute checks its input and starts a
 * QueryTask. The task's background step looks up the area id and that area's agencies.
 * filterAgencies then keeps the agencies whose names occur in a POI name, tags each with the
 * distance from the user's fix to that POI, and sorts them. The result is delivered on the UI
 * thread, and a matcher runs at most one task at a time, which cancel stops before delivery.
 */
package com.lanvinex.miracle.util.location;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.lanvinex.miracle.model.db.Agency;
import com.lanvinex.miracle.sql.DaoMasterManager;
import com.lanvinex.miracle.util.GeoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AgencyMatcher {
    private List<PoiInfo> pois;
    private String             keyword;
    private BDLocation location;
    /**
     * Opened on the first query and kept, so later queries on this matcher skip the open call.
     */
    private SQLiteDatabase database;
    private AgencyCallback           callback;
    /**
     * The task in flight, or null after cancel; each execute replaces it.
     */
    private QueryTask                task;

    public AgencyMatcher (List<PoiInfo> pois, String city, BDLocation location, AgencyCallback callback) {
        this.pois = pois;
        this.keyword = city;
        this.location = location;
        this.callback = callback;
    }

    //获取到poi信息之后，从数据库中查找对应的机构信息
    public void execute() {
        // Cancelling first drops any earlier query on this matcher, so only the newest one can
        // reach the callback.
        cancel();
        // An empty area name or no POIs gives the callback null at once, on the calling thread,
        // without starting a task.
        if (TextUtils.isEmpty(keyword) || pois == null || pois.size() <= 0) {
            if (callback != null) {
                callback.onAgencies(null);
            }
            return;
        }
        task = new QueryTask();
        task.execute();
    }

    private class QueryTask extends AsyncTask<Integer, Integer, List<Agency>> {
        @Override
        protected List<Agency> doInBackground(Integer... params) {
            return queryAgencies(params);
        }

        @Override
        protected void onPostExecute(List<Agency> agencies) {
            deliverResult(agencies);
        }
        //查找所在地区的机构列表
        protected List<Agency> queryAgencies (Integer... ids) {
            if (database == null) {
                database = DaoMasterManager.getInstance().openDatabase("54qj_new.db");
            }
            int        cityId = DaoMasterManager.getInstance()
                                               .getDaoSession()
                                               .getAreaDao()
                                               .getCityId(keyword);
            // An id of 0 is treated as no match, so the callback receives null.
            if (cityId == 0) {
                return null;
            }
            List<Agency> agencies = DaoMasterManager.getInstance()
                                                    .getDaoSession()
                                                    .getAgencyDao()
                                                    .listByCityid(cityId);
            agencies = filterAgencies(agencies);
            return agencies;
        }
        //回调当前结果
        protected void deliverResult (List<Agency> agencies) {
            super.onPostExecute(agencies);
            if (callback != null) {
                callback.onAgencies(agencies);
            }
        }
    }

    //根据poi结果过滤机构信息，最终会有与搜索结果形同的机构，加上对应的距离信息
    private List<Agency> filterAgencies(List<Agency> agencies) {
        if (agencies == null || agencies.size() <= 0) {
            return null;
        }
        double distance;
        String poiname;
        Agency agency;
        List<Agency> result = new ArrayList<Agency>();
        // POIs are walked in search order, so when several POIs match one agency the first one's
        // distance is kept. For example, POIs named "X University North Gate" at 800 m and "X
        // University" at 300 m both contain "X University", and 800 is the distance kept.
        for (PoiInfo info : pois) {
            poiname = info.name;
            BDLocation dest = new BDLocation();
            dest.setLongitude(info.location.longitude);
            dest.setLatitude(info.location.latitude);
            // The distance from the user's fix to this POI, as computed by GeoUtil; it is computed
            // even when no agency matches.
            distance = GeoUtil.getDistance(location, dest);
            agency = findAgency(poiname, agencies);
            if (agency != null && !containsAgency(result, agency)) {
                agency.setnDistance(distance);
                result.add(agency);
            }
        }
        // The list is ordered by Agency's own natural ordering.
        Collections.sort(result);
        return result;
    }

    //通过机构名称名称找到对应的机构信息
    private Agency findAgency(String poiName, List<Agency> agencies) {
        if (TextUtils.isEmpty(poiName)) {
            return null;
        }
        //模糊匹配
        for (int i = 0; i < agencies.size(); i++) {
            // A match means the agency name is contained in the POI name. The first such agency in
            // list order wins, so a shorter name earlier in the list can shadow a longer one.
            if (poiName.indexOf(agencies.get(i).getName()) > -1) {
                return agencies.get(i);
            }
        }
        return null;
    }

    //判断是否包含对应的机构信息
    private boolean containsAgency (List<Agency> agencies, Agency target) {
        if (agencies == null || agencies.size() <= 0 || target == null) {
            return false;
        }
        boolean contains = false;
        for (Agency agency : agencies) {
            // Identity is by tempId, not by object or name.
            if (target.getTempId() == agency.getTempId()) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    public void cancel () {
        // cancel(true) may interrupt the background query, and a cancelled AsyncTask skips
        // onPostExecute, so the callback is not called.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
        task = null;
    }
}
