/*
 * Holds the state behind the all-communities screen and fetches its data. Filter values and paging
 * feed the organization-list request, whose results either replace or extend communityList.
 * Dropdown options come from string resources and from the local area and org-type tables. Callers
 * must set context before loading. Network and executor callbacks write into the shared public
 * lists and fields, and the presenter reads them back after each callback.
 */
package com.lanvinex.miracle.presenter.community;

import android.content.Context;
import android.text.TextUtils;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.model.Community;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.db.Area;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.sql.DaoMasterManager;
import com.lanvinex.miracle.sql.model.AreaDao;
import com.lanvinex.miracle.sql.model.CategoryRecord;
import com.lanvinex.miracle.sql.model.OrgTypeDao;
import com.lanvinex.miracle.util.FileUtil;
import com.lanvinex.miracle.util.SharedPrefsUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.DropBoxBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class AllCommunityModelImpl implements AllCommunityContract.AllCommunityModel {
    /**
     * Every filter field uses -1 to mean "no filter": a field left at -1 is left out of the
     * request, so setting it back to -1 clears that filter.
     */
    private int cityId = -1;
    private int agencyId = -1;
    private int orgType = -1;
    private int star = -1;
    /**
     * Paging state is copied from each successful response; currentPage is the base for the next
     * load-more request.
     */
    public int maxPage;
    public int currentPage;
    public Context context;
    public int pageSize = AppConstants.PAGE_SIZE;

    /**
     * Dropdown option lists are filled by loadDropBoxData and loadAreas; the getters return these
     * same list objects, so holders of them see later additions.
     */
    List<DropBoxBean> areaItems = new ArrayList<>();
    List<DropBoxBean> schoolItems = new ArrayList<>();
    List<DropBoxBean> orgTypeItems = new ArrayList<>();
    List<DropBoxBean> sizeItems = new ArrayList<>();
    List<DropBoxBean> areaSubItems = new ArrayList<>();
    List<Area> areaList = new ArrayList<>();//区域列表
    public List<Community> communityList = new ArrayList<>();


    @Override
    public void loadCommunityList(final ModelCallback callback, final boolean isLoadMore) {
        // The TreeMap keeps parameter keys in sorted order; its values mix a String user id with
        // Integer filters and paging numbers.
        TreeMap<String, Serializable> paramMap = new TreeMap<>();
        paramMap.put("nUserID", String.valueOf(NetClient.getUserId()));
        if (cityId != -1) {
            paramMap.put("nCity", cityId);
        }
        if (agencyId != -1) {
            paramMap.put("nAgencyID", agencyId);
        }
        if (orgType != -1) {
            paramMap.put("nOrgType", orgType);
        }
        if (star != -1) {
            paramMap.put("nStar", star);
        }
        // A refresh asks for page 1; otherwise the request is for the page after the last one
        // received, so with currentPage 2, load-more asks for page 3.
        paramMap.put("nPage", isLoadMore ? 1 + currentPage : 1);
        paramMap.put("nPageSize", pageSize);
        NetClient.postAsync(context, "Organization.getOrganizationList", paramMap, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // A null result returns before the list, the paging fields or callback.onSuccess
                // are touched.
                if (result == null) {
                    return;
                }
                List<Community> communities = result.getArrOrganizationList();
                // Only a refresh replaces the list and overwrites the cached JSON, so the cache
                // holds the latest first page for loadCache to restore.
                if (!isLoadMore) {
                    communityList.clear();
                    SharedPrefsUtil.putStringById(context.getApplicationContext(), R.string.community_all_list_cache,
                            ResultParser.toJson(result));
                }
                if (communities != null) {
                    communityList.addAll(communities);
                }
                // Paging state is taken from the response, not from the page number that was
                // requested.
                currentPage = result.getnCurPage();
                maxPage = result.getnMaxPage();
                // The empty-list toast fires only for a refresh whose list is present but empty; a
                // null list shows nothing.
                if (!isLoadMore && communities != null && communities.size() < 1) {
                    ToastUtil.showToast(context, R.string.empty_data_club_list);
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(String msg) {
                if (context != null) {
                    ToastUtil.showToast(context, msg);

                }
                if (callback != null) {
                    callback.onFailure(msg);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (callback != null) {
                    callback.onError(errorCode, msg);
                }
            }

            @Override
            public void onFinish() {
                // onComplete is tied to onFinish, not to onSuccess. So the null-result early
                // return above skips onSuccess but still reaches onComplete if onFinish runs.
                super.onFinish();
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    @Override
    public void clear() {
        communityList.clear();
    }

    @Override
    public void loadDropBoxData(final AllCommunityPresenterImpl.SpinnerDataCallback callback) {
        // Both arrays are read on the calling thread, which needs context set beforehand.
        List<String> array = Arrays.asList(context.getResources().getStringArray(R.array.school_array));
        List<String> size_array = Arrays.asList(context.getResources().getStringArray(R.array.size_array));
        // Ids are 1-based positions in the resource array, so the third string gets id 3. Items
        // are appended, so any earlier entries stay in the lists.
        for (int i = 0; i < array.size(); i++) {
            DropBoxBean item = new DropBoxBean();
            item.setId(i + 1);
            item.setItemName(array.get(i));
            schoolItems.add(item);
        }

        for (int i = 0; i < size_array.size(); i++) {
            DropBoxBean item = new DropBoxBean();
            item.setId(i + 1);
            item.setItemName(size_array.get(i));
            sizeItems.add(item);
        }
        // The local lists are complete before any database work starts, so onLocalDataLoaded fires
        // synchronously on the calling thread.
        if (callback != null) {
            callback.onLocalDataLoaded();
        }

        // Area and organisation-type options are built from the database inside this task, and
        // onSpinnerDataLoaded fires from the task after both are built.
        FileUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AreaDao areaDao = DaoMasterManager.getInstance().getDaoSession().getAreaDao();

                if (areaDao != null) {
                    // Top-level areas are the children of id 0; areaList is replaced by the query
                    // result, while areaItems is appended to.
                    areaList = areaDao.listChildren(0);
                    if (areaList != null) {
                        for (int i = 0; i < areaList.size(); i++) {
                            DropBoxBean item = new DropBoxBean();
                            item.setId(areaList.get(i).getId());
                            item.setItemName(areaList.get(i).getName());
                            areaItems.add(item);
                        }
                    }
                }

                OrgTypeDao orgTypeDao = DaoMasterManager.getInstance().getDaoSession().getOrgTypeDao();

                if (orgTypeDao != null) {
                    // Organisation types are sorted by ascending weight, which sets their dropdown
                    // order.
                    List<CategoryRecord> orgTypes = orgTypeDao
                            .queryBuilder().orderAsc(OrgTypeDao.Properties.weight)
                            .list();

                    if (orgTypes != null) {
                        for (int i = 0; i < orgTypes.size(); i++) {
                            DropBoxBean item = new DropBoxBean();
                            // The record id goes through its string form, which must parse as an
                            // int; otherwise Integer.valueOf throws NumberFormatException.
                            item.setId(Integer.valueOf(orgTypes.get(i).getRecordId() + ""));
                            item.setItemName(orgTypes.get(i).getRecordName());
                            orgTypeItems.add(item);
                        }
                    }
                }
                // Fires even when a DAO is null; in that case the matching list stays unchanged.
                if (callback != null) {
                    callback.onSpinnerDataLoaded();
                }
            }
        });

    }

    @Override
    public void loadAreas(final int id, final AllCommunityPresenterImpl.AreaLoadCallback callback) {
        FileUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The previous sub-areas are dropped first, so the list holds only the children of
                // the latest requested id.
                if (areaSubItems != null) {
                    areaSubItems.clear();
                }
                AreaDao areaDao = DaoMasterManager.getInstance().getDaoSession().getAreaDao();
                List<Area> areas = areaDao.listChildren(id);
                List<DropBoxBean> dropBoxBeanList = new ArrayList<>();
                for (Area area : areas) {
                    DropBoxBean item = new DropBoxBean();
                    item.setId(area.getId());
                    item.setItemName(area.getName());
                    dropBoxBeanList.add(item);
                }
                if (areaSubItems != null) {
                    areaSubItems.addAll(dropBoxBeanList);
                }
                if (callback != null) {
                    callback.onAreaLoaded();
                }
            }
        });
    }

    /**
     * Restores the list from the JSON saved by the last successful refresh. It does nothing
     * without a context or a non-empty cache, and it leaves currentPage and maxPage unchanged.
     */
    public void loadCache() {
        if (context == null) {
            return;
        }
        String cunnityListCache = SharedPrefsUtil.getStringById(context.getApplicationContext(), R.string
                .community_all_list_cache);
        if (cunnityListCache != null && !TextUtils.isEmpty(cunnityListCache)) {

            // Clearing happens only once a cached string exists, so a missing cache leaves the
            // current list as it is.
            clear();
            Result<Object> result = ResultParser.parseResult(cunnityListCache);
            if (result != null) {
                List<Community> comList = result.getArrOrganizationList();
                if (comList != null) {
                    communityList.addAll(comList);
                }

            }
        }
    }

    public List<DropBoxBean> getAreaItems() {
        return areaItems;
    }

    public void setAreaItems(List<DropBoxBean> areaItems) {
        this.areaItems = areaItems;
    }

    public List<DropBoxBean> getSchoolItems() {
        return schoolItems;
    }

    public void setSchoolItems(List<DropBoxBean> schoolItems) {
        this.schoolItems = schoolItems;
    }

    public List<DropBoxBean> getOrgTypeItems() {
        return orgTypeItems;
    }

    public void setOrgTypeItems(List<DropBoxBean> orgTypeItems) {
        this.orgTypeItems = orgTypeItems;
    }

    public List<DropBoxBean> getSizeItems() {
        return sizeItems;
    }

    public void setSizeItems(List<DropBoxBean> sizeItems) {
        this.sizeItems = sizeItems;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getAgencyId() {
        return agencyId;
    }

    public void setAgencyId(int agencyId) {
        this.agencyId = agencyId;
    }

    public int getOrgType() {
        return orgType;
    }

    public void setOrgType(int orgType) {
        this.orgType = orgType;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public List<DropBoxBean> getAreaSubItems() {
        return areaSubItems;
    }

    public void setAreaSubItems(List<DropBoxBean> areaSubItems) {
        this.areaSubItems = areaSubItems;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<Community> getCommunityList() {
        return communityList;
    }

    public void setCommunityList(List<Community> communityList) {
        this.communityList = communityList;
    }
}
