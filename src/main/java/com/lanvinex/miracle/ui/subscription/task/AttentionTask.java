/*
 * Sends a follow or unfollow request for one user through "News.followOperation" while a loading
 * dialog is shown. The caller sets the direction with setIsCancelAttention and then calls
 * attentionUserTask. Only on success does the callback show a toast, adjust the saved follow
 * count, mark the user's follow status in the news cache and notify the OnAttentionRequest
 * listener. On failure it shows the server message and on error it shows nothing; in both cases it
 * only dismisses the dialog.
 */
package com.lanvinex.miracle.ui.subscription.task;

import android.content.Context;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.mode.NewsCacheManager;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.ResponseCallback;
import com.lanvinex.miracle.nets.UserSession;
import com.lanvinex.miracle.util.PreferenceUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;

import java.io.Serializable;
import java.util.TreeMap;

public class AttentionTask {
    Context mContext;
    LoadingDialog loadingDialog;
    OnAttentionRequest mOnAttentionRequest;
    private ResponseCallback onAttentionRequestListener;
    private MyAsyncTask attentionUserTask;
    private User attentionUser;
    /**
     * Read both when building nType (0 unfollow, 1 follow) and inside the success callback, so a
     * change while a request is in flight alters how the result is recorded.
     */
    boolean isCancelAttention = false;
    /**
     * Stays 0 when the three-argument constructor is used; passed as-is to
     * NewsCacheManager.updateUser.
     */
    private int nNewID = 0;

    public AttentionTask(Context context, int nNewID, User user, OnAttentionRequest onAttentionRequest) {
        this.nNewID = nNewID;
        init(context, user, onAttentionRequest);
    }

    public AttentionTask(Context context, User aAttentionUser, OnAttentionRequest onAttentionRequest) {
        init(context, aAttentionUser, onAttentionRequest);
    }

    private void init(Context context, User user, OnAttentionRequest onAttentionRequest) {
        mContext = context;
        attentionUser = user;
        loadingDialog = new LoadingDialog(context);
        mOnAttentionRequest = onAttentionRequest;
    }

    /**
     * Unfollowing decrements the saved count and clamps it at 0, so 0 stays 0; following adds 1
     * with no upper bound. The user is then marked 0 or 1 and passed with nNewID to the news
     * cache.
     */
    final void updataAttentions() {
        int countAttentions = PreferenceUtil.getInt(mContext, R.string.NewMiracle_nFollowCout);
        if (isCancelAttention) {
            countAttentions--;
            if (countAttentions < 0)
                countAttentions = 0;
        } else {
            countAttentions++;
        }

        PreferenceUtil.putInt(mContext, R.string.NewMiracle_nFollowCout, countAttentions);
        attentionUser.setnUserFollowStatus(isCancelAttention ? 0 : 1);
        NewsCacheManager.getInstance().updateUser(nNewID, attentionUser);
    }

    public void setIsCancelAttention(boolean isCancel) {
        isCancelAttention = isCancel;
    }

    /**
     * 点击关注或取消关注
     */
    public void attentionUserTask() {
        // A null user does nothing: no dialog, request or callback.
        if (attentionUser != null) {
            loadingDialog.show();
            TreeMap<String, Serializable> treeMap = new TreeMap<>();
            treeMap.put("nUserID", UserSession.getUserID());
            treeMap.put("nFollowID", String.valueOf(attentionUser.getnUserID()));
            treeMap.put("nType", String.valueOf(isCancelAttention ? 0 : 1));

            UserSession.requestAsync(mContext, "News.followOperation", treeMap, new HttpCallbackAdapter() {
                @Override
                public void onSuccess(Result<Object> result) {
                    loadingDialog.dismiss();
                    ToastUtil.show(mContext, isCancelAttention ? R.string.succ_cancel_attention_user : R.string.succ_attention_user);

                    // Local state is updated before onComplete, so the listener sees the new count
                    // and status.
                    updataAttentions();
                    if (mOnAttentionRequest != null) {
                        mOnAttentionRequest.onComplete();
                    }
                }

                @Override
                public void onFailure(String message) {
                    loadingDialog.dismiss();
                    ToastUtil.show(mContext, message);
                }

                @Override
                public void onError(int errorNo, String strMsg) {
                    loadingDialog.dismiss();
                }
            });
        }
    }

    public interface OnAttentionRequest {
        public void onComplete();
    }
}
