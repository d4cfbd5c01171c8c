/*
 * Does the network work behind the admin-invite screen: it requests a verification code for the
 * phone stored in preferences, posts the invitation for the chosen next admin, and runs a resend
 * countdown whose callbacks restyle the code button through the presenter. The constructor
 * registers the model with its presenter. init must then supply the context and organization id
 * before any request, since both requests read them. Every network callback returns early once
 * release has run, and release also stops the countdown.
 */
package com.lanvinex.miracle.presenter.community2;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.util.CountDownManager;
import com.lanvinex.miracle.util.Md5Util;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.PhoneNumberValidator;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * model class for admin invite module
 *
 * @see AdminInviteContract
 */
public class AdminInviteModelImpl implements AdminInviteContract.AdminInviteModel, CountDownManager.CountDownListener {
    private AdminInviteContract.AdminInvitePresenter presenter;
    private Context context;
    private int id;
    /**
     * True while the code button has its normal background. The first countdown tick turns it gray
     * and clears this flag, and finish sets it back, so the background changes once per countdown
     * rather than on every tick.
     */
    private boolean canSendCode = true;
    private CountDownManager countdown;
    /**
     * Set by release and never cleared. Each request callback checks it, so a response that
     * arrives after the screen ends makes no presenter calls.
     */
    private boolean released = false;

    public AdminInviteModelImpl(AdminInviteContract.AdminInvitePresenter presenter) {
        this.presenter = presenter;
        if (presenter != null) {
            presenter.onResult(this);
        }
    }

    @Override
    public void init(Context context, int id) {
        this.id = id;
        this.context = context;
    }

    @Override
    public void sendVerCode() {
        String phone = MiraclePrefs.getString(context, R.string.NewMiracle_strPhone);
        TreeMap<String, Serializable> args = new TreeMap<>();
        args.put("strMobile", phone);
        args.put("strType", "changeOrgAdmin");
        // The arguments sit in a TreeMap, so they are kept in key order. The safe code is the MD5
        // of the phone number followed by NetClient's current timestamp.
        args.put("strSafeCode", Md5Util.md5(phone + NetClient.getTimestamp()));
        NetClient.postAsync(context, "User.sendmobilecode", args, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (released) {
                    return;
                }
                if (presenter != null && result != null) {
                    // Success is reported through onSendError with the success message, which
                    // makes the presenter start the countdown, show a toast and hide the loading
                    // dialog. The tips then show the phone's last four digits, e.g. 13800001234
                    // gives 1234, so the stored phone needs at least four characters.
                    presenter.onSendError(R.string.register_send_vercode_succ);
                    presenter.setVerCodeTipsText(context.getString(R.string.vercode_tips_2, phone.substring(phone.length() - 4, phone.length())));
                }
            }

            @Override
            public void onFailure(String msg) {
                if (released) {
                    return;
                }
                // A failure changes the screen only when its message is non-empty. onError resets
                // the tips whatever the message is.
                if (presenter != null && !TextUtils.isEmpty(msg)) {
                    presenter.showError(msg);
                    presenter.setVerCodeTipsRes(R.string.vercode_tips_1);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (released) {
                    return;
                }

                if (presenter != null) {
                    presenter.setVerCodeTipsRes(R.string.vercode_tips_1);
                }
            }
        });
    }

    @Override
    public void invite(Editable code, int nextUserId) {
        String phone = MiraclePrefs.getString(context, R.string.NewMiracle_strPhone);
        TreeMap<String, Serializable> args = new TreeMap<>();
        args.put("nOrganizationID", id);
        args.put("nUserID", NetClient.getUserId());

        // -1 marks that no next manager was chosen, so the call shows a toast and sends nothing.
        if (nextUserId == -1) {
            if (presenter != null) {
                presenter.showToastText(context.getString(R.string.select_next_manager));
            }
            return;
        }
        args.put("nNextUserID", nextUserId);
        args.put("strAdminMobile", phone);

        // A null code ends the call with a prompt to enter the code. The presenter has already
        // shaken the input in that case.
        if (code == null) {
            if (presenter != null) {
                presenter.showToastText(context.getString(R.string.forget_psw_input_vercode));
            }
            return;
        }

        args.put("nMobileCode", PhoneNumberValidator.normalizeCode(code.toString()));
        NetClient.postAsync(context, "Organization.sendOrgAdminInvitation", args, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (released) {
                    return;
                }
                if (presenter != null && result != null) {
                    presenter.showToastRes(R.string.success_send_invite_msg);
                    presenter.goBack();
                }
            }

            @Override
            public void onFailure(String msg) {
                if (released) {
                    return;
                }
                if (presenter != null && !TextUtils.isEmpty(msg)) {
                    presenter.showToastText(msg);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (released) {
                    return;
                }
                if (presenter != null && !TextUtils.isEmpty(msg)) {
                    presenter.showToastText(msg);
                }
            }
        });
    }

    @Override
    public void release() {
        // set release flag
        released = true;

        // stop countdown
        stopCountdown();
    }

    @Override
    public void startCountdown() {
        // The manager comes from CountDownManager.getInstance, and its listener is pointed at this
        // model before start, so ticks arrive in the callbacks below.
        countdown = CountDownManager.getInstance();
        countdown.setListener(this);
        countdown.start();
    }

    @Override
    public void stopCountdown() {
        if (countdown != null) {
            countdown.stop();
        }
    }

    @Override
    public void onCountdownStart() {
        if (presenter != null) {
            presenter.enableVerCode(false);
        }
    }

    @Override
    public void onCountdownTick(int n) {
        if (presenter != null) {
            presenter.enableVerCode(false);
            // Each tick keeps the button disabled and puts the remaining count n into the
            // time-limit string.
            presenter.setVerCodeText(context.getString(R.string.regisiter_time_limit,
                    String.valueOf(n)));

            if (canSendCode) {
                presenter.setVerCodeBg(R.drawable.bg_corner_vercode_gray);
                canSendCode = false;
            }
        }
    }

    @Override
    public void onCountdownFinish() {
        if (presenter != null) {
            // When the countdown ends, the text, background and enabled state are restored so
            // another code can be requested.
            presenter.setVerCodeText(context.getString(R.string.register_send_vercode));
            presenter.setVerCodeBg(R.drawable.selector_vercode_bg);
            presenter.enableVerCode(true);
            canSendCode = true;
        }
    }
}
