/*
 * Relays the admin-invite screen between its view and its model: user actions go to the model, and
 * model results come back through this presenter's setters to the view. The constructor binds the
 * presenter to the view. The model arrives later through onResult, which the model's own
 * constructor calls. The relay methods skip any call whose view or model is not yet set. Each
 * toast path also hides the loading dialog that sendVerCode and onInviteClicked show.
 */
package com.lanvinex.miracle.presenter.community2;

import android.content.Context;
import android.text.Editable;

import com.lanvinex.miracle.R;

/**
 * present class for admin invite module
 */
public class AdminInvitePresenterImpl implements AdminInviteContract.AdminInvitePresenter {
    private AdminInviteContract.AdminInviteView view;
    private AdminInviteContract.AdminInviteModel model;

    public AdminInvitePresenterImpl(AdminInviteContract.AdminInviteView view) {
        this.view = view;
        if (view != null) {
            view.setPresenter(this);
        }
    }

    @Override
    public void init(Context context, int id) {
        if (model != null) {
            model.init(context, id);
        }
    }

    @Override
    public void sendVerCode() {
        if (model != null) {
            model.sendVerCode();
        }
        // The dialog is shown after the request is issued. The model's callbacks hide it through
        // onSendError or showError.
        if (view != null) {
            view.showLoadingDialog(true);
        }
    }

    @Override
    public void onSendError(int resId) {
        if (model != null) {
            model.startCountdown();
        }
        if (view != null) {
            view.showToast(resId);
            view.showLoadingDialog(false);
        }
    }

    @Override
    public void showError(String msg) {
        if (view != null) {
            view.showToast(msg);
            view.showLoadingDialog(false);
        }
    }

    @Override
    public void onInviteClicked(Editable code, int nextUserId) {
        if (nextUserId == -1) {
            if (view != null) {
                view.showToast(R.string.select_next_manager);
            }
            return;
        }
        if (model != null) {
            // A null code shakes the input but still reaches the model, which then shows a toast
            // and returns without a request.
            if (code == null && view != null) {
                view.shakeEdit();
            }
            model.invite(code, nextUserId);
        }
        if (view != null) {
            view.showLoadingDialog(true);
        }
    }

    @Override
    public void showToastRes(int resId) {
        if (view != null) {
            view.showToast(resId);
            view.showLoadingDialog(false);
        }
    }

    @Override
    public void showToastText(String msg) {
        if (view != null) {
            view.showToast(msg);
            view.showLoadingDialog(false);
        }
    }

    @Override
    public void enableVerCode(boolean enable) {
        if (view != null) {
            view.tvVerCodeEnable(enable);
        }
    }

    @Override
    public void setVerCodeText(String text) {
        if (view != null) {
            view.setVerCodeText(text);
        }
    }

    @Override
    public void setVerCodeBg(int bgId) {
        if (view != null) {
            view.setVerCodeTvBg(bgId);
        }
    }

    @Override
    public void setVerCodeTipsRes(int tipsId) {
        if (view != null) {
            view.setVerCodeTipsTvText(tipsId);
        }
    }

    @Override
    public void setVerCodeTipsText(String text) {
        if (view != null) {
            view.setVerCodeTipsTvText(text);
        }
    }

    @Override
    public void goBack() {
        if (view != null) {
            view.onBackPress();
        }
    }

    @Override
    public void onComplete() {
        // Releasing the model stops its countdown and makes any responses still in flight return
        // early.
        if (model != null) {
            model.release();
        }
    }

    @Override
    public void onResult(AdminInviteContract.AdminInviteModel model) {
        this.model = model;
    }
}
