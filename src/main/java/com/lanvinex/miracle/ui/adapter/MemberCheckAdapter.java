/*
 * Binds community messages about join requests into rows and lets the user accept or reject a
 * pending request. For type 5 messages, bindItem picks a layout from the child type: 1 shows the
 * request buttons, 2 and 3 show a result line with the name highlighted, and any other value hides
 * the row content. A button tap shows the shared loading dialog and calls updateMemberStatus; on
 * success, the list entry is replaced with the message returned by the server and the list is
 * refreshed. lastMsgTime carries the previous row's time into each bind to decide whether the date
 * label is shown.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.MsgCommunity;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.util.CommonViewHolder;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.LoadingDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MemberCheckAdapter extends CommonAdapter {

    /**
     * 上一条信息的发布时间
     */
    private int lastMsgTime = 0;

    private Context context;
    private List<MsgCommunity> messages;
    private LoadingDialog loadingDialog;
    /**
     * Keyed by list position. When it is non-empty, a position with an entry shows the result
     * layout and a position without one shows the request layout, overriding the choice made from
     * the message type.
     */
    private Map<Integer, Boolean> checkedMap;

    @Override
    public void convertView(CommonViewHolder holder, Object item, int position) {
        MsgCommunity message = (MsgCommunity) item;
        bindItem(holder, message, position);
    }

    public MemberCheckAdapter(Context context, List data, int mLayoutId) {
        super(context, data, mLayoutId);
        this.messages = data;
        this.context = context;
        checkedMap = new HashMap<Integer, Boolean>();
        //Just invoked once
        loadingDialog = new LoadingDialog(context);
    }

    public void bindItem(CommonViewHolder holder, final MsgCommunity message, final int position) {
        // Reads the previous message's time from the list, so the comparison below does not depend
        // on which row was bound last. At position 0, or when the position is out of range, it
        // keeps the value left by the previous bind.
        if (position > 0 && messages != null && messages.size() > position) {
            lastMsgTime = messages.get(position - 1).getStrMsgTime();
        }

        final RelativeLayout requestLayout = holder.getView(R.id.request_rlyt);
        final RelativeLayout resultLayout = holder.getView(R.id.result_rlyt);
        final TextView timeView = holder.getView(R.id.frag_community_member_check_tv_time);
        SimpleDraweeView portraitView = holder.getView(R.id.item_member_info_iv);
        final TextView memberNameView = holder.getView(R.id.frag_community_member_check_tv_member_name);
        final TextView contentView = holder.getView(R.id.frag_community_member_check_tv_content);
        Button confirmBtn = holder.getView(R.id.confirm);
        Button rejectBtn = holder.getView(R.id.cancel);
        final TextView resultNameView = holder.getView(R.id.result_name_tv);

        // Only type 5 messages are laid out here. Other types keep whatever layout visibility the
        // reused row had, apart from the checkedMap override and the time label below.
        if (message.getNOrgMsgType() == 5) {
            if (message.getNOrgChildType() == 2) {
                requestLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                resultNameView.setText(message.getStrContent());
                highlightName(resultNameView, message.getMessageContent().getStrName());
            } else if (message.getNOrgChildType() == 3) {
                requestLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                resultNameView.setText(message.getStrContent());
                highlightName(resultNameView, message.getMessageContent().getStrName());
            } else if (message.getNOrgChildType() == 1) {
                requestLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                // The listeners capture this row's views and its position. Each tap shows the
                // shared dialog before sending the request.
                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.show();
                        updateMemberStatus(message, true, requestLayout, resultLayout, resultNameView, memberNameView, position);
                    }
                });
                rejectBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.show();
                        updateMemberStatus(message, false, requestLayout, resultLayout, resultNameView, memberNameView, position);
                    }
                });
            } else {
                // An unknown child type hides the whole row content and returns early, so the time
                // label, the portrait and lastMsgTime are not updated for this row.
                requestLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
                return;
            }

            //用户头像
            if (message.getStrPhoto() != null) {
                FrescoHelper.attachController(portraitView, FrescoHelper.buildController(message.getStrPhoto()));
            } else {
                portraitView.setController(null);
            }
            //加入圈子的请求人名字
            if (message.getMessageContent() != null && message.getMessageContent().getStrHead() != null) {
                memberNameView.setText(message.getMessageContent().getStrHead());
            }
            //处理的结果信息
            if (message.getNOrgChildType() == 1) {
                if (message.getMessageContent() != null) {
                    contentView.setText(message.getStrContent());
                }
            } else {
                // Result rows join the head, name and content fields of the message content into
                // one string.
                if (message.getMessageContent() != null) {
                    contentView.setText(message.getMessageContent().getStrHead() + message.getMessageContent().getStrName() + message.getMessageContent().getStrContent());
                }
            }
        }

        if (checkedMap == null || checkedMap.size() == 0) {
        } else {
            if (checkedMap.get(position) != null) {
                requestLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
            } else {
                requestLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
            }
        }

        //时间处理
        int curseconds = (int) (System.currentTimeMillis() / 1000);
        // The date label shows for the first row, or when the previous row's time is at least
        // 86400 seconds (one day) later than this one. For example, previous 200000 and current
        // 100000 differ by 100000, so the label shows; a gap of 3600 hides it.
        if (timeView != null) {
            timeView.setText(DateTimeUtils.describeRelativeTimeWithFormat(curseconds, message.getStrMsgTime(), "yyyy-MM-dd"));
            timeView.setVisibility(lastMsgTime - message.getStrMsgTime() >= 60 * 60 * 24 || position == 0
                    ?
                    View.VISIBLE : View.GONE);
        }
        // Saved for the next bind, which uses it when it cannot read the previous row from the
        // list.
        lastMsgTime = message.getStrMsgTime();
    }

    /**
     * 更新成员审核状态
     *
     * @param message   成员审核的消息
     * @param isConfirm 是否通过
     */
    public void updateMemberStatus(final MsgCommunity message, final boolean isConfirm, final RelativeLayout requestLayout, final RelativeLayout resultLayout, final TextView resText, final TextView memberNameView, final int position) {
        // Status 1 means accept and 2 means reject; nStatus is sent only for type 5 messages.
        final int status = isConfirm ? 1 : 2;
        TreeMap<String, Serializable> params = new TreeMap<String, Serializable>();
        //圈子ID
        params.put("nOrganizationID", message.getNOrgID());
        //用户ID
        params.put("nUserID", String.valueOf(NetClient.getUserId()));
        //圈子消息ID
        params.put("nMsgID", message.getNPushMsgID());
        //消息推送子类型
        if (message.getNOrgMsgType() == 5) {
            //状态:1.同意 2.拒绝
            params.put("nStatus", status);
        }
        // On success, both statuses show the same toast, replace the entry at position with the
        // message returned by the server, and call notifyDataSetChanged so the row is rebound from
        // it. A null result leaves the list untouched.
        NetClient.postAsync(context, "Organization.setMemberStatus", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (result == null) {
                    return;
                }
                if (context != null) {
                    if (status == 1) {
                        ToastUtil.show(context, context.getString(R.string.publish_topic_like_send_succ));
                        messages.set(position, result.getStrCommunityMsg());
                        notifyDataSetChanged();
                    } else if (status == 2) {
                        ToastUtil.show(context, context.getString(R.string.publish_topic_like_send_succ));
                        messages.set(position, result.getStrCommunityMsg());
                        notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                if (context != null) {
                    ToastUtil.show(context, error);
                }
            }

            @Override
            public void onError(int errorNo, String strMsg) {
                if (context != null) {
                    ToastUtil.show(context, strMsg);
                }
            }

            @Override
            public void onFinish() {
                // Dismisses the loading dialog that the button tap showed.
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 高亮名字
     *
     * @param tv       需要高亮需要的名字的文本控件
     * @param nickname 需要高亮显示的昵称
     */
    public void highlightName(TextView tv, String nickname) {
        // Colors the characters from index 4 up to 4 plus the nickname length in opaque black, so
        // the name is taken to start at the fifth character of the text; a 3-letter name, for
        // example, colors indexes 4 to 6. A null view or nickname leaves the text as it is.
        if (tv == null || nickname == null) {
            return;
        }
        SpannableStringBuilder style = new SpannableStringBuilder(tv.getText().toString());
        int color = 0xff000000;
        style.setSpan(new ForegroundColorSpan(color), 4, nickname.length() + 4, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(style);
    }
}
