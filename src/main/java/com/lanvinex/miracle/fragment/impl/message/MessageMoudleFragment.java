/*
 * Shows a fixed four-row message center built from a string array and stored preferences, with no
 * presenter. setOnListener disables refresh and load-more, sets the click handlers, registers with
 * EventBus and builds the rows and adapter. Each row takes its name from message_center_array and
 * its text from one preference, and it is flagged as having a message when a second preference is
 * non-empty. Clicking rows 0, 1 or 3 clears that row's flag preference, posts PingEvent and
 * MainMessageNotify, and opens SubActivity. Incoming PingEvent and LevelEvent re-read the
 * preferences into the existing rows and redraw the list.
 */
package com.lanvinex.miracle.fragment.impl.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.CommunityEvent;
import com.lanvinex.miracle.event.PingEvent;
import com.lanvinex.miracle.event.LevelEvent;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.MainMessageNotify;
import com.lanvinex.miracle.model.MessageMoudle;
import com.lanvinex.miracle.rongim.RongImManager;
import com.lanvinex.miracle.ui.adapter.MessageAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 *消息中心模块
 */
public class MessageMoudleFragment extends AbstractFragment implements View.OnClickListener, AdapterView.OnItemClickListener, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {
    private ListView listView;
    private RefreshLoadLayout rfll;

    private ImageButton backBtn;
    private ImageButton rightBtn,rightLeftBtn;
    private TextView titleTv;
    private MessageAdapter messageMoudleAdapter;
    /**
     * After initListData this holds exactly four rows, and the index equals the list position that
     * clicks use.
     */
    private List<MessageMoudle> messageMoudleList;
    /**
     * Row names read from resources; a shorter array leaves the later rows without a name.
     */
    private String[] strName;
    private RongImManager rcUtil;
    private LoadingDialog loadingDialog;

    public static MessageMoudleFragment getInstance(Bundle bundle){
        MessageMoudleFragment fragment = new MessageMoudleFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the community message list layout, so its widget IDs are the same.
        contentView = inflater.inflate(R.layout.fragment_community_message_list, container, false);
        init();
        return contentView;
    }
    private void init() {
        findId();
    }

