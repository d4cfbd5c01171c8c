/*
 * Sets up the coupon-detail screen without fetching anything. attach stores the context, sets the
 * title, and asks the view to install its adapter and then refresh it. The presenter holds no data
 * of its own, and detach only drops the context.
 */
package com.lanvinex.miracle.presenter.coupon;

import android.content.Context;

import com.lanvinex.miracle.R;

public class CouponDetailPresenter implements CouponDetailContract.CouponDetailContractPresenter {
    private CouponDetailContract.CouponDetailContractView view;
    private Context context;


    public CouponDetailPresenter(CouponDetailContract.CouponDetailContractView view) {
        this.view = view;
        if (view != null) {
            view.setPresenter(this);
        }
    }

    @Override
    public void attach(Context context) {
        this.context = context;
        if (view != null) {
            view.setTitle(context.getString(R.string.coupon_detail));
        }

        renderList();

    }

    private void renderList() {
        if (view != null) {
            // setAdapter is called before notifyDataChange, so the refresh is sent after the
            // adapter is installed.
            view.setAdapter();
            view.notifyDataChange();
        }
    }

    @Override
    public void detach() {
        context = null;
    }
}
