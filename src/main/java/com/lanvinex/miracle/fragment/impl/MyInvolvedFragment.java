/*
 * Shows the message center's chat conversations. A fixed customer-service row is built locally and
 * always comes first. It is followed by the conversations that RongImManager.openChat reports
 * through onSuccess, and onCustomServiceSuccess attaches the service conversation to that fixed
 * row. Refreshes come from pull-down, from onResume and from LevelEvent posts. A LevelEvent that
 * arrives before the first load only sets a flag, so one more load runs right after the first one
 * finishes.
 */
package com.lanvinex.miracle.fragment.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.LevelEvent;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.UIConversion;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.ServerUrls;
import com.lanvinex.miracle.rongim.ConversationListListener;
import com.lanvinex.miracle.rongim.CustomServiceListener;
import com.lanvinex.miracle.rongim.RongImManager;
import com.lanvinex.miracle.ui.adapter.ConversationAdapter;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import de.greenrobot.event.EventBus;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心的聊天消息: 最近的会话, 第一行是小马客服; 点一行打开聊天
 */
public class MyInvolvedFragment extends AbstractFragment implements AdapterView.OnItemClickListener,
        RefreshLoadLayout.OnRefreshListener, ConversationListListener, CustomServiceListener {
    private RefreshLoadLayout rfll;
    private ListView listView;
    private ImageButton backBtn;
    private TextView titleTv;

    private RongImManager rcUtil;
    private ConversationAdapter adapter;
    /**
     * rows backs the adapter; showRows rebuilds it from serviceRow plus conversations, so
     * conversations holds only the last server result, kept apart from the fixed row.
     */
    private List<UIConversion> rows = new ArrayList<>();
    private List<UIConversion> conversations = new ArrayList<>();
    private UIConversion serviceRow;
    /**
     * loaded turns true on the first onSuccess; until then a LevelEvent sets reload instead of
     * starting a second, overlapping load.
     */
    private boolean loaded;
    private boolean reload;

    public static MyInvolvedFragment getInstance(Bundle bundle) {
        MyInvolvedFragment fragment = new MyInvolvedFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_community_message_list, container, false);
        rfll = (RefreshLoadLayout) contentView.findViewById(R.id.frag_moudle_all_list_rfll);
        listView = (ListView) contentView.findViewById(R.id.frag_moudle_all_list_lv);
        backBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_back);
        titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        return contentView;
    }

    @Override
    public void setOnListener() {
        String[] names = mContext.getResources().getStringArray(R.array.message_center_array);
        // Uses the third entry of the message center titles; an array with fewer than three
        // entries leaves the title blank instead of throwing.
        titleTv.setText(names.length > 2 ? names[2] : "");
        backBtn.setOnClickListener(this);
        // Only pull-down refresh is used, because the conversation list arrives whole with no
        // paging.
        rfll.setLoadDataEnable(false);
        rfll.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        // 客服一行始终在最前
        User service = new User();
        service.setStrNickName(getString(R.string.my_involved_horse));
        service.setStrPhoto(ServerUrls.getServerDomain() + "logo.png");
        serviceRow = new UIConversion();
        serviceRow.setUser(service);
        // The service row is added before the adapter is made, so the list shows at least this row
        // even before any load returns.
        rows.add(serviceRow);
        adapter = new ConversationAdapter(mContext, rows);
        listView.setAdapter(adapter);

        rcUtil = new RongImManager(mContext);
        // Registered before the first onRefresh so no LevelEvent posted during loading is missed;
        // onDetach unregisters it.
        EventBus.getDefault().register(this);
        onRefresh();
    }

    /**
     * 收到新的聊天消息(连接后才到的也是)时刷新列表; 在主线程处理, 与onSuccess读写同一组标记
     */
    public void onEventMainThread(LevelEvent event) {
        if (loaded) {
            onRefresh();
        } else {
            reload = true;
        }
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从聊天返回时刷新未读数和最后一条消息
        if (loaded) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        rcUtil.openChat(this, this);
    }

    @Override
    public void onSuccess(List<UIConversion> uiConversionList) {
        // Set before showRows and the reload check, so any LevelEvent handled after this point
        // refreshes directly instead of setting the flag.
        loaded = true;
        conversations.clear();
        if (uiConversionList != null) {
            conversations.addAll(uiConversionList);
        }
        showRows();
        // For example, if a message arrives while the first load runs, reload is true here and one
        // more openChat follows to pick it up. The flag is cleared first so this happens only
        // once.
        if (reload) {
            reload = false;
            onRefresh();
        }
    }

    @Override
    public void onCustomServiceSuccess(Conversation conversation) {
        // Only the fixed row changes here; conversations is untouched, and showRows redraws both
        // in the same order.
        serviceRow.setrConversation(conversation);
        showRows();
    }

    private void showRows() {
        // Skips the update while there is no content view, since the list and refresh layout
        // belong to it.
        if (contentView == null) {
            return;
        }
        rows.clear();
        // serviceRow always goes first, so position 0 in onItemClick is the service row.
        rows.add(serviceRow);
        rows.addAll(conversations);
        adapter.notifyDataSetChanged();
        rfll.setRefreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UIConversion row = rows.get(position);
        // Compared by reference, since the service row is one fixed object kept for the fragment's
        // life.
        if (row == serviceRow) {
            rcUtil.openCustomerService();
        } else if (row.getrConversation() != null && row.getUser() != null) {
            rcUtil.openPrivateChat(row.getrConversation().getTargetId(), row.getUser().getStrNickName());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibt_top_bar_back) {
            onBackPressed();
        }
    }
}
