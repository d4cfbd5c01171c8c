/*
 * Defines the paged history-coupon screen: the view receives the item list, an empty view, refresh
 * completion and whether more can load, and loadList's flag selects the next page rather than the
 * first.
 */
package com.lanvinex.miracle.presenter.coupon;

import android.content.Context;
import android.os.Parcelable;

import com.lanvinex.miracle.presenter.mvp.PresenterBindable;

import java.util.List;

public interface HistoryCouponContract {
    interface HistoryCouponContractView extends PresenterBindable<HistoryCouponContractPresenter> {
        void setTitle(String title);

        void showLoadingDialog(boolean isShow);

        void setAdapterData(List<Parcelable> couponItems);

        void showEmptyView();

        void setRefreshComplete();

        void onLoadDataEnable(boolean enable);
    }

    interface HistoryCouponContractPresenter {
        void attach(Context context);

        void loadList(boolean repeat);

        void detach();
    }
}
