/*
 * Loads the user's history coupons page by page from "Shop.getMyCouponList" and gathers them into
 * one list that the view displays. attach must run before loadList because it stores the context
 * and creates the list that applyResult fills. loadList asks for page 1 or for the page after
 * currentPage. applyResult takes the page number from the reply, so currentPage changes only when
 * a reply is applied. Callbacks that arrive after detach are ignored.
 */
package com.lanvinex.miracle.presenter.coupon;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.CouponList;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.util.SharedPrefsUtil;
import com.lanvinex.miracle.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class HistoryCouponPresenter implements HistoryCouponContract.HistoryCouponContractPresenter {
    private HistoryCouponContract.HistoryCouponContractView view;
    private Context context;
    private boolean detached = false;
    /**
     * Page number of the last applied reply, starting at 1.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    /**
     * Created in attach; the same list object is passed to setAdapterData after every applied
     * reply.
     */
    private List<Parcelable> couponItems;

    public HistoryCouponPresenter(HistoryCouponContract.HistoryCouponContractView view) {
        this.view = view;
        if (view != null) {
            view.setPresenter(this);
        }
    }

    @Override
    public void attach(Context context) {
        this.context = context;
        if (view != null) {
            view.setTitle(context.getString(R.string.history_coupon));
        }
        couponItems = new ArrayList<>();

    }

    private void loadCache() {
        String historyCouponCache = SharedPrefsUtil.getStringById(context, R.string.individual_coupon_cache);
        if (!TextUtils.isEmpty(historyCouponCache)) {
            Result<Object> couponListResult = ResultParser.parseResult(historyCouponCache);
            if (couponListResult != null && couponListResult.getArrCouponList() != null) {
                applyResult(couponListResult);
            }
        }

    }

    /**
     * Appends this reply's coupons to the held items; page 1 replaces them. Example: nCurPage 2
     * of nMaxPage 3 keeps loading enabled; 3 of 3 disables it. An empty first page clears the list
     * and still calls setAdapterData.
     */
    private void applyResult(Result<Object> couponListResult) {
        List<CouponList> couponLists = couponListResult.getArrCouponList();
        // The server's page number, not the one requested, becomes currentPage.
        currentPage = couponListResult.getnCurPage();
        if (currentPage <= 1) {
            couponItems.clear();
        }
        if (view != null) {
            view.onLoadDataEnable(currentPage < couponListResult.getnMaxPage());
        }
        if (couponLists.size() > 0) {
            couponItems.addAll(couponLists);
        }
        if (view != null) {
            view.setAdapterData(couponItems);
        }
    }


    @Override
    public void loadList(final boolean isRepeat) {
        if (view == null) return;
        TreeMap<String, Serializable> params = new TreeMap<>();
        // Example: after a reply for page 2 is applied, loadList(true) asks for page 3 and
        // loadList(false) asks for page 1 again.
        int page = isRepeat ? currentPage + 1 : 1;
        params.put("nPage", page);
        params.put("nPageSize", pageSize);
        params.put("nUserID", NetClient.getUserId());
        params.put("nType", 1);
        NetClient.postAsync(context, "Shop.getMyCouponList", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (detached) return;
                // A reply without a coupon array changes neither currentPage nor the list;
                // onFinish still ends the refresh.
                if (result == null || result.getArrCouponList() == null) return;
                applyResult(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (detached) return;
                ToastUtil.showToast(context, errorMsg);
            }

            @Override
            public void onFailure(String errorMsg) {
                if (detached) return;
                ToastUtil.showToast(context, errorMsg);

            }

            @Override
            public void onFinish() {
                // After detach the view keeps its loading and refresh state, because both calls
                // below are skipped.
                if (detached) return;
                if (view != null) {
                    view.showLoadingDialog(false);
                    view.setRefreshComplete();
                }
                super.onFinish();
            }
        });
    }


    @Override
    public void detach() {
        this.detached = true;
    }
}
