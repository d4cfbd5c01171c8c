/*
 * Shows one vote, identified by a news ID passed in the arguments, and lets the user pick options,
 * confirm, and (for the vote's author) close it. onCreateView runs initViews, which also builds
 * the two dialog callbacks in setListener; onActivityCreated then runs initData, which reads the
 * arguments, adds the head fragment and starts getVoteListTask. Voting and closing both go through
 * a confirmation NormalDialog, then post to the server, broadcast a CountEvent and reload the
 * list, which refreshes the count, flags and buttons. isSpecialVersion chooses between
 * single-choice (dialog on tap) and multi-choice (toggle, then confirm button) mode.
 */
package com.lanvinex.miracle.ui.subscription;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.event.CountEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.OptionUpload;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.model.Vote;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.adapter.VoteAdapter;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.IntegrationToast;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.NormalDialog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 功能：投票页面
 * 方式：指定新闻ID
 */
public class VoteFragment extends SubBasicFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ViewInitializer {
    private Button btBack;// 前一页按钮
    private Button btCutOff;// 结束投票按钮
    private TextView tvTitle;// 标题
    private TextView tvVotedNum;// 已参与投票的人样数
    private ListView lv;// 投票的listview
    /**
     * Upper bound on selectList, enforced only by selectItem in multi-choice mode; single-choice
     * mode always replaces the list with exactly one entry.
     */
    private int nMaxItem = 3;//限制可选项的个数
    private int nNewsID;// 讨论/投票ID
    private int nUserID;//作者id
    private LoadingDialog loadingDialog;// 加载框
    private NormalDialog voteDialog;// 投票提示弹窗
    private NormalDialog voteEndDialog;// 结束投票提示
    private LayoutInflater inflater;
    private RelativeLayout rlVote; // 确定投票按钮
    private List<Vote> list;// 数据源
    /**
     * Zero-based index into list, derived from the tapped row minus the header row; set only in
     * single-choice mode.
     */
    private int nPosition = -1;//记录选择的项
    private NormalDialog.OnYesClick onYesClick;// 确定投票时回调函数
    private NormalDialog.OnYesClick onYesEndClick;// 结束投票时的回调函数
    private int nTotalCount;// 参与投票人的总数
    private boolean isVoted;// 是否投过票 false 没投过  true 投过
    private int nVote;//是否投过票  0 未投票(未结束) 1 已投票(未结束) 2 已投票(已结束)
    private boolean isSpecialVersion;// 是否为大波版本
    private VoteAdapter adapter;
    /**
     * Shared by the confirm button, sendVoteTask and getStrOption; whatever it holds when the user
     * confirms is what gets sent.
     */
    private List<Vote> selectList;//记录已选择的项
    private Subscription item;
    
    /**
     * Arguments must carry either a serialized Subscription under "subcription_detail" or an int
     * under "subcription_id"; initHead leaves the page otherwise.
     */
    public static VoteFragment getInstance(Bundle bundle) {
        VoteFragment voteFragment = new VoteFragment();
        voteFragment.setArguments(bundle);
        return voteFragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.subcription_vote_fragment, container, false);
        initViews();
        return contentView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initData runs before the superclass call, so the head fragment transaction and the first
        // list request start as soon as the activity exists.
        initData();
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void initViews() {
        loadingDialog = new LoadingDialog(mContext);
        btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        btCutOff = (Button) contentView.findViewById(R.id.bt_top_bar_right);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        tvTitle.setText(R.string.publish_vote_detail);
        rlVote = (RelativeLayout) contentView.findViewById(R.id.rl_vote);
        lv = (ListView) contentView.findViewById(R.id.lv_vote);
        inflater = LayoutInflater.from(mContext);
        // Inflated with no parent and added as a footer, so it sits after the last option at list
        // position list.size() + 1, which onItemClick filters out.
        View footView = inflater.inflate(R.layout.foot_vote_list, null);
        tvVotedNum = (TextView) footView.findViewById(R.id.tv_vote_num);
        lv.addFooterView(footView);
        setListener();
    }
    
