/*
 * Pairs the add-coupon screen with its presenter: the view binds the presenter through
 * PresenterBindable, and the presenter gets a context on attach, the entered code on submit, and
 * detach when the screen closes.
 */
package com.lanvinex.miracle.presenter.coupon;

import android.content.Context;
import android.text.Editable;

import com.lanvinex.miracle.presenter.mvp.PresenterBindable;

public interface AddCouponContract {
    interface AddCouponContractView extends PresenterBindable<AddCouponContractPresenter> {
        void setTitle(String title);

        void showLoadingDialog(boolean isShow);

        void toVerificationPhone();

        void shakeEdit();

        void onBackPress();
    }

    interface AddCouponContractPresenter {
        void attach(Context context);

        void submit(Editable text);

        void detach();
    }
}
