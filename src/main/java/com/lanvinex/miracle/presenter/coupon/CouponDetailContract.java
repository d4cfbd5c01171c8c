/*
 * Declares the coupon-detail view, which binds its presenter and takes title, loading, adapter and
 * refresh calls, and a presenter driven only by attach and detach.
 */
package com.lanvinex.miracle.presenter.coupon;

import android.content.Context;

import com.lanvinex.miracle.presenter.mvp.PresenterBindable;

public class CouponDetailContract {
    public interface CouponDetailContractView extends PresenterBindable<CouponDetailContractPresenter> {
        void setTitle(String title);

        void showLoadingDialog(boolean isShow);

        void notifyDataChange();

        void setAdapter();
    }

    public interface CouponDetailContractPresenter {
        void attach(Context context);

        void detach();
    }
}