    @Override
    public void initData() {
        setPageFunction(mContext.getResources().getString(R.string.vote_detail_page));
        initHead();
        // Assigned here, after setListener has already run with the default false, so the
        // close-vote listener is registered in this branch instead.
        isSpecialVersion = MiracleApp.isInitialized();
        if (isSpecialVersion) {
            btCutOff.setOnClickListener(this);
        }
        // Captures the callbacks built in setListener; if that order changed, the dialogs would
        // get null callbacks and confirming would do nothing.
        voteDialog = new NormalDialog(mContext, onYesClick);
        voteEndDialog = new NormalDialog(mContext, onYesEndClick);
        list = new ArrayList<>();
        selectList = new ArrayList<>();
        adapter = new VoteAdapter(mContext, list);
        lv.setAdapter(adapter);
        getVoteListTask();
    }
    
    private void initHead() {
        // Picks the news ID and author ID from the arguments and forwards them in a fresh bundle
        // to SubscriptionHeadFragment, which shares btCutOff with this page.
        View headView = LayoutInflater.from(mContext).inflate(R.layout.head, null);
        Bundle bundle = new Bundle();
        Bundle b = getArguments();
        // A full Subscription takes priority; the plain ID path is only used when no Subscription
        // is present, and the author ID there is optional and stays 0 if absent.
        if (b.containsKey("subcription_detail")) {
            Object object = b.getSerializable("subcription_detail");
            if (object instanceof Subscription) {
                item = (Subscription) object;
                nNewsID = item.getnNewsID();
                nUserID = item.getnUserID();
                if (item != null) {
                    bundle.putSerializable("subcription_detail", item);
                }
            }
        } else if (b.containsKey("subcription_id")) {
            int nId = b.getInt("subcription_id");
            if (b.containsKey("subcription_userid")) {
                nUserID = b.getInt("subcription_userid");
            }
            nNewsID = nId;
            // An ID of 0 is not forwarded, so the head fragment then gets an empty bundle.
            if (nNewsID != 0) {
                bundle.putInt("subcription_id", nNewsID);
            }
        } else {
            // With neither key the page leaves at once and returns, so no head fragment or header
            // row is added.
            onBackPressed();
            return;
        }
        SubscriptionHeadFragment headFragment = SubscriptionHeadFragment.getInstance(bundle, btCutOff);
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(R.id.head_frame, headFragment);
        ft.commit();
        // The header row occupies list position 0, shifting every option down by one; onItemClick
        // relies on this offset.
        lv.addHeaderView(headView);
    }
    
