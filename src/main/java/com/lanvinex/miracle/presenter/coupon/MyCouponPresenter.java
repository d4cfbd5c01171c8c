/*
 * Builds the my-coupons display list, first from a cached JSON reply and then from a fresh
 * "Shop.getMyCouponList" request. attach must come first: it stores the context, creates both
 * lists and applies any cache at once, so the view can show stored data before loadList returns. A
 * successful reply sets the URL, rebuilds the lists and overwrites the cache. applyCoupons lays
 * out a header, then the coupons, then tag rows that separate the leading valid coupons from the
 * rest.
 */
package com.lanvinex.miracle.presenter.coupon;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.CouponList;
import com.lanvinex.miracle.model.ItemTypeCouponHeader;
import com.lanvinex.miracle.model.ItemTypeCouponTag;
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

public class MyCouponPresenter implements MyCouponContract.MyCouponContractPresenter {

    /**
     * Used as ItemTypeCouponTag types: TYPE_TAG_TOP marks the end of the leading valid coupons and
     * TYPE_TAG_BOTTOM closes the list.
     */
    public static final int TYPE_TAG_TOP = 0;
    public static final int TYPE_TAG_BOTTOM = 1;
    public static final int TYPE_HEADER = 2;

    private MyCouponContract.MyCouponContractView view;
    private Context context;
    /**
     * Rows for the adapter: header, coupon entries and tag markers. applyCoupons clears and
     * rebuilds it each time.
     */
    private List<Parcelable> items;
    /**
     * The leading run of coupons whose status is not 0; passed to the view alongside items.
     */
    private List<Parcelable> validCoupons;

    private boolean detached = false;

    public MyCouponPresenter(MyCouponContract.MyCouponContractView view) {
        this.view = view;
        if (view != null) {
            view.setPresenter(this);
        }
    }

    @Override
    public void attach(Context context) {
        this.context = context;
        if (view != null) {
            view.setTitle(context.getString(R.string.info_my_coupon));
        }
        validCoupons = new ArrayList<>();
        items = new ArrayList<>();
        loadCache();

    }

    private void loadCache() {
        // Reads the preference key that onSuccess writes, which holds the last full reply as JSON.
        String historyCouponCache = SharedPrefsUtil.getStringById(context, R.string.individual_coupon_cache);
        if (!TextUtils.isEmpty(historyCouponCache)) {
            Result<Object> couponListResult = ResultParser.parseResult(historyCouponCache);
            if (couponListResult != null && couponListResult.getArrCouponList() != null) {
                applyCoupons(couponListResult.getArrCouponList());
            }
        }

    }

    private void applyCoupons(List<CouponList> couponLists) {
        validCoupons.clear();
        items.clear();
        List<CouponList> shownCoupons = new ArrayList<>();
        for (CouponList couponList : couponLists) {
            if (couponList.getArrCoupon() != null) shownCoupons.add(couponList);
        }
        // This local count shadows the field of the same name; this.validCoupons refers to the
        // list.
        int validCoupons = 0;
        // Valid coupons come first; stop counting at the first one with status 0
        for (CouponList couponList : shownCoupons) {
            // Entries without a coupon are left out of shownCoupons and are not displayed.
            if (couponList.getArrCoupon() == null) continue;

            // Example: statuses 1, 2, 0, 1 give a count of 2 and two listed coupons; the last one
            // is not counted because the loop has already stopped.
            if (couponList.getArrCoupon().getnStatus() != 0) {
                validCoupons++;
                this.validCoupons.add(couponList);
            } else {
                break;
            }
        }
        if (shownCoupons.size() > 0) {
            items.add(new ItemTypeCouponHeader());
            items.addAll(shownCoupons);
            // Example: three shown coupons with two valid build header, c1, c2, c3; the top tag
            // goes in at index 3, giving header, c1, c2, top, c3, and the bottom tag is added
            // last.
            if (validCoupons != shownCoupons.size()) {
                // +1 accounts for the header at position 0
                ItemTypeCouponTag couponTagTop = new ItemTypeCouponTag();
                couponTagTop.setType(TYPE_TAG_TOP);
                items.add(validCoupons + 1, couponTagTop);

                ItemTypeCouponTag couponTagBottom = new ItemTypeCouponTag();
                couponTagBottom.setType(TYPE_TAG_BOTTOM);
                items.add(couponTagBottom);
            } else if (couponLists.size() >= 10) {
                ItemTypeCouponTag couponTagBottom = new ItemTypeCouponTag();
                couponTagBottom.setType(TYPE_TAG_BOTTOM);
                items.add(couponTagBottom);
            }
            if (view != null) {
                view.setAdapterData(items, this.validCoupons);
            }
        } else {
            // With nothing to display, items stays empty, and onFailure checks for that.
            if (view != null) view.showEmptyView();
        }
    }


    @Override
    public void loadList() {
        if (view == null) return;
        TreeMap<String, Serializable> params = new TreeMap<>();
        // Only a page size is sent, with no page number.
        params.put("nPageSize", 10);
        params.put("nUserID", NetClient.getUserId());
        NetClient.postAsync(context, "Shop.getMyCouponList", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (detached) return;
                // A reply without a coupon array leaves the URL, the lists and the cache
                // unchanged.
                if (result == null || result.getArrCouponList() == null) return;
                if (view != null) {
                    view.setUrl(result.getStrUrl());
                }
                List<CouponList> couponLists = result.getArrCouponList();
                applyCoupons(couponLists);
                // The cache is written after the lists are applied, and loadCache parses it on the
                // next attach.
                SharedPrefsUtil.putResultById(context, R.string.individual_coupon_cache, ResultParser.toJson(result));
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
                // A failed request shows the empty view only when no cached items are on screen.
                if (view != null && items.isEmpty()) view.showEmptyView();

            }

            @Override
            public void onFinish() {
                // After detach the loading and refresh state are left as they are.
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
        // Only raises the flag; the lists, view and context stay referenced.
        this.detached = true;
    }
}
