/*
 * Holds the values for one admin change: the phone, the SMS code, the community id, the selected
 * member's list position and the message id. Callers fill these in through setters, and two
 * asynchronous NetClient posts are built from them. sendVerificationCode asks the server to text a
 * code of type "changeOrgAdmin". changeAdmin submits the transfer and, on success, posts a
 * PageEvent on the EventBus. The user sees the outcome only through toasts on the stored context.
 * The ModelCallback only ever receives onComplete, so callers learn that a request ended, not
 * whether it succeeded. The phone, and the other fields for changeAdmin, must be set before each
 * call.
 */
package com.lanvinex.miracle.presenter.community2;

import android.content.Context;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.PageEvent;
import com.lanvinex.miracle.model.MsgCommunity;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.util.Md5Util;
import com.lanvinex.miracle.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.TreeMap;

public class ChangeAdminModelImpl implements ChangeAdminContract.ChangeAdminModel {

    /**
     * Every callback checks this field for null before showing a toast, so setting it to null
     * silences feedback from requests still in flight.
     */
    public Context context;
    // 用户的手机号码
    private String phone;
    // 验证码
    private String mobileCode;
    // 社团id
    private int orgId = 0;
    // 选中成员的位置
    private int position = 0;
    // 消息communityMsgId
    private int msgId = 0;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void sendVerificationCode(final ModelCallback modelCallback) {
        // 动态生成安全码
        TreeMap<String, Serializable> valueMap = new TreeMap<>();
        valueMap.put("strMobile", phone);
        valueMap.put("strType", "changeOrgAdmin");
        // The safe code is an MD5 of the phone concatenated with NetClient's timestamp, so the
        // phone must already be set; if it is null, Java string concatenation hashes the text
        // "null" plus the timestamp.
        valueMap.put("strSafeCode", Md5Util.md5(phone + NetClient.getTimestamp()));
        NetClient.postAsync(context, "User.sendmobilecode", valueMap, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // A null result or a cleared context skips only the success toast; onFinish still
                // runs and reports completion.
                if (result == null || context == null)
                    return;
                ToastUtil.showMessage(context, context.getString(R.string.register_send_vercode_succ));
            }

            @Override
            public void onFailure(String msg) {
                if (context != null)
                    ToastUtil.showMessage(context, msg);
            }

            @Override
            public void onError(int errorNo, String strMsg) {
                if (context != null)
                    ToastUtil.showMessage(context, strMsg);
            }

            @Override
            public void onFinish() {
                // onComplete is the only ModelCallback method called here, and it fires after
                // success, failure or error alike. This is what lets the presenter close its
                // loading dialog in every case.
                super.onFinish();
                if (modelCallback != null)
                    modelCallback.onComplete();
            }
        });
    }

    @Override
    public void changeAdmin(final ModelCallback modelCallback) {
        TreeMap<String, Serializable> valueMap = new TreeMap<>();
        // The request identifies the new admin by the phone just verified, and identifies the
        // caller by NetClient's current user id. The code is sent as a string under the key
        // nMobileCode.
        valueMap.put("strAdminMobile", phone);
        valueMap.put("nOrganizationID", orgId);
        valueMap.put("nUserID", NetClient.getUserId());
        valueMap.put("nMobileCode", mobileCode);
        valueMap.put("nMsgID", msgId);

        NetClient.postAsync(context, "Organization.ChangeOrgAdmin", valueMap, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (result == null || context == null) {
                    return;
                }
                // 更新界面数据
                MsgCommunity msg = result.getStrCommunityMsg();
                if (msg != null) {
                    EventBus.getDefault().post(new PageEvent(position, msg));
                }
                ToastUtil.showMessage(context, context.getString(R.string.community_transition_success));
            }

            @Override
            public void onFailure(String msg) {
                if (context != null) {
                    ToastUtil.showMessage(context, msg);
                }
            }

            @Override
            public void onError(int errorNo, String strMsg) {
                if (context != null)
                    ToastUtil.showMessage(context, strMsg);
            }

            @Override
            public void onFinish() {
                // As in sendVerificationCode, the callback is told only that the request ended,
                // whatever its outcome.
                super.onFinish();
                if (modelCallback != null) {
                    modelCallback.onComplete();
                }
            }
        });
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobileCode() {
        return mobileCode;
    }

    public void setMobileCode(String mobileCode) {
        this.mobileCode = mobileCode;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public int getMsgId() {
        return msgId;
    }
}