    @Override
    public void setListener() {
        // In the normal call order isSpecialVersion is still false here, so this branch does not
        // run; initData registers the listener instead.
        if (isSpecialVersion) {
            btCutOff.setOnClickListener(this);
        }
        btBack.setOnClickListener(this);
        lv.setOnItemClickListener(this);
        rlVote.setOnClickListener(this);
        onYesClick = new NormalDialog.OnYesClick() {
            @Override
            public void onClick() {
                sendVoteTask();
            }
        };
        onYesEndClick = new NormalDialog.OnYesClick() {
            @Override
            public void onClick() {
                // Re-checked at confirm time because nVote may have changed since the dialog
                // opened; 2 means the vote is already closed.
                if (nVote != 2) {
                    sendCutOffTask();
                }
            }
        };
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.lv_vote) {
            // Position 0 is the header row added in initHead, not an option.
            if (position == 0) {
                return;
            }
            if (!isSpecialVersion) {
                // Accepts only option rows: with 3 options, positions 1 to 3 map to indexes 0 to
                // 2, and position 4 (the footer) fails position <= list.size().
                if (!isVoted && position <= list.size()) {
                    nPosition = position - 1;
                    selectList.clear();
                    selectList.add(list.get(nPosition));
                    // Single-choice mode confirms immediately in a dialog quoting the one chosen
                    // option name; no separate confirm button is shown.
                    voteDialog.show(mContext.getString(R.string.dialog_is_vote,
                            "“" + list.get(nPosition).getStrOptionName() + "”"));
                }
            } else {
                if (!isVoted && position <= list.size()) {
                    int nPositionMulti = position - 1;
                    selectItem(list.get(nPositionMulti), nPositionMulti);
                }
            }
        }
    }
    
    /**
     * 功能：多次选择记录
     */
    
    private void selectItem(Vote item, int position) {
        // Toggles the option and keeps the adapter's selected flags in sync with selectList; with
        // nMaxItem 3 and three already picked, tapping a fourth does nothing, while tapping a
        // picked one removes it.
        if (selectList.contains(item)) {
            selectList.remove(item);
            list.get(position).setSelected(false);
        } else if (selectList.size() < nMaxItem) {
            selectList.add(item);
            list.get(position).setSelected(true);
        }
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back:// 返回上一页面
                onBackPressed();
                break;
            case R.id.bt_top_bar_right:// 点击关闭投票事件 -- 大波版本
                if (nVote != 2) {
                    voteEndDialog.show(mContext.getResources().getString(R.string.moment_vote_is_cut_off));
                }
                break;
            case R.id.rl_vote:// 点击 确定投票事件，弹出确认对话框
                // Guards against confirming with nothing selected; the dialog text then lists each
                // chosen name in quotes, separated by two spaces.
                if (selectList == null || selectList.size() <= 0) {
                    ToastUtil.show(mContext, R.string.moment_erroe_vote_no_item);
                } else {
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < selectList.size(); i++) {
                        buffer.append("“");
                        buffer.append(selectList.get(i).getStrOptionName());
                        buffer.append("”").append("  ");
                    }
                    voteDialog.show(mContext.getString(R.string.dialog_is_vote, buffer.toString()));
                }
                break;
        }
    }
    
    
    /**
     * 功能:获取投票信息列表
     */
    private void getVoteListTask() {
        // loadingDialog is null only after onDetach, so this stops requests once the fragment is
        // gone.
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.show();
        TreeMap<String, Serializable> treeMap = new TreeMap<>();
        treeMap.put("nNewsID", String.valueOf(nNewsID));
        treeMap.put("nUserID", NetClient.getUserId());
        NetClient.postAsync(mContext, "News.getVoteOptionList", treeMap,
                new HttpCallbackAdapter() {
                    @Override
                    public void onSuccess(Result<Object> data) {
                        // Callbacks can arrive after onDetach has cleared the fields; the null
                        // check returns before touching any view.
                        if (loadingDialog == null) {
                            return;
                        }
                        loadingDialog.dismiss();
                        nTotalCount = data.getnCount();
                        list.clear();
                        // The list object is refilled in place rather than replaced because the
                        // adapter holds the same reference.
                        list.addAll(data.getVoteOptionList());
                        nVote = data.getnIsVote();
                        // nIsVote 1 and 2 both count as voted, so the options become read-only and
                        // the adapter shows results; only 0 keeps voting open.
                        isVoted = (data.getnIsVote() == 1) || (data.getnIsVote() == 2);
                        tvVotedNum.setText(String.valueOf(nTotalCount));
                        // The confirm button appears only in multi-choice mode and only while the
                        // user has not voted.
                        rlVote.setVisibility(isSpecialVersion && !isVoted ? View.VISIBLE : View.GONE);
                        if (isSpecialVersion) {
                            // The close button is shown only when the logged-in user ID matches
                            // the author ID; its label then reflects whether nVote is already 2
                            // (closed).
                            btCutOff.setVisibility(isSpecialVersion
                                    && NetClient.getUserId().equals(String.valueOf(nUserID)) ? View.VISIBLE : View.GONE);
                            if (isSpecialVersion
                                    && NetClient.getUserId().equals(String.valueOf(nUserID))) {
                                btCutOff.setText(nVote != 2 ? R.string.moment_vote_cut_off
                                        : R.string.moment_vote_cut_off_end);
                            }
                        }
                        adapter.setShowResult(isVoted);
                        adapter.notifyDataSetChanged();
                        IntegrationToast.showToast(mContext, 2);
                    }

                    @Override
                    public void onFailure(String strMsg) {
                        if (loadingDialog == null) {
                            return;
                        }
                        loadingDialog.dismiss();
                        ToastUtil.show(mContext, strMsg);
                    }

                    @Override
                public void onError(int intErrorNo, String strMsg) {
                        if (loadingDialog == null) {
                            return;
                        }
                        loadingDialog.dismiss();
                    }
                }
        );
    }
    
    /**
     * Converts the selected options into a JSON list of OptionUpload objects carrying only option
     * IDs; returns an empty string when nothing is selected, which sendVoteTask treats as a reason
     * to stop.
     */
    private String getStrOption() {
        if (selectList != null && selectList.size() > 0) {
            List<OptionUpload> list = new ArrayList<>();
            for (int i = 0; i < selectList.size(); i++) {
                OptionUpload option = new OptionUpload();
                option.setnOptionID(selectList.get(i).getnOptionID());
                list.add(option);
            }
            return ResultParser.listToJson(list);
        }
        return "";
    }
    /**
     * 功能：点击 确定投票时触发的接口
     */
    private void sendVoteTask() {
        if (selectList == null || selectList.size() <= 0) {
            ToastUtil.show(mContext, R.string.moment_erroe_vote_no_item);
            return;
        }
        String strOptionJson = getStrOption();
        if (TextUtils.isEmpty(strOptionJson)) {
            return;
        }
        // The confirmation dialog is closed only after the checks pass, so an empty selection
        // leaves it open.
        voteDialog.dismiss();
        loadingDialog.show();
        TreeMap<String, Serializable> treeMap = new TreeMap<>();
        treeMap.put("nNewsID", String.valueOf(nNewsID));
        treeMap.put("nUserID", NetClient.getUserId());
        treeMap.put("strOptionJson", strOptionJson);
        NetClient.postAsync(mContext, "News.vote", treeMap,
                new HttpCallbackAdapter() {
                    @Override
                    public void onSuccess(Result<Object> data) {
                        // onSuccess does not dismiss the loading dialog itself; getVoteListTask
                        // shows it again and dismisses it when the reload finishes.
                        EventBus.getDefault().post(new CountEvent(nNewsID));
                        getVoteListTask();
                    }

                    @Override
                    public void onFailure(String strMsg) {
                        if (loadingDialog == null) {
                            return;
                        }
                        loadingDialog.dismiss();
                        ToastUtil.show(mContext, strMsg);
                    }

                    @Override
                public void onError(int intErrorNo, String strMsg) {
                        if (loadingDialog == null) {
                            return;
                        }
                        loadingDialog.dismiss();
                    }
                }
        );
    }
    
    /**
     * 功能：结束投票时触发的接口
     */
    private void sendCutOffTask() {
        // Repeats the dialog's checks: only an open vote (nVote not 2) and only its author, by
        // comparing the user ID string with nUserID, can close it.
        if (nVote != 2 && NetClient.getUserId().equals(String.valueOf(nUserID))) {
            loadingDialog.show();
            voteEndDialog.dismiss();
            TreeMap<String, Serializable> treeMap = new TreeMap<>();
            treeMap.put("nNewsID", String.valueOf(nNewsID));
            treeMap.put("nUserID", NetClient.getUserId());
            Log.v("treemap", treeMap.toString());
            NetClient.postAsync(mContext, "News.endVote", treeMap,
                    new HttpCallbackAdapter() {
                        @Override
                        public void onSuccess(Result<Object> data) {
                            // Same follow-up as a successful vote: other listeners get a
                            // CountEvent for this news ID and the reload switches the button label
                            // to the closed state.
                            EventBus.getDefault().post(new CountEvent(nNewsID));
                            getVoteListTask();
                        }

                        @Override
                        public void onFailure(String strMsg) {
                            if (loadingDialog == null) {
                                return;
                            }
                            loadingDialog.dismiss();
                            ToastUtil.show(mContext, strMsg);
                        }

                        @Override
                public void onError(int intErrorNo, String strMsg) {
                            if (loadingDialog == null) {
                                return;
                            }
                            loadingDialog.dismiss();
                        }
                    }
            );
        }
    }
    
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public void onDetach() {
        // Clearing the fields here is what the loadingDialog null checks in every network callback
        // detect, so late responses after detach return without touching views.
        btBack = null;
        tvTitle = null;
        tvVotedNum = null;
        lv = null;
        loadingDialog = null;
        voteDialog = null;
        voteEndDialog = null;
        inflater = null;
        rlVote = null;
        btCutOff = null;
        item = null;
        adapter = null;
        list = null;
        selectList = null;
        onYesClick = null;
        onYesEndClick = null;
        super.onDetach();
    }
    
}
