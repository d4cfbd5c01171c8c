/*
 * Follows or unfollows a user on the server and mirrors the change locally. The caller sets the
 * current relation with setFollowing and the list row with setPosition, then calls requestFollow.
 * requestFollow shows a loading dialog and posts News.followOperation asynchronously. On a reply
 * without error text it shows a toast, adjusts the follow count kept in MiraclePrefs, flips the
 * user's follow status, posts a PayloadEvent with source, user and position, and calls the
 * optional callback.
 */
package com.lanvinex.miracle.ui.subscription.actions;

import android.content.Context;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.PayloadEvent;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.TreeMap;

public class FollowUserHelper {

    private Context context;

    private LoadingDialog loadingDialog;

    /**
     * True means the user is already followed, so the next request unfollows. Only setFollowing
     * changes it.
     */
    private boolean following = false;

    private User user;

    private int position;

    private FollowCallback callback;

    /**
     * Tags the PayloadEvent; it stays 0 when the helper is built with the three-argument
     * constructor.
     */
    private int source = 0;

    public FollowUserHelper(Context context, int source, User user, FollowCallback callback) {
        this.source = source;
        init(context, user, callback);
    }

    public FollowUserHelper(Context context, User user, FollowCallback callback) {
        init(context, user, callback);
    }

    private void init(Context context, User user, FollowCallback callback) {
        this.context = context;
        this.user = user;
        loadingDialog = new LoadingDialog(context);
        this.callback = callback;
    }

    /**
     * Example: with following true and a stored count of 0, the count drops to -1, is clamped to
     * 0, and the status is set to 0. With following false and a count of 5, the stored count
     * becomes 6 and the status is set to 1.
     */
    private void updateFollowCount() {
        int followCount = MiraclePrefs.getInt(context, R.string.NewMiracle_nFollowCout);
        if (following) {
            followCount--;
            if (followCount < 0) {
                followCount = 0;
            }
        } else {
            followCount++;
        }
        MiraclePrefs.putInt(context, R.string.NewMiracle_nFollowCout, followCount);

        user.setnUserFollowStatus(following ? 0 : 1);
        // 通知列表更新用户关注和被关注状态
        EventBus.getDefault().post(new PayloadEvent(source, user, position));
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void requestFollow() {
        if (user == null) {
            return;
        }
        loadingDialog.show();

        TreeMap<String, Serializable> requestParam = new TreeMap<String, Serializable>();
        requestParam.put("nUserID", NetClient.getUserId());
        requestParam.put("nFollowID", String.valueOf(user.getnUserID()));
        // Sends 0 to unfollow a user already followed, and 1 to follow.
        requestParam.put("nType", String.valueOf(following ? 0 : 1));

        NetClient.postAsync(context, "News.followOperation", requestParam, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // Any non-null strError is treated as a failure, which skips the count update and
                // the callback.
                if (result.getStrError() != null) {
                    ToastUtil.showText(context, result.getStrError());
                    return;
                }

                ToastUtil.showTextRes(context, following ? R.string.succ_cancel_attention_user : R.string.succ_attention_user);
                updateFollowCount();
                if (callback != null) {
                    callback.onFollowChanged();
                }

            }

            @Override
            public void onFailure(String response) {
                ToastUtil.showText(context, response);
            }

            @Override
            public void onError(int errorNo, String message) {
                ToastUtil.showText(context, "statusCode:" + errorNo + "->" + message);
            }

            @Override
            public void onFinish() {
                // Dismisses the dialog that requestFollow showed, whatever the outcome.
                loadingDialog.dismiss();
            }
        });
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public interface FollowCallback {
        void onFollowChanged();
    }

}