    private void findId() {

        rfll = (RefreshLoadLayout) contentView.findViewById(R.id.frag_moudle_all_list_rfll);
        listView = (ListView) contentView.findViewById(R.id.frag_moudle_all_list_lv);

        backBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_back);
        rightBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_right);
        rightLeftBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_right_right);
        titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);

    }

    @Override
    public void setOnListener() {
        rfll.setEnabled(false);
        rfll.setLoadDataEnable(false);
        rfll.setOnRefreshListener(this);
        rfll.setOnLoadListener(this);
        backBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        rightLeftBtn.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as the row index, since this list adds no headers.
                if (position>=0&&messageMoudleList.size()!=0){
                    Bundle bundle = new Bundle();
                    // Rows 0, 1 and 3 each put their own FragmentID in the bundle, empty their
                    // flag preference and post both events; row 2 only puts its FragmentID.
                    switch (position){
                        case 0:
                            bundle.putInt("FragmentID",126);
                            MiraclePrefs.putString(mContext,R.string.notify_favourite,"");
                            // greenrobot EventBus delivers onEvent on the posting thread, so this
                            // fragment's own PingEvent handler re-reads the just-emptied
                            // preference at once and the row's flag drops before the new screen
                            // opens.
                            EventBus.getDefault().post(new PingEvent());
                            EventBus.getDefault().post(new MainMessageNotify());
                            break;
                        case 1:
                            bundle.putInt("FragmentID",123);
                            MiraclePrefs.putString(mContext,R.string.notify_community,"");
                            EventBus.getDefault().post(new PingEvent());
                            EventBus.getDefault().post(new MainMessageNotify());
                            break;
                        case 2:
                            bundle.putInt("FragmentID",125);
                            break;
                        case 3:
                            bundle.putInt("FragmentID",24);
                            MiraclePrefs.putString(mContext,R.string.notify_qxm,"");
                            EventBus.getDefault().post(new PingEvent());
                            EventBus.getDefault().post(new MainMessageNotify());
                            break;
                    }
                    Intent intent = new Intent();
                    intent.setClass(mContext,SubActivity.class);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }
        });
        EventBus.getDefault().register(this);
        initData();
        initAdapter();
    }

    /**
     * The list is created and filled here, so setOnListener must run before initAdapter or any
     * list event.
     */
    private void initData(){
        loadingDialog=new LoadingDialog(mContext);
        setTitle(getString(R.string.message_center));
        messageMoudleList = new ArrayList<>();
        initListData();
    }

    /**
     * Rebuilds all four rows from scratch. For row 0, the text comes from notify_content_moments
     * and the flag is set when notify_favourite is non-empty. Row 2 never gets a flag.
     */
    private void initListData() {
        Logger.debug("data", "R.string.notify_favourite :" + MiraclePrefs.getString(getActivity(), R.string.notify_favourite));
        strName = mContext.getResources().getStringArray(R.array.message_center_array);
        MessageMoudle moudle = null;
        String msgContent;
        boolean isHasMsg = false;
        messageMoudleList.clear();
        for (int i = 0; i < 4; i++) {
            moudle = new MessageMoudle();
            // The row ID equals the loop index, 0 to 3.
            moudle.setnId(i);
            if (strName.length>i){
                moudle.setStrName(strName[i]);
            }
            switch (i) {
                case 0:
                    msgContent = MiraclePrefs.getString(mContext, R.string.notify_content_moments);
                    Logger.debug("data", "R.string.notify_favourite :" + MiraclePrefs.getString(mContext, R.string.notify_favourite));
                    // Only an exact empty string counts as no message here; a null value would set
                    // the flag.
                    isHasMsg = !"".equals(MiraclePrefs.getString(mContext, R.string.notify_favourite));
                    break;
                case 1:
                    msgContent = MiraclePrefs.getString(mContext, R.string.notify_content_community);
                    isHasMsg = !"".equals(MiraclePrefs.getString(getActivity(), R.string.notify_community));
                    break;
                case 2:
                    msgContent = MiraclePrefs.getString(mContext, R.string.notify_content_talk);
                    isHasMsg = false;
                    break;
                case 3:
                    msgContent = MiraclePrefs.getString(mContext, R.string.notify_content_system);
                    isHasMsg = !"".equals(MiraclePrefs.getString(getActivity(), R.string.notify_qxm));
                    break;
                default:
                    msgContent = "";
                    isHasMsg = false;
                    break;
            }
            moudle.setStrContent(msgContent);
            moudle.setHasMessage(isHasMsg);
            messageMoudleList.add(moudle);
        }
    }

    /**
     * Updates the four existing row objects in place, keeping their names and IDs. It needs
     * initListData to have filled the list, because get(i) fails on fewer than four rows.
     */
    private void updateListData(){
        MessageMoudle moudle = null;
        String msgContent = "";
        boolean isHasMsg = false;
        for (int i = 0; i < 4; i++) {
            moudle = messageMoudleList.get(i);
            // Cases 0 to 3 cover every loop index, so msgContent and isHasMsg are always assigned
            // before use.
            switch (i) {
                case 0:
                    msgContent = MiraclePrefs.getString(mContext, R.string.notify_content_moments);
                    // TextUtils.isEmpty treats both null and empty as no message.
                    isHasMsg = !TextUtils.isEmpty(MiraclePrefs.getString(mContext,R.string.notify_favourite));
                    break;
                case 1:
                    msgContent = MiraclePrefs.getString(mContext, R.string.notify_content_community);
                    isHasMsg = !TextUtils.isEmpty(MiraclePrefs.getString(mContext,R.string.notify_community));
                    break;
                case 2:
                    msgContent = MiraclePrefs.getString(mContext, R.string.notify_content_talk);
                    isHasMsg = false;
                    break;
                case 3:
                    msgContent = MiraclePrefs.getString(mContext, R.string.notify_content_system);
                    isHasMsg = !TextUtils.isEmpty(MiraclePrefs.getString(mContext,R.string.notify_qxm));
                    break;
            }
            moudle.setStrContent(msgContent);
            moudle.setHasMessage(isHasMsg);
        }
    }


    private void initAdapter() {

        messageMoudleAdapter = new MessageAdapter(mContext,messageMoudleList,R.layout.item_message_moudle);
        listView.setAdapter(messageMoudleAdapter);
        // Notifying right after setAdapter redraws the rows that initListData has just built.
        notifyMessageAdapter();
    }

    public void onBackPress() {
        onBackPressed();
    }
    public void setRefreshComplete() {
        if (rfll != null) {
            rfll.setRefreshComplete();
        }
    }

    public void setHeaderRefreshing() {
        if (rfll != null) {
            rfll.headerRefreshing();
        }
    }

    public void notifyMessageAdapter() {
        if (messageMoudleAdapter != null) {
            messageMoudleAdapter.notifyDataSetChanged();
        }
    }

    public void onLoadEnable(boolean enable) {
        if (rfll != null) {
            rfll.setLoadDataEnable(enable);
        }
    }

    public void showTopTitle(String title) {
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    public void onLoadDataEnable(boolean enable) {
        if (rfll != null) {
            rfll.setLoadDataEnable(enable);
        }
    }

    public void onRefreshComplete() {
        // Has no null check, so rfll must be bound.
        rfll.setRefreshComplete();
    }

    public void setRightLeftIbtDrawable(int resId) {
        if (rightLeftBtn != null) {
            rightLeftBtn.setImageResource(resId);
        }
    }

    public void showRightLeftIbt() {
        if (rightLeftBtn != null) {
            rightLeftBtn.setVisibility(View.VISIBLE);
        }
    }

    public void setRightIbtDrawable(int resId) {
        if (rightBtn != null) {
            rightBtn.setImageResource(resId);
        }
    }

    public void showRightIbt() {
        if (rightBtn != null) {
            rightBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the header refresh animation, but onRefresh does no work.
     */
    public void refresh() {
        if (rfll != null) {
            rfll.headerRefreshing();
        }
    }

    public void setTitle(String title) {
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }


    @Override
    public void onLoad() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibt_top_bar_back) {
            onBackPressed();
        }

    }
    @Override
    public void onRefresh() {


    }

    /**
     * 在Fragment被detach的时候调用。
     */
    public void onDetach() {
        // Unregistering first stops the Ping and Level handlers from touching the list after
        // detach; the rcUtil reference is also dropped.
        EventBus.getDefault().unregister(this);
        rcUtil = null;
        super.onDetach();
    }
    /**
     * Only starts the header refresh state, because onRefresh loads nothing.
     */
    public void onEvent(CommunityEvent event) {
        if (rfll != null) {
            rfll.headerRefreshing();
        }
    }
    /**
     * Re-reads every row's text and flag, then redraws the list if the adapter exists.
     */
    public void onEvent(PingEvent event){
        updateListData();
        if (messageMoudleAdapter != null){
            messageMoudleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same re-read and redraw as for PingEvent.
     */
    public void onEvent(LevelEvent event){
        updateListData();
        if (messageMoudleAdapter != null){
            messageMoudleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves touches for other handlers.
        return false;
    }
}
