/*
 * Shows a server-fetched, paged list of wish texts and copies a tapped wish into the word field of
 * the fragment tagged "PostCardReverseFragment", then pops back. setOnListener wires the listeners
 * and ends by calling headerRefreshing, which shows the spinner and loads page 1. Pull-to-refresh
 * calls getDataList(false) and load-more calls getDataList(true). Each request replaces any
 * unfinished earlier task, and its result goes to notifyDataChanged, which replaces or appends to
 * datas, the list the adapter also holds. curPage is advanced before a load-more request and
 * stepped back if that request fails.
 */
package com.lanvinex.miracle.fragment.impl;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Wishes;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.ui.adapter.WishesAdapter;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class PostCardSendWordFragment extends AbstractFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, RefreshLoadLayout.OnLoadListener {
    private RefreshLoadLayout p2rView;
    private TextView tvTitle;
    private ListView lView;
    private Button btBack;
    private MyAsyncTask asyncTask;
    /**
     * Sent as nPageSize with every request.
     */
    private final int PAGE_SIZE = 10;
    /**
     * One-based number of the page last requested.
     */
    private int curPage = 1;
    /**
     * The same list instance is handed to WishesAdapter, so it is only cleared and refilled in
     * place, then the adapter is notified.
     */
    private List<Wishes> datas = new ArrayList<>();

    public static PostCardSendWordFragment getInstance(Bundle data) {
        PostCardSendWordFragment fragment = new PostCardSendWordFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.post_card_send_word_fragment,
                container, false);
        btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        tvTitle.setText(getResources().getString(
                R.string.post_card_title_send_word));
        setPageFunction(mContext.getResources().getString(R.string.post_card_send_word_page));
        //初始化控件
        p2rView = (RefreshLoadLayout) contentView.findViewById(R.id.pv_pc_sd_fragment_recommend);
        lView = (ListView) contentView.findViewById(R.id.lv_pc_sd_fragment_recommend);
        WishesAdapter wishesAdapter = new WishesAdapter(getActivity().getApplication(), datas);
        lView.setAdapter(wishesAdapter);
        return contentView;
    }

    @Override
    public void setOnListener() {
        btBack.setOnClickListener(this);
        p2rView.setOnRefreshListener(this);
        p2rView.setOnLoadListener(this);
        lView.setOnItemClickListener(this);
        p2rView.setViewOnScrollListener(new RefreshLoadOnScrollListener(p2rView));

        headerRefreshing();//执行刷新加载数据
    }

    /*
*  执行自动刷新
*/
    public void headerRefreshing() {
        // The spinner is set through a Runnable queued on the view, while the request below starts
        // at once.
        p2rView.post(new Runnable() {
            @Override
            public void run() {
                p2rView.setRefreshing(true);
            }
        });
        getDataList(false);
    }

    @Override
    public void onRefresh() {
        getDataList(false);
    }

    @Override
    public void onLoad() {
        getDataList(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.bt_top_bar_back) {
            // The back button and a successful pick both restore landscape orientation before
            // popping this page.
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            popBack();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A wish with empty content shows a toast and leaves the page open.
        Wishes sendSave = datas.get(position);
        String content = sendSave.getStrContent();
        if (!TextUtils.isEmpty(content)) {
            switchFragment(content);
        } else {
            ToastUtil.show(getActivity(), getString(R.string.content_not_null));
        }

    }

    /**
     * 选择栏目成功，返回反面，并设置文字信息
     */
    private void switchFragment(String content) {
        FragmentManager manager = getFragmentManager();

        // Reaches the reverse fragment by the tag PostCardTempSelectFragment adds it under, and
        // writes the text straight into its EditText.
        Fragment fragment = manager.findFragmentByTag("PostCardReverseFragment");
        View view = fragment.getView();
        EditText edit = (EditText) view.findViewById(R.id.et_word_content);
        edit.setText(content);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        popBack();
    }

    /**
     * 获取数据列表
     *
     * @param loadMore
     */
    public void getDataList(final boolean loadMore) {
        // An unfinished earlier request is cancelled before the new task is built.
        if (asyncTask != null
                && asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            asyncTask.cancel(true);
        }
        asyncTask = new MyAsyncTask(getActivity());
        asyncTask.setListener(new CompleteListener() {

            @Override
            public void onComplete(Result<Object> result) {
                notifyDataChanged(result, loadMore);
            }
        });

        // After pages 1 and 2 are loaded, a load-more sets curPage to 3 and sends nPage=3. A
        // refresh resets it to 1 and turns load-more back on.
        if (loadMore) {
            curPage++;
        } else {
            curPage = 1;// 第一次加载
            p2rView.setLoadDataEnable(true);
        }
        // nType is always "0". Only the page number changes between calls.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("nType","0");
        params.put("nPageSize", String.valueOf(PAGE_SIZE));
        params.put("nPage", String.valueOf(curPage));

        asyncTask.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS)
                .setMethodName("News.getWishesList").setParams(params);
        asyncTask.execute();
    }

    private void notifyDataChanged(Result<Object> result, boolean isLoad) {
        int nStatus = result.getnFlag();
        // Any nFlag other than 1 counts as failure. The spinner stops, load-more stays enabled,
        // and a failed load-more gives back its page so a retry asks for the same one.
        if (nStatus != 1) {
            ToastUtil.showError(getActivity(), result.getStrError());
            p2rView.setLoadDataEnable(true);
            p2rView.setRefreshComplete();
            if (isLoad) {
                curPage--;
            }
            return;
        }

        List<Wishes> beans = result.getArrWishesList();

        // A refresh empties the list first, so it shows only page 1. A load-more appends.
        if (!isLoad) {
            datas.clear();
        }

        if (beans != null && !beans.isEmpty()) {
            datas.addAll(beans);
        }
        notifyAdapter(lView);
        p2rView.setRefreshComplete();
        // Load-more stays on while pages remain. For example, curPage 2 with nMaxPage 3 keeps it
        // on, and curPage 3 turns it off.
        p2rView.setLoadDataEnable(curPage < result.getnMaxPage());

    }

    @Override
    public void releaseRes() {
        // Detaches the back button listener and drops the view references held here.
        if (btBack != null) {
            btBack.setOnClickListener(null);
            btBack = null;
        }
        tvTitle = null;
    }
}
