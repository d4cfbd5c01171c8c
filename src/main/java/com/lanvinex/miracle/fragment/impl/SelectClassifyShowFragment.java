/*
 * Lets the user pick a classify entry from the local greenDAO database and returns it to the
 * calling activity as a result. The chain runs onCreateView, then initViews, setListener and init.
 * init queries rows with isdeleted 0 and ishide 0, ordered by status ascending, on FileUtil's
 * executor. It then signals the handler, which on the UI side builds a fresh adapter over that
 * list. Tapping a row packs the name and id into the result intent, sets RESULT_OK and goes back.
 * onDetach nulls the list view, so a query that finishes late changes nothing.
 */
package com.lanvinex.miracle.fragment.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.sql.DaoMasterManager;
import com.lanvinex.miracle.sql.model.Classify;
import com.lanvinex.miracle.sql.model.ClassifyDao;
import com.lanvinex.miracle.ui.adapter.LocationClassifyAdapter;
import com.lanvinex.miracle.util.FileUtil;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class SelectClassifyShowFragment extends SubBasicFragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {
    private RefreshLoadLayout p2rv;
    private ListView lvClassify;
    private Button btBack = null;
    private static String msg = "";

    private TextView titleTv;

    private LocationClassifyAdapter adapter;
    private List<Classify> classifyList;

    private Intent intent;
    private Bundle bundle;
    private ClassifyDao dao;
    private List<Classify> sqlList;

    /**
     * The "what" value sent when the query completes; handleMessage reacts to every message
     * without checking it.
     */
    private static int GET_CLASSIFY_DATA = 0x01;
    public static final String CLASSIFY_NAME_KEY = "classify_name";
    public static final String CLASSIFY_ID_KEY = "classify_id";

    private static String tag = "ClassifyShowFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_classify_show,
                container, false);
        setPageFunction(mContext.getResources().getString(
                R.string.publish_classify));
        initViews();
        return contentView;
    }

    public static SelectClassifyShowFragment getInstance(Bundle bundle) {
        SelectClassifyShowFragment f = new SelectClassifyShowFragment();

        f.setArguments(bundle);
        return f;
    }

    /**
     * 初始化控件;
     */
    private void initViews() {
        p2rv = (RefreshLoadLayout) contentView
                .findViewById(R.id.frag_classify_show_top_prfv);
        lvClassify = (ListView) contentView
                .findViewById(R.id.frag_classify_show_top_lv);
        btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        titleTv.setText(mContext.getResources().getString(R.string.select_classify));
        setListener();
    }

    /**
     * 设置监听事件;
     */
    private void setListener() {
        p2rv.setOnRefreshListener(this);
        // Pull-down and load-more are switched off because the list comes only from the local
        // table.
        p2rv.setEnabled(false);
        p2rv.setLoadDataEnable(false);
        lvClassify.setOnItemClickListener(this);
        btBack.setOnClickListener(new BackClickListener());
        init();

    }

    /**
     * 初始化 数据
     */
    private void init() {
        classifyList = new ArrayList<>();
        intent = new Intent();
        bundle = new Bundle();
        // With no database context the method returns before querying, so no adapter is ever set
        // and the list stays empty.
        if (DaoMasterManager.getInstance().getContext() == null) {
            return;
        }
        dao = DaoMasterManager.getInstance().getDaoSession().getClassifyDao();
        FileUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread; the result waits in sqlList until the handler picks
                // it up.
                sqlList = new ArrayList<>();
                sqlList = dao.queryBuilder()
                        .where(ClassifyDao.Properties.isdeleted.eq(0))
                        .where(ClassifyDao.Properties.ishide.eq(0))
                        .orderAsc(ClassifyDao.Properties.status).list();
                handler.sendEmptyMessage(GET_CLASSIFY_DATA);
            }
        });
    }

    /**
     * Created without an explicit looper, so it is bound to the thread that creates the fragment,
     * and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // lvClassify is null after onDetach, so a message arriving after detach is ignored.
            if (lvClassify != null) {
                classifyList = sqlList;
                // Each message creates a new adapter over the queried list instead of updating the
                // old one.
                adapter = new LocationClassifyAdapter(getActivity(), classifyList);
                lvClassify.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 下拉刷新数据;
     */
    @Override
    public void onRefresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 点击 获取 classifylistView List 中的数据;
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Log.i(tag, "" + position);
        Classify classify = (Classify) adapter.getItem(position);
        bundle.putString(CLASSIFY_NAME_KEY, classify.getName());
        // The id goes through toString and Integer.valueOf, e.g. 12 becomes "12" and then 12; a
        // value outside int range would throw NumberFormatException.
        bundle.putInt(CLASSIFY_ID_KEY,
                Integer.valueOf(classify.getClassifyid().toString()));
        intent.putExtras(bundle);
        // The result is set on the activity before going back so the caller receives the chosen
        // name and id.
        getActivity().setResult(Activity.RESULT_OK, intent);
        onBackPressed();
    }

    /**
     * 自定义 BackClickListener 点击监听事件;
     */
    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.bt_top_bar_back) {
                onBackPressed();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDetach() {
        // Dropping the lists and views lets the handler check above detect that the fragment is
        // gone.
        classifyList = null;
        sqlList = null;
        p2rv = null;
        lvClassify = null;
        super.onDetach();
    }
}
