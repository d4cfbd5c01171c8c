/*
 * Fetches and caches the community index. One request returns both a recommended list and a
 * ranking list, which replace communityList and rankingList. A successful refresh also stores the
 * raw JSON so that loadCache can refill both lists later. The ranking list gets an extra trailing
 * "more" item built locally. Both lists are public and shared with the presenter, which redraws
 * from them after callbacks.
 */
package com.lanvinex.miracle.presenter.community;

import android.content.Context;
import android.text.TextUtils;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Community;
import com.lanvinex.miracle.model.CommunityRanking;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.SharedPrefsUtil;
import com.lanvinex.miracle.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CommunityIndexModelImpl implements CommunityIndexContract.CommunityIndexModel {
    public int maxPage;
    public int currentPage;
    public Context context;
    public List<CommunityRanking> rankingList = new ArrayList<>();
    public List<Community> communityList = new ArrayList<>();//推荐的俱乐部列表


    @Override
    public void loadCommunityIndex(final ModelCallback callback, final boolean isLoadMore) {
        TreeMap<String, Serializable> paramMap = new TreeMap<>();
        // Only the user id is sent, so isLoadMore changes how the response is merged, not what is
        // requested.
        paramMap.put("nUserID", String.valueOf(NetClient.getUserId()));
        NetClient.postAsync(context, "Organization.OrgIndex", paramMap, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (result == null) {
                    return;
                }

                List<Community> communities = result.getArrRecommendedList();
                List<CommunityRanking> rankings = result.getArrRankingList();
                // A refresh clears both lists and overwrites the cached JSON before refilling
                // them.
                if (!isLoadMore) {
                    communityList.clear();
                    rankingList.clear();
                    SharedPrefsUtil.putStringById(context.getApplicationContext(), R.string.community_main_index_cache,
                            ResultParser.toJson(result));

                    if (rankings != null && rankings.size() > 0) {
                        rankingList.addAll(rankings);
                    }

                    // trailing "more" entry of the ranking list
                    CommunityRanking ranking = new CommunityRanking();
                    ranking.setStrOrganizationName(context.getString(R.string.more));
                    // The photo is the same fixed string that loadCache uses, so the cached and
                    // live versions of this entry match.
                    ranking.setStrOrganizationPhoto("res:///2131231166");
                    // This entry is added on every refresh, even when the server sent no rankings;
                    // with zero rankings the list holds only this entry.
                    rankingList.add(ranking);

                }
                // On load-more the recommended list is appended to and the rankings are left as
                // they are.
                if (communities != null) {
                    communityList.addAll(communities);
                }

                if (!isLoadMore) {
                    // A null recommended list shows no toast; only a present but empty one does.
                    if (communities != null && communities.size() < 1) {
                        ToastUtil.showToast(context, R.string.empty_data_club_list);
                    }
                    // The response's total count is stored under APP_UPDATE_ACTIVITY_COUNT on
                    // every successful refresh.
                    MiraclePrefs.putInt(context, R.string.APP_UPDATE_ACTIVITY_COUNT, result.getnTotal());
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(String msg) {

                // Failures are shown as a toast when context is set and are also forwarded; errors
                // are only forwarded.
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
                // onComplete is tied to onFinish, not to onSuccess, so the null-result return
                // above skips onSuccess but not onComplete if onFinish still runs.
                super.onFinish();
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    @Override
    public void clear() {
        rankingList.clear();
        communityList.clear();
    }

    /**
     * Refills both lists from the JSON saved by the last refresh. Without a context or a non-empty
     * cache, it returns with the lists unchanged.
     */
    public void loadCache() {
        if (context == null) {
            return;
        }
        String cunnityListCache = SharedPrefsUtil.getStringById(context.getApplicationContext(), R.string
                .community_main_index_cache);
        if (cunnityListCache != null && !TextUtils.isEmpty(cunnityListCache)) {

            clear();
            Result<Object> result = ResultParser.parseResult(cunnityListCache);
            if (result != null) {
                List<Community> comList = result.getArrRecommendedList();
                List<CommunityRanking> rankings = result.getArrRankingList();
                // Unlike a live refresh, the "more" entry is added only when cached rankings
                // exist, so a cache with zero rankings yields an empty ranking list.
                if (rankings != null && rankings.size() > 0) {
                    rankingList.addAll(rankings);

                    CommunityRanking ranking = new CommunityRanking();
                    ranking.setStrOrganizationName(context.getString(R.string.more));
                    ranking.setStrOrganizationPhoto("res:///2131231166");
                    rankingList.add(ranking);
                }
                if (comList != null) {
                    communityList.addAll(comList);
                }

            }
        }
    }


    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<CommunityRanking> getRankingList() {
        return rankingList;
    }

    public void setRankingList(List<CommunityRanking> rankingList) {
        this.rankingList = rankingList;
    }

    public List<Community> getCommunityList() {
        return communityList;
    }

    public void setCommunityList(List<Community> communityList) {
        this.communityList = communityList;
    }
}
