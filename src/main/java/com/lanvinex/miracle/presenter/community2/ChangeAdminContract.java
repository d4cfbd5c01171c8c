/*
 * Defines the three roles of the screen that hands a community's admin role to another member
 * after SMS verification. The view supplies the typed phone number and code and shows feedback.
 * The model sends the code and submits the change. The presenter connects the two and is bound to
 * the concrete ChangeAdminModelImpl.
 */
package com.lanvinex.miracle.presenter.community2;

import android.content.Context;

import com.lanvinex.miracle.presenter.base.BaseModel;
import com.lanvinex.miracle.presenter.base.BasePresenter;
import com.lanvinex.miracle.presenter.base.BaseViewMarker;

public interface ChangeAdminContract {

    public interface ChangeAdminView extends BaseViewMarker {

        String getPhoneNum();

        String getCodeNum();

        void setTitle(String text);

        void tvVerCodeEnable(boolean enable);

        void setVerCodeText(String verCodeText);

        void setVerCodeTvBg(int drawableId);

        void shakePhoneEdit();

        void shakeCodeEdit();

        void showToast(int res);

        void showToast(String msg);

        void showLoadingDialog(boolean isShow);

        void onBackPress();
    }

    public interface ChangeAdminModel extends BaseModel{

        void sendVerificationCode(ModelCallback modelCallback);

        void changeAdmin(ModelCallback modelCallback);

    }

    /**
     * The model type parameter is the concrete ChangeAdminModelImpl rather than the
     * ChangeAdminModel interface, so a presenter can call setters such as setPhone and
     * setMobileCode that the interface lacks.
     */
    abstract class ChangeAdminPresenter extends BasePresenter<ChangeAdminModelImpl, ChangeAdminView> {

        /**
         * This method is package-private and abstract, so only classes in this package can
         * implement or call it through this type; implementations read toast strings from the
         * context it supplies.
         */
        abstract void setContext(Context context);

        public abstract void requestVerificationCode();

        public abstract void confirmChange();
    }
}
