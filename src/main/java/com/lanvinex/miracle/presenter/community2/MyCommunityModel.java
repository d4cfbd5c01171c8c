/*
 * Keeps the community list for the "my communities" pages. It fills the list one page at a time
 * from Organization.getMyOrganization, or all at once from a JSON copy in shared preferences. A
 * first-page load clears the list and, for community types 0 and 1, stores the whole response
 * under a key built from a string resource plus userId. loadFromCache reads that same key back.
 * The context must be set before loading, because it is used for the request, the cache keys and
 * the toasts. curPage and maxPage are overwritten by each response so a presenter can decide
 * whether more pages exist.
 */
package com.lanvinex.miracle.presenter.community2;

import android.content.Context;
import android.text.TextUtils;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.model.Community;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.presenter.base.BaseModel;
import com.lanvinex.miracle.util.SharedPrefsUtil;
import com.lanvinex.miracle.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 我的社团列表的数据与缓存
 */
public class MyCommunityModel implements ListContract.ListModel {
    public Context context;
    /**
     * Loads clear and refill this same list object, so an adapter that holds it sees updates. Only
     * setCommunities replaces the object.
     */
    public List<Community> communities;
    public int pageSize = AppConstants.PAGE_SIZE;   // 默认取AppConstants.PAGE_SIZE设定的值
    /**
     * This stays 0 until the first successful response and then holds the server's current page.
     * The next load-more asks for curPage + 1.
     */
    public int curPage;
    public int maxPage;
    /**
     * -1 leaves nType out of the request. Types 0 and 1 also choose a cache key. Any other value
     * is sent, but nothing is cached for it.
     */
    public int communityType = -1;          // 类型标识
    /**
     * A value other than -1 replaces the nUserID in the request. It is also appended to the cache
     * key, so a key made while this is unset ends in -1.
     */
    public int userId = -1;

    public MyCommunityModel() {
        communities = new ArrayList<>();
    }

    @Override
    public void loadData(final BaseModel.ModelCallback callback, final boolean isLoadMore) {
        TreeMap<String, Serializable> valueMap = new TreeMap<>();
        // The current user's id goes in first, as a string. The TreeMap put below with the same
        // key replaces it when userId is set.
        valueMap.put("nUserID", String.valueOf(NetClient.getUserId()));
        // A refresh always requests page 1; a load-more requests the page after the last one
        // loaded, for example page 4 when curPage is 3.
        valueMap.put("nPage", isLoadMore ? curPage + 1 : 1);
        valueMap.put("nPageSize", pageSize);
        if (communityType != -1)  // 类型为-1时不传nType
            valueMap.put("nType", communityType);
        if (userId != -1) {
            valueMap.put("nUserID", userId);
        }
        NetClient.postAsync(context, "Organization.getMyOrganization", valueMap, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // A null result leaves the list and the page counters untouched and skips
                // onSuccess. onFinish still calls onComplete.
                if (result == null)
                    return;
                List<Community> data = result.getArrOrgList();
                // 加载首页时清空原有数据 & 缓存起来
                if (!isLoadMore) {
                    // The old items are cleared only when the first-page response arrives, so they
                    // stay visible during the refresh.
                    communities.clear();
                    // 我加入的缓存
                    if (communityType == 0) {
                        // Only first-page responses are written to the cache, so a cache read
                        // restores at most one page.
                        SharedPrefsUtil.putResult(context.getApplicationContext(),
                                context.getString(R.string.community_myadded_list_cache) + userId, result);
                    }
                    // 我关注的缓存
                    else if (communityType == 1) {
                        SharedPrefsUtil.putResult(context.getApplicationContext(),
                                context.getString(R.string.community_myattrentioned_list_cache) + userId, result);
                    }
                }
                if (data != null)
                    communities.addAll(data);
                // The page counters are taken from every non-null response, including empty pages
                // and load-more pages.
                curPage = result.getnCurPage();
                maxPage = result.getnMaxPage();
                // The empty-list toast appears only for a first-page load that returned a
                // non-null, empty list.
                if (!isLoadMore && data != null && data.size() < 1)
                    ToastUtil.showToast(context, R.string.empty_data_club_list);
                if (callback != null)
                    callback.onSuccess(result);
            }

            @Override
            public void onFailure(String msg) {
                if (context != null)
                    ToastUtil.showToast(context, msg);
                if (callback != null)
                    callback.onFailure(msg);
            }

            @Override
            public void onError(int errorNo, String strMsg) {
                if (callback != null)
                    callback.onError(errorNo, strMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (callback != null)
                    callback.onComplete();
            }
        });
    }

    @Override
    public void cancelLoad() {
        communities.clear();
    }

    /**
     * 加载缓存数据
     */
    public void loadFromCache() {
        // Without a context, no cache key can be built, so the call does nothing.
        if (context == null)
            return;
        String jsonStr = "";
        // 我加入的缓存
        if (communityType == 0) {
            jsonStr = SharedPrefsUtil.getString(context.getApplicationContext(),
                    context.getString(R.string.community_myadded_list_cache) + userId);
        }
        // 我关注的缓存
        else if (communityType == 1) {
            jsonStr = SharedPrefsUtil.getString(context.getApplicationContext(),
                    context.getString(R.string.community_myattrentioned_list_cache) + userId);
        }
        // Types other than 0 and 1 have no cache, and a missing entry returns here too; in both
        // cases the current list is left as it was.
        if (jsonStr == null || TextUtils.isEmpty(jsonStr))
            return;

        // 清空原有数据
        cancelLoad();

        // The list has already been cleared by this point, so cached text that fails to parse
        // leaves the list empty rather than unchanged.
        Result<Object> result = ResultParser.parseResult(jsonStr);
        if (result != null) {
            List<Community> data = result.getArrOrgList();
            if (data != null)
                communities.addAll(data);
        }
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<Community> getCommunities() {
        return communities;
    }

    public void setCommunities(List<Community> communities) {
        this.communities = communities;
    }

    public int getCommunityType() {
        return communityType;
    }

    public void setCommunityType(int communityType) {
        this.communityType = communityType;
    }


    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
