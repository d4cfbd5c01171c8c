/*
 * Shows each blocked user as a row with avatar, nickname and an unblock control, and handles
 * removing that user. A tap on the unblock text opens a two-button dialog. Confirming shows a
 * shared loading dialog and posts a "User.addBlack" request with the row's user id and the
 * signed-in user's id. On success the matching user is removed from the list, the list is redrawn,
 * a toast appears and EventBus events are posted, and a stored follow count may be raised.
 * onFinish closes the loading dialog.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.GestureEvent;
import com.lanvinex.miracle.event.PayloadEvent;
import com.lanvinex.miracle.event.SyncEvent;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.util.CommonViewHolder;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.Dialog;
import com.lanvinex.miracle.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;
import java.util.TreeMap;

public class BlackListAdapter extends CommonAdapter {
    /**
     * These view fields are reassigned on every bind and hold only the views of the row bound
     * last; the click handlers use the captured userId and data instead.
     */
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView unblockView;
    /**
     * Holds the same list object that is passed to the super constructor, so onSuccess can remove
     * the user from it before notifyDataSetChanged.
     */
    private List<User> users;
    private Dialog dialog;
    /**
     * Created once per adapter and shared by every row's unblock request.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void convertView(CommonViewHolder holder, Object data, int position) {
        // The list must hold only User objects; any other element type throws ClassCastException
        // here.
        bindView(holder, (User) data, position);
    }

    public BlackListAdapter(Context context, List data, int layout) {
        super(context, data, layout);
        // Keeps the list reference as given, so removals in onSuccess also change the caller's
        // list.
        this.users = data;
        loadingDialog = new LoadingDialog(context);
    }



    //加载数据
    public void bindView(CommonViewHolder holder, final User data, final int position) {
        avatarView = (SimpleDraweeView) holder.findView(R.id.black_list_item_pic);
        nameView = (TextView) holder.findView(R.id.black_list_item_name_tv);
        unblockView = (TextView) holder.findView(R.id.black_list_item_unblock_tv);
        // Captured as a final local so the dialog and network callbacks use this row's id even
        // after the row view is reused for another user.
        final int userId = data.getnUserID();
        String imgUrl = data.getStrPhoto();
        String name = data.getStrNickName();
        // A null photo URL or name skips that update, so the view keeps whatever it already
        // showed.
        if (imgUrl != null) {
            FrescoHelper.loadUrl(imgUrl, avatarView);
        }
        if(name != null){
            nameView.setText(name);
        }

        // Each bind sets a new listener, so a recycled row always acts on the user bound to it
        // last.
        unblockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Title, message and both button labels come from string resources; cancel does
                // nothing.
                dialog.ShowTwoBtnDialogCoustomBtn(context,
                        context.getResources().getString(R.string.remove_black_plan),
                        context.getResources().getString(R.string.unblack_tip),
                        context.getResources().getString(R.string.sure_unblack),
                        context.getResources().getString(R.string.cancel),
                        new Dialog.DialogClickListener() {
                    @Override
                    public void confirm() {
                        // The isShowing check keeps show from being called again while a previous
                        // request still has the dialog up.
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        // TreeMap keeps keys sorted, here nFollowID, nType, nUserID; values mix
                        // Strings and the Integer 0, all Serializable.
                        TreeMap<String, Serializable> params = new TreeMap<>();
                        params.put("nFollowID", String.valueOf(userId));
                        params.put("nUserID", NetClient.getUserId());
                        params.put("nType", 0);
                        NetClient.postAsync(context, "User.addBlack", params,
                                new HttpCallbackAdapter() {
                            @Override
                            public void onSuccess(Result<Object> objectResult) {
                                // The list may have changed or been reloaded before the response
                                // arrives; the row is looked up again by user id so the same user is
                                // removed.
                                int index = -1;
                                // Linear scan that stops at the first match; if the user is
                                // already gone, nothing is removed and no toast or events follow.
                                for (int i = 0; i < users.size(); i++) {
                                    if (users.get(i).getnUserID() == userId) {
                                        index = i;
                                        break;
                                    }
                                }
                                if (index >= 0) {
                                    //remove item
                                    users.remove(index);
                                    notifyDataSetChanged();
                                    //show msg
                                    ToastUtil.show(context, context.getResources().
                                            getString(R.string.publish_topic_like_send_succ));
                                    // Events go out in this order: GestureEvent, then PayloadEvent
                                    // only when nIsFollow is 1, and SyncEvent last.
                                    EventBus.getDefault().post(new GestureEvent());
                                    //change follower count
                                    if (objectResult.getnIsFollow() == 1) {
                                        //add 1
                                        int count = MiraclePrefs.getInt(context, R.string.NewMiracle_nFollowCout);
                                        // Read, add one, write back; a stored 5 becomes 6.
                                        count += 1;
                                        MiraclePrefs.
                                                putInt(context, R.string.NewMiracle_nFollowCout, count);
                                        // PayloadEvent carries the User object of the removed row.
                                        EventBus.getDefault().post(new PayloadEvent(data));
                                    }
                                    EventBus.getDefault().post(new SyncEvent());
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                // Failure and error only show the message; the list is left as it
                                // was.
                                ToastUtil.show(context, msg);
                            }

                            @Override
                            public void onError(int errorNo, String strMsg) {
                                ToastUtil.show(context, strMsg);
                            }

                            @Override
                            public void onFinish() {
                                // The loading dialog is dismissed before the base onFinish runs.
                                loadingDialog.dismiss();
                                super.onFinish();
                            }
                        });
                    }

                    @Override
                    public void cancel() {}

                });
            }
        });

    }

}
