/*
 * Declares the three roles of the admin-invite screen and the calls between them. The view renders
 * toasts, the loading dialog and the verification-code button and tips. The presenter relays user
 * actions to the model and model results back to the view. The model sends the code, posts the
 * invitation and runs the resend countdown. The view gets its presenter through PresenterBindable,
 * and the presenter gets its model through ResultCallback's onResult, so both links are set when
 * the other side is constructed.
 */
package com.lanvinex.miracle.presenter.community2;

import android.content.Context;
import android.text.Editable;

import com.lanvinex.miracle.presenter.mvp.PresenterBindable;
import com.lanvinex.miracle.presenter.mvp.ResultCallback;

/**
 * contract for admin invite
 *
 * @see com.lanvinex.miracle.presenter.community2.AdminInvitePresenterImpl
 * @see com.lanvinex.miracle.presenter.community2.AdminInviteModelImpl
 */
public interface AdminInviteContract {
    interface AdminInviteView extends PresenterBindable<AdminInvitePresenter> {
        void showToast(String msg);

        void showToast(int msgId);

        void shakeEdit();

        void showLoadingDialog(boolean loading);

        void setVerCodeText(String text);

        void setVerCodeTvBg(int bgId);

        void tvVerCodeEnable(boolean enable);

        void setVerCodeTipsTvText(String text);

        void setVerCodeTipsTvText(int textId);

        void setTitle(String text);

        void onBackPress();
    }

    interface AdminInvitePresenter extends ResultCallback<AdminInviteModel> {
        @Override
        void onComplete();
        
        void init(Context context, int id);

        void sendVerCode();

        void showError(String msg);

        void onInviteClicked(Editable code, int nextUserId);

        void showToastRes(int id);

        void showToastText(String msg);

        void enableVerCode(boolean enable);

        void setVerCodeText(String text);

        void setVerCodeBg(int bgId);

        void setVerCodeTipsRes(int tipsId);

        void setVerCodeTipsText(String text);

        /**
         * Called by the model after a code send. The implementation starts the countdown as well
         * as showing the message.
         */
        void onSendError(int resId);

        void goBack();
    }

    interface AdminInviteModel {
        void init(Context context, int id);

        void sendVerCode();

        void invite(Editable code, int nextUserId);

        void startCountdown();

        void stopCountdown();

        void release();
    }
}
