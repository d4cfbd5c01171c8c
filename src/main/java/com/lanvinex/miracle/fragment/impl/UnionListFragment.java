/*
 * Shows a paged list of unions from Organization.getOrganizationList for the user's agency, with
 * pull-to-refresh, load-more and a join request on each row. setOnListener wires the action bar,
 * the RefreshLoadLayout and the adapter and then starts the first refresh; fetches go through
 * getContentActivityList and land in notifyDataChanged, which turns each returned Community into
 * an Organization row through toOrganization. contentList is used by the adapter and the click
 * handlers, and each change to it is followed by notifyAdapter. A join request runs through
 * applyJoin while loadDialog is shown, and onDetach drops the views and the list and cancels the
 * pending fetch.
 */
package com.lanvinex.miracle.fragment.impl;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.Community;
import com.lanvinex.miracle.model.OnListClickListener;
import com.lanvinex.miracle.model.Organization;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.ui.adapter.OrganizationListAdapter;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** 社团 */
public class UnionListFragment extends AbstractFragment implements OnListClickListener, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {
    /**
     * Sent to the service as nPageSize on every list fetch.
     */
    private final int PAGE_SIZE = 10;
    /**
     * The 1-based page most recently requested; it moves before the request and is stepped back if
     * a load-more fails.
     */
    private int curPage = 1;
    private ListView lv;
    private RefreshLoadLayout p2rv;
    /**
     * Shown before a join request is sent and cancelled first thing in its callback, whatever the
     * result.
     */
    private LoadingDialog loadDialog;
    private OrganizationListAdapter unionListAdapter;
    /**
     * Holds only the list fetch; join requests use a local task that neither a new fetch nor
     * onDetach cancels.
     */
    private MyAsyncTask asyncTask;
    private List<Organization> contentList = new ArrayList<Organization>();

