/*
 * Sends a coupon code for the current user to the "Shop.addMyCoupon" call and drives the view from
 * the outcome. The constructor registers itself with the view, and attach stores the context and
 * sets the title. submit needs attach to have run first because it reads preferences and strings
 * through that context. Once detach sets the flag, every network callback returns before touching
 * the view or context.
 */
package com.lanvinex.miracle.presenter.coupon;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.CouponList;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.TreeMap;

public class AddCouponPresenter implements AddCouponContract.AddCouponContractPresenter {
    private AddCouponContract.AddCouponContractView view;
    private Context context;
    /**
     * Set by detach and never cleared; each callback checks it first so that a late reply is
     * dropped.
     */
    private boolean detached = false;

    public AddCouponPresenter(AddCouponContract.AddCouponContractView view) {
        this.view = view;
        if (view != null) {
            view.setPresenter(this);
        }
    }

    @Override
    public void attach(Context context) {
        this.context = context;
        if (view != null) {
            view.setTitle(context.getString(R.string.add_coupon));
        }
    }

    @Override
    public void submit(Editable text) {
        if (view == null) return;
        // Social-login users must bind a phone number before adding coupons
        if (!TextUtils.isEmpty(MiraclePrefs.getStringByKey(context, context.getString(R.string.social_login_type)))
                && TextUtils.isEmpty(MiraclePrefs.getStringByResId(context, R.string.social_login_mobile))) {
            if (view != null) {
                view.toVerificationPhone();
            }

            return;
        }
        // TextUtils.isEmpty rejects only null or zero-length text, so a code made of spaces is
        // still sent.
        if (text == null || TextUtils.isEmpty(text.toString())) {
            ToastUtil.showToast(context, R.string.input_coupon_code);
            view.shakeEdit();
            return;
        }

        // TreeMap iterates its keys in sorted order, so nCode comes before nUserID wherever the
        // map is walked.
        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nUserID", NetClient.getUserId());
        params.put("nCode", text.toString());
        if (view != null) {
            // The dialog is hidden again only in onFinish, which skips this step after detach.
            view.showLoadingDialog(true);
        }
        NetClient.postAsync(context, "Shop.addMyCoupon", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (detached) return;
                onAddSuccess();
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
                if (detached) return;
                if (view != null) {
                    view.showLoadingDialog(false);
                }
                super.onFinish();
            }
        });

    }

    /**
     * Shows the success toast, leaves the screen through onBackPress, then posts a new empty
     * CouponList on the default EventBus for any subscriber; does nothing when the view is null.
     */
    private void onAddSuccess() {
        if (view != null) {
            ToastUtil.showToast(context, context.getString(R.string.add_success));
            view.onBackPress();
            CouponList couponList = new CouponList();
            EventBus.getDefault().post(couponList);
        }
    }

    @Override
    public void detach() {
        // Only raises the flag; the view and context stay referenced.
        this.detached = true;
    }
}
