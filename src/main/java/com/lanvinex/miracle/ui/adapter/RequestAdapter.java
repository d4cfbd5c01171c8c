/*
 * Lists friend requests, each with an avatar and nickname plus either accept and reject buttons or
 * a result label, depending on nStatus. Accept and reject clicks go to the AgreeListener and
 * RejectListener passed to the constructor, along with the row position. Tapping the avatar opens
 * the requester's profile in SubActivity. Each row's child views are cached in a ViewHolder stored
 * as the view tag. markFinished sets resultsShown and makes the list rebind its visible rows.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Request;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class RequestAdapter extends BaseAdapter {

    /**
     * Host callbacks that receive the tapped row's position; updating the request's status and the
     * data is left to the host.
     */
    public interface RejectListener {
        public void onReject(int position);
    }

    public interface AgreeListener {
        public void onAgree(int position);
    }

    private Context context;
    private List<Request> requests;
    private LayoutInflater inflater;
    private boolean resultsShown = false;
    /**
     * Both listeners are called without null checks, so the caller must pass non-null listeners
     * whenever status 0 rows can appear.
     */
    AgreeListener agreeListener;
    RejectListener rejectListener;

    public RequestAdapter(Context context, List<Request> requests, AgreeListener agreeListener, RejectListener rejectListener) {
        this.context = context;
        this.requests = requests;
        this.agreeListener = agreeListener;
        this.rejectListener = rejectListener;

        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return requests != null ? requests.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return requests != null ? requests.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The first use of a row inflates it and caches its children; recycled rows reuse the
        // holder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_new_contact, null);
            holder = new ViewHolder();
            holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.riv_group_member_surface);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_group_member_name);
            holder.schoolView = (TextView) convertView.findViewById(R.id.tv_group_member_school);
            holder.acceptButton = (Button) convertView.findViewById(R.id.tv_group_member_add);
            holder.rejectButton = (Button) convertView.findViewById(R.id.tv_group_member_reject);
            holder.resultButton = (Button) convertView.findViewById(R.id.tv_group_result);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Request request = requests.get(position);
        // Status 0 shows both action buttons, 1 shows the agree_text label and 2 shows the
        // ignore_text label. Any other value changes no visibility, so the row keeps whatever its
        // recycled view last showed.
        int status = request.getnStatus();
        holder.nameView.setText(request.getStrNickName());
        FrescoHelper.loadUrl(request.getStrPhoto(), holder.avatarView);

        // 同意或拒绝
        if (status == 0) {
            holder.acceptButton.setVisibility(View.VISIBLE);
            holder.rejectButton.setVisibility(View.VISIBLE);
            holder.resultButton.setVisibility(View.GONE);

            // Click listeners are replaced on each bind and capture the final position of the
            // current row.
            holder.acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    agreeListener.onAgree(position);
                }
            });

            holder.rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rejectListener.onReject(position);
                }
            });
        }
        // 同意
        else if (status == 1) {
            holder.acceptButton.setVisibility(View.GONE);
            holder.rejectButton.setVisibility(View.GONE);
            holder.resultButton.setText(context.getString(R.string.agree_text));
            holder.resultButton.setVisibility(View.VISIBLE);
        }
        //拒绝
        else if (status == 2) {
            holder.acceptButton.setVisibility(View.GONE);
            holder.rejectButton.setVisibility(View.GONE);
            holder.resultButton.setText(context.getString(R.string.ignore_text));
            holder.resultButton.setVisibility(View.VISIBLE);
        }

        // 进入好友详情页面
        holder.avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, SubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("rcuserid", request.getnUserID());
                bundle.putString("rcname", request.getStrNickName());
                bundle.putInt("FragmentID", 44);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * notifyDataSetChanged makes the list call getView again for the rows on screen.
     */
    public void markFinished() {
        this.resultsShown = true;
        this.notifyDataSetChanged();
    }

    private static class ViewHolder {
        private SimpleDraweeView avatarView;
        private TextView nameView;
        private TextView schoolView;
        private Button acceptButton;
        private Button rejectButton;
        private Button resultButton;
    }
}
