/*
 * Shows the paged list of punch-card records for one subscription item, and lets the current user
 * punch the card for it. onCreateView runs initViews, which finds the views and wires listeners
 * through setListener; onActivityCreated then runs initData, which reads the cached user profile,
 * adds the subscription head, binds the adapter and starts a refresh. getPunchCardListTask sends a
 * page request whose reply goes to onRequestListener, and that listener fills the shared list and
 * advances nPage. A click on rlPunchCard sends a punch request; on success updateListForSucc
 * changes the list locally and the list scrolls to the user's row. onDetach cancels both requests
 * and drops all references.
 */
package com.lanvinex.miracle.ui.subscription;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.event.CountEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.PunchCard;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.PunchCardAdapter;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

/**
 * 打卡Fragment
 */
public class PunchCardFragment extends SubBasicFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        ViewInitializer, RefreshLoadLayout.OnLoadListener,
        RefreshLoadLayout.OnRefreshListener {

    private Button btBack;
    private TextView tvTitle;
    private RefreshLoadLayout p2rv;
    private ListView lv;
    private LoadingDialog loadingDialog;
    private Button btRight;
    private RelativeLayout rlPunchCard;
    /**
     * Next page to request; a refresh resets it to 1 and each successful page reply increments it.
     */
    private int nPage = 1;
    private int nPageSize = AppConstants.DEFAULT_PAGE_SIZE;
    private PunchCardAdapter adapter;
    private List<PunchCard> list;
    private Subscription item;
    /**
     * Subscription id sent with both the list request and the punch request; set by initHead from
     * the arguments.
     */
    private int nNewsID;
    /**
     * Profile values read from MiraclePrefs in initData; used only to build the local row inserted
     * after a first successful punch.
     */
    private String strUserNickName;
    private String strAgencyName;
    private String strImageUrl;
    private int nUserID;

    /** 详情响应监听 */
    private CompleteListener onRequestListener;
    /** 打卡响应监听 */
    private CompleteListener onpunchCardRequestListener;

    /**
     * At most one list request is kept; starting a new one cancels the previous one if it has not
     * finished.
     */
    private MyAsyncTask getPunchCardTask;

    private MyAsyncTask punchCardTask;
    public static final String SELECT_TOPIC="select_topic";
    public static final String SELECT_TOPIC_ID="select_topic_id";

    /**
     * 获取实例
     */
    public static PunchCardFragment getInstance(Bundle bundle) {
        PunchCardFragment fragment = new PunchCardFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.subcription_punch_card_fragment, container, false);
        initViews();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initData runs before the base onActivityCreated and relies on the views that initViews
        // found during onCreateView.
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initViews() {
        // Created before setListener runs, because setListener attaches the cancel listener to
        // this dialog.
        loadingDialog = new LoadingDialog(mContext);
        p2rv = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv_punch_card);
        lv = (ListView) contentView.findViewById(R.id.lv_punch_card);
        btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        rlPunchCard = (RelativeLayout) contentView.findViewById(R.id.rl_punch_card);
        tvTitle.setText(R.string.publish_punch_card_detail);
        btRight = (Button) contentView.findViewById(R.id.bt_top_bar_right);

        // Must come after every findViewById above, since setListener uses p2rv, loadingDialog,
        // rlPunchCard, btBack and lv directly.
        setListener();
    }

    @Override
    public void initData() {
        setPageFunction(mContext.getResources().getString(R.string.punch_card_detail_page));
        initHead();
        // Cached here so that a successful punch can add the user's own row without another
        // request.
        strAgencyName = MiraclePrefs.getString(mContext,
                R.string.NewMiracle_strAgencyName);
        strImageUrl = MiraclePrefs.getString(mContext,
                R.string.NewMiracle_strPhoto);
        strUserNickName = MiraclePrefs.getString(mContext,
                R.string.NewMiracle_strNickName);
        nUserID = MiraclePrefs.getInt(mContext,
                R.string.NewMiracle_nUserID);

        // The fragment and the adapter share this list; both listeners change it and then call
        // notifyDataSetChanged.
        list = new ArrayList<>();
        adapter = new PunchCardAdapter(mContext, list);
        lv.setAdapter(adapter);

        headerRefreshing();
    }

    /**
     * 自动开始刷新
     */
    public void headerRefreshing() {
        // Only the refresh indicator is posted to run later; the list request itself starts at
        // once on the next line.
        p2rv.post(new Runnable() {
            @Override
            public void run() {
                p2rv.setRefreshing(true);
            }
        });
        getPunchCardListTask(false);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh starts again from page 1.
        getPunchCardListTask(false);
    }

    @Override
    public void onLoad() {
        // Load-more asks for page nPage, which the last successful reply has already advanced.
        getPunchCardListTask(true);
    }

    /**
     * The "subcription_detail" object wins over "subcription_id". If the arguments hold neither,
     * the fragment goes back and no head is added. The head fragment gets a bundle with only the
     * chosen key, and it also gets btRight.
     */
    private void initHead() {
        View headView = LayoutInflater.from(mContext).inflate(R.layout.head, null);
        Bundle bundle = new Bundle();
        Bundle b = getArguments();
        if (b.containsKey("subcription_detail")) {
            Object obj = b
                    .getSerializable("subcription_detail");
            if (obj instanceof Subscription) {
                item = (Subscription) obj;
                nNewsID = item.getnNewsID();
                if (item != null) {
                    bundle.putSerializable("subcription_detail",
                            item);
                }
            }
        } else if (b.containsKey("subcription_id")) {
            nNewsID = b
                    .getInt("subcription_id");
            if (nNewsID != 0) {
                bundle.putInt("subcription_id",
                        nNewsID);
            }
        } else {
            onBackPressed();
            return;
        }

        SubscriptionHeadFragment headFragment = SubscriptionHeadFragment.getInstance(bundle, btRight);
        FragmentTransaction transaction = getActivity()
                .getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.head_frame, headFragment);
        transaction.commit();

        // The header takes list position 0, so data row i appears at list position i + 1.
        lv.addHeaderView(headView);
    }

    @Override
    public void setListener() {
        p2rv.setViewOnScrollListener(new RefreshLoadOnScrollListener(p2rv));
        // Cancelling the loading dialog cancels both the list request and the punch request.
        loadingDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelTask(getPunchCardTask);
                        cancelTask(punchCardTask);
                    }
                });
        rlPunchCard.setOnClickListener(this);
        btBack.setOnClickListener(this);
        onRequestListener = new CompleteListener() {
            @Override
            public void onComplete(Result<Object> result) {
                // Flag 1 is success: page 1 replaces the list and later pages are appended. For
                // example, with nMaxPage 3, loading page 3 sets nPage to 4, which is greater than
                // 3, so load-more is turned off. Flag -1 empties the list. Any other flag leaves
                // the list as it is. The refresh indicator is stopped in every case.
                if (result.getnFlag() == 1) {
                    if (nPage == 1) {
                        list.clear();
                    }
                    list.addAll(result.getPuchCardRcordList());
                    nPage++;
                    if (nPage > result.getnMaxPage()) {
                        p2rv.setLoadDataEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                } else if (result.getnFlag() == -1) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                p2rv.setRefreshComplete();
            }
        };

        onpunchCardRequestListener = new CompleteListener() {
            @Override
            public void onComplete(Result<Object> result) {
                // The dialog is dismissed whatever the flag. Flag 0 shows the server's error text,
                // and other failure values show nothing.
                loadingDialog.dismiss();
                if (result.getnFlag() == 1) {
                    updateListForSucc();
                    //调整位置
                    final int position = getnMyPosition();
                    // The scroll is posted 200 ms after the adapter was notified. Adding 1 skips
                    // the header row, so list index 0 scrolls to list position 1.
                    if (position != -1) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lv.setSelection(position + 1);
                            }
                        }, 200);
                    }
                    ToastUtil.show(mContext,
                            R.string.publish_punchcard_success);
                } else if (result.getnFlag() == 0) {
                    ToastUtil.show(mContext, result.getStrError());
                }
            }
        };

        p2rv.setOnRefreshListener(this);
        p2rv.setOnLoadListener(this);
        lv.setOnItemClickListener(this);

    }

    /**
     * If the current user has no row yet, a CountEvent with nNewsID is posted and a new row is put
     * at the top with count 1, day 1 and the current time in seconds. If a row exists, its count
     * goes up by one and its time is set to now, while its day value stays the same.
     */
    private void updateListForSucc() {
        int index = isHaveMySelf();
        if(index==-1){
            EventBus.getDefault().post(new CountEvent(nNewsID));
            // 追加一个
            PunchCard card = new PunchCard();
            card.setStrAgencyName(strAgencyName);
            card.setStrNickName(strUserNickName);
            card.setnUserID(nUserID);
            card.setnPushCardCount(1);
            card.setnPushCardDay(1);
            card.setnPushCardTime((int) (System.currentTimeMillis() / 1000));
            card.setStrPhoto(strImageUrl);
            list.add(0, card);
        }else{
            // 更新打卡时间
            PunchCard card = list.get(index);
            // The stored time is in seconds and is turned into milliseconds for the Calendar.
            long time = card.getnPushCardTime() * 1000;
            int day = card.getnPushCardDay();
            card.setnPushCardCount(card.getnPushCardCount() + 1);


            Calendar today = Calendar.getInstance();
            Calendar cardDay = Calendar.getInstance();
            cardDay.setTimeInMillis(time);
            int todayWhatDay = 0;
            int cardDayWhatDay = 0;
            if (today.get(Calendar.YEAR) == cardDay.get(Calendar.YEAR) &&
                    today.get(Calendar.MONTH) == cardDay.get(Calendar.MONTH)) {
                todayWhatDay = today.get(Calendar.DATE);
                cardDayWhatDay = cardDay.get(Calendar.DATE);
            }

            card.setnPushCardTime((int) (System.currentTimeMillis() / 1000));
            // The same card object was changed in place; setting it back keeps its index.
            list.set(index, card);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the index of the first row whose user id, as a string, equals NetClient.getUserId(),
     * or -1 if none matches. The id from MiraclePrefs is not used here.
     */
    private int isHaveMySelf() {
        for (int i = 0; i < list.size(); i++) {
            PunchCard card = list.get(i);
            if (String.valueOf(card.getnUserID()).equals(NetClient.getUserId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same search as isHaveMySelf; the index it returns does not count the header row.
     */
    private int getnMyPosition() {
        for (int i = 0; i < list.size(); i++) {
            PunchCard card = list.get(i);
            if (NetClient.getUserId().equals(String.valueOf(card.getnUserID()))) {

                return  i;
            }
        }
        return -1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;
            case R.id.rl_punch_card:
                punchCardTask();
                break;
        }
    }

    /**
     * When isLoad is false, the page goes back to 1 and load-more is turned on again; when it is
     * true, the current nPage is kept. For example, a refresh of news 12 sends nType 1, nNewsID
     * 12, nPage 1 and the default page size to "News.getPuchCardRcordList".
     */
    private void getPunchCardListTask(boolean isLoad) {
        if (!isLoad) {
            nPage = 1;
            p2rv.setLoadDataEnable(true);
        }
        if (getPunchCardTask != null
                && getPunchCardTask.getStatus() != AsyncTask.Status.FINISHED) {
            getPunchCardTask.cancel(true);
        }

        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("nType", "1");
        params.put("nNewsID", String.valueOf(nNewsID));
        params.put("nPage", String.valueOf(nPage));
        params.put("nPageSize", String.valueOf(nPageSize));
        getPunchCardTask = new MyAsyncTask(mContext);
        getPunchCardTask.setListener(onRequestListener);
        getPunchCardTask.setParams(params)
                .setRequestType(MyAsyncTask.RequestType.ENCRYPT)
                .setMethodName("News.getPuchCardRcordList");
        getPunchCardTask.execute();
    }

    /**
     * Cancels an unfinished earlier punch, shows the blocking dialog, and sends one punch (nCount
     * 1) for the user id from NetClient.
     */
    private void punchCardTask() {
        if (punchCardTask != null
                && punchCardTask.getStatus() != AsyncTask.Status.FINISHED) {
            punchCardTask.cancel(true);
        }
        loadingDialog.show();
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("nUserID", NetClient
                .getUserId());
        params.put("nNewsID", String.valueOf(nNewsID));
        params.put("nCount", String.valueOf(1));
        punchCardTask = new MyAsyncTask(mContext);
        punchCardTask.setListener(onpunchCardRequestListener);
        punchCardTask.setParams(params)
                .setRequestType(MyAsyncTask.RequestType.ENCRYPT)
                .setMethodName("News.puchcard");
        punchCardTask.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDetach() {
        // Both requests are cancelled before the view, data and listener references are cleared,
        // and then the base onDetach runs.
        cancelTask(getPunchCardTask);
        cancelTask(punchCardTask);
        tvTitle = null;
        btBack = null;
        p2rv = null;
        lv = null;
        loadingDialog = null;
        btRight = null;
        rlPunchCard = null;
        adapter = null;
        list = null;
        item = null;
        strUserNickName = null;
        strAgencyName = null;
        strImageUrl = null;

        onRequestListener = null;
        onpunchCardRequestListener = null;

        getPunchCardTask = null;
        punchCardTask = null;
        super.onDetach();
    }
}
