/*
 * Defines the my-coupons screen: the view gets the full display list with the valid-coupon subset,
 * an empty view, refresh completion and a URL from the reply, while the presenter loads a single
 * list.
 */
package com.lanvinex.miracle.presenter.coupon;

import android.content.Context;
import android.os.Parcelable;

import com.lanvinex.miracle.presenter.mvp.PresenterBindable;

import java.util.List;

public interface MyCouponContract {
    interface MyCouponContractView extends PresenterBindable<MyCouponContractPresenter> {
        void setTitle(String title);

        void showLoadingDialog(boolean isShow);

        void setAdapterData(List<Parcelable> items, List<Parcelable> validCoupons);

        void showEmptyView();

        void setRefreshComplete();

        void setUrl(String url);

    }

    interface MyCouponContractPresenter {
        void attach(Context context);

        void loadList();

        void detach();

    }
}
