/*
 * Validates the phone number and SMS code typed into the view, copies them into the model, and
 * starts the model's request. A loading dialog is shown from the start of the request until the
 * model's onComplete hides it. The success, failure and error callbacks are left empty because the
 * model itself shows the toasts. setContext must be called before either request method, since the
 * validation messages are read from mContext. Both methods do nothing until the inherited view and
 * model are attached.
 */
package com.lanvinex.miracle.presenter.community2;

import android.content.Context;
import android.text.TextUtils;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.presenter.base.BaseModel;
import com.lanvinex.miracle.util.PhoneUtil;

public class ChangeAdminPresenterImpl extends ChangeAdminContract.ChangeAdminPresenter {

    private Context mContext;

    @Override
    public void setContext(Context c) {
        this.mContext = c;
    }

    @Override
    public void requestVerificationCode() {
        // Without both a view and a model attached, the request is dropped silently.
        if (view == null || model == null)
            return;

        // Checks run in this order: format first, then emptiness. The emptiness check below is
        // only reached for numbers that passed isValidPhone.
        if (!PhoneUtil.isValidPhone(view.getPhoneNum())) {
            view.shakePhoneEdit();
            view.showToast(mContext.getString(R.string.input_right_contact));
            return;
        }
        if (!TextUtils.isEmpty(view.getPhoneNum())) {
            view.showLoadingDialog(true);
            // The phone is copied into the model first, because sendVerificationCode reads the
            // model's field rather than taking an argument.
            model.setPhone(view.getPhoneNum());
            model.sendVerificationCode(new BaseModel.ModelCallback() {
                @Override
                public void onSuccess(Result<Object> result) {

                }

                @Override
                public void onFailure(String msg) {

                }

                @Override
                public void onError(int errorNo, String strMsg) {

                }

                // The model calls this from its network onFinish, so the dialog closes whether the
                // request succeeded or failed.
                @Override
                public void onComplete() {
                    view.showLoadingDialog(false);
                }
            });
        } else {
            view.shakePhoneEdit();
            view.showToast(mContext.getString(R.string.forget_psw_input_phone));
        }
    }

    @Override
    public void confirmChange() {
        if (view == null || model == null)
            return;

        // Phone format, empty phone and empty code are checked in that order. The first check that
        // fails shakes the matching field, shows its message, and stops the request.
        if (!PhoneUtil.isValidPhone(view.getPhoneNum())) {
            view.shakePhoneEdit();
            view.showToast(mContext.getString(R.string.input_right_contact));
        } else if (TextUtils.isEmpty(view.getPhoneNum())) {
            view.shakePhoneEdit();
            view.showToast(mContext.getString(R.string.forget_psw_input_phone));
        } else if (TextUtils.isEmpty(view.getCodeNum())) {
            view.shakeCodeEdit();
            view.showToast(mContext.getString(R.string.forget_psw_input_vercode));
        } else {
            view.showLoadingDialog(true);
            // Only the code and phone come from the view here. The org id, message id and position
            // must already be on the model, or their defaults are sent.
            model.setMobileCode(view.getCodeNum());
            model.setPhone(view.getPhoneNum());
            model.changeAdmin(new BaseModel.ModelCallback() {
                @Override
                public void onSuccess(Result<Object> result) {

                }

                @Override
                public void onFailure(String msg) {

                }

                @Override
                public void onError(int errorNo, String strMsg) {

                }

                @Override
                public void onComplete() {
                    view.showLoadingDialog(false);
                }
            });
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void destroy() {
        // Only the context is released; the view and model references are left in place.
        mContext = null;
    }

}