    public static UnionListFragment getInstance(Bundle bundle) {
        UnionListFragment f = new UnionListFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.setPageFunction(this.mContext.getResources().getString(R.string.union_list_page));
        contentView = inflater.inflate(R.layout.union_list_fragment, container, false);
        p2rv = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv);
        lv = (ListView) contentView.findViewById(R.id.lv);
        ((TextView) contentView.findViewById(R.id.actionbar_back_tv_title)).setText(R.string.union);
        // The right action-bar button is made visible here with a warning icon; its click only
        // shows a toast.
        ImageButton rightButton = (ImageButton) contentView.findViewById(R.id.actionbar_ibt_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.ic_warn);
        loadDialog = new LoadingDialog(getActivity());
        unionListAdapter = new OrganizationListAdapter(getActivity().getApplication(), contentList);
        lv.setAdapter(unionListAdapter);
        return contentView;
    }

    @Override
    public void setOnListener() {
        contentView.findViewById(R.id.actionbar_back_bt).setOnClickListener(this);
        contentView.findViewById(R.id.actionbar_ibt_right).setOnClickListener(this);
        p2rv.setOnLoadListener(this);
        p2rv.setOnRefreshListener(this);
        unionListAdapter.setListener(this);
        p2rv.setViewOnScrollListener(new RefreshLoadOnScrollListener(p2rv));
        // The first fetch starts only after every listener is in place, so its completion can use
        // p2rv and the adapter.
        headerRefreshing();
    }

    public void headerRefreshing() {
        // The spinner is switched on through post, so it runs later on the UI thread, while the
        // fetch on the next line starts at once.
        p2rv.post(new Runnable() {

            @Override
            public void run() {
                p2rv.setRefreshing(true);
            }
        });
        getContentActivityList(false);
    }

    @Override
    public void onRefresh() {
        getContentActivityList(false);
    }

    @Override
    public void onLoad() {
        getContentActivityList(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.actionbar_back_bt) {
            popBack();
        } else if (id == R.id.actionbar_ibt_right) {
            ToastUtil.showToast(getActivity().getApplication(), R.string.to_create_club);
        }
    }

    @Override
    public void onListClick(View view, int position) {
        int id = view.getId();
        // The photo opens the union record for the row's organization id, and the state label
        // sends a join request for that id.
        if (id == R.id.img_item_union_photo) {
            Bundle bundle = new Bundle();
            bundle.putInt("data", contentList.get(position).getnOrganizationID());
            navigationToUnionRecord(bundle);
        } else if (id == R.id.tv_item_union_state) {
            applyJoin(contentList.get(position).getnOrganizationID());
        }
    }

    public void getContentActivityList(final boolean loadMore) {
        // An unfinished earlier fetch is cancelled first, so a refresh and a load-more never run
        // together.
        if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            asyncTask.cancel(true);
        }
        asyncTask = new MyAsyncTask(getActivity().getApplication());
        asyncTask.setListener(new CompleteListener() {
            @Override
            public void onComplete(Result<Object> result) {
                notifyDataChanged(result, loadMore);
            }
        });
        // Example: after page 2 is shown, a load-more sets curPage to 3 and requests nPage 3; a
        // refresh resets curPage to 1 and turns load-more back on.
        if (loadMore) {
            curPage++;
        } else {
            curPage = 1;
            p2rv.setLoadDataEnable(true);
        }
        // TreeMap keeps the parameters ordered by key: nAgencyID, nPage, nPageSize, nUserID.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("nUserID", String.valueOf(MiracleApp.getUserId(getActivity().getApplication())));
        params.put("nAgencyID", String.valueOf(MiracleApp.getAgency(getActivity().getApplication())));
        params.put("nPageSize", String.valueOf(PAGE_SIZE));
        params.put("nPage", String.valueOf(curPage));
        asyncTask.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS).setMethodName("Organization.getOrganizationList").setParams(params);
        asyncTask.execute();
    }

    private void applyJoin(final int organizationId) {
        if (loadDialog != null) {
            loadDialog.show();
        }
        MyAsyncTask asyncTask = new MyAsyncTask(getActivity().getApplication());
        asyncTask.setListener(new CompleteListener() {

            @Override
            public void onComplete(Result<Object> result) {
                if (loadDialog != null) {
                    loadDialog.cancel();
                }
                // Once the activity is gone, or after onDetach has cleared contentList, the result
                // is dropped.
                if (getActivity() == null || contentList == null) {
                    return;
                }
                // On success the first row with this organization id gets status 1, the same value
                // toOrganization gives for an apply status of 0; a null result shows no toast.
                if (result != null && result.getnFlag() == 1) {
                    ToastUtil.showToast(getActivity().getApplication(), getResources().getString(R.string.warn_union_apply));
                    for (Organization organization : contentList) {
                        if (organization.getnOrganizationID() == organizationId) {
                            organization.setnStatus(1);
                            break;
                        }
                    }
                    notifyAdapter(lv);
                } else if (result != null) {
                    ToastUtil.showToast(getActivity().getApplication(), result.getStrError());
                }
            }
        });
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("nUserID", String.valueOf(MiracleApp.getUserId(getActivity().getApplication())));
        params.put("nOrganizationID", String.valueOf(organizationId));
        asyncTask.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS).setMethodName("Organization.apply").setParams(params);
        asyncTask.execute();
    }

    private void notifyDataChanged(Result<Object> result, boolean loadMore) {
        // A failure shows the error, undoes the page step of a load-more (a failed nPage 3 puts
        // curPage back to 2), re-enables load-more and stops the spinner.
        if (result.getnFlag() != 1) {
            ToastUtil.showToast(getActivity().getApplication(), result.getStrError());
            if (loadMore) {
                curPage--;
            }
            p2rv.setLoadDataEnable(true);
            p2rv.setRefreshComplete();
            return;
        }
        // A refresh replaces the rows and load-more appends them; load-more stays on while pages remain.
        if (!loadMore) {
            contentList.clear();
        }
        // Each returned Community is converted with toOrganization, and a null list adds no rows.
        if (result.getArrOrganizationList() != null) {
            for (Community community : result.getArrOrganizationList()) {
                contentList.add(toOrganization(community));
            }
        }
        notifyAdapter(lv);
        p2rv.setRefreshComplete();
        // Example: with nMaxPage 1, the first page leaves load-more off.
        p2rv.setLoadDataEnable(curPage < result.getnMaxPage());
    }

    /** The row of a listed community; its apply status 1 (member) shows joined, 0 (waiting) checking. */
    private static Organization toOrganization(Community community) {
        Organization organization = new Organization();
        organization.setnOrganizationID(Integer.valueOf(community.getNOrganizationID()));
        organization.setStrOrganizationName(community.getStrOrganizationName());
        organization.setnAgencyID(Integer.valueOf(community.getNAgencyID()));
        organization.setStrAgencyName(community.getStrAgencyName());
        organization.setStrOrganizationPhoto(community.getStrOrganizationPhoto());
        // Example: apply status 1 gives nStatus 2, 0 gives 1, and any other value, such as 2 or
        // -1, gives 0.
        organization.setnStatus(community.getNApplyStatus() == 1 ? 2 : community.getNApplyStatus() == 0 ? 1 : 0);
        return organization;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The views, the adapter and the list are dropped and the pending fetch cancelled; the
        // join callback checks contentList and then skips its update.
        p2rv = null;
        lv = null;
        unionListAdapter = null;
        if (asyncTask != null) {
            asyncTask.cancel(true);
            asyncTask = null;
        }
        if (contentList != null) {
            contentList.clear();
            contentList = null;
        }
    }
}
