/*
 * Works like the classmate tab, but for talent recommendations: it requests
 * "Recommend.recommendUser" with "nPage", shows arrRecommendList in the shared grid layout, and
 * keeps a select-all checkbox in step with a local count. findId binds the views and listeners,
 * and initData makes the adapter over recommendUsers and sends the first request. Each success
 * refills the list in place, shows the exchange button only when the total is above 8, and syncs
 * with the base-class state through notifyCurrentPage. The exchange button is a
 * CircularProgressButton: onClick raises its progress to 50 and onFinish sets it back to 0 after
 * each request.
 */
package com.lanvinex.miracle.fragment.impl.recommend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.impl.RecommendActivity;
import com.lanvinex.miracle.fragment.base.RecommendUserBaseFragment;
import com.lanvinex.miracle.model.RecommendUser;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.RecommendUserAdapter2;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.GridViewCompatibleScrollView;
import com.lanvinex.miracle.view.progressbutton.CircularProgressButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class RecommendQJTalentFragment extends RecommendUserBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    private Button nextBt;
    private CircularProgressButton changeBt;
    private CheckBox checkBox;
    /**
     * Raised only while checkCount sets the checkbox, so that change does not select or clear
     * every user.
     */
    private boolean isByItemClickChecked = false;
    /**
     * Selected users on the current page; checkCount keeps it between 0 and recommendUsers.size().
     */
    private int checkedCount = 0;
    private RecommendUserAdapter2 mRecommendUserAdapter;
    private List<RecommendUser> recommendUsers;
    private GridViewCompatibleScrollView mGridViewCompatibleScrollView;
    /**
     * Page of the last request; pre-incremented in getData, so the first request is page 1; it
     * returns to 0 after the last page or a failure.
     */
    private int nPage = 0;

    /**
     * A null bundle leaves the fragment without arguments.
     */
    public static RecommendQJTalentFragment getInstance(Bundle bundle) {
        RecommendQJTalentFragment fragment = new RecommendQJTalentFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The same layout and view ids as the classmate tab; only the page title differs.
        contentView = inflater.inflate(R.layout.fragment_recommend_qj_talent, container, false);
        setPageFunction(getString(R.string.recommend_talents));
        findId();
        return contentView;
    }

    private void findId() {
        mGridViewCompatibleScrollView = (GridViewCompatibleScrollView) contentView.findViewById(R.id.frag_recommend_qj_talents_gv_user);
        checkBox = (CheckBox) contentView.findViewById(R.id.frag_recommend_qj_talents_cb_all);
        nextBt = (Button) contentView.findViewById(R.id.frag_recommend_qj_talents_bt_next);
        changeBt = (CircularProgressButton) contentView.findViewById(R.id.frag_recommend_qj_talents_bt_exchange);
        setListener();
        initData();
    }

    private void setListener() {
        mGridViewCompatibleScrollView.setOnItemClickListener(this);
        checkBox.setOnCheckedChangeListener(this);
        nextBt.setOnClickListener(this);
        changeBt.setOnClickListener(this);
        // Indeterminate mode is turned on before any click sets progress 50 in onClick.
        changeBt.setIndeterminateProgressMode(true);
    }

    private void initData() {
        recommendUsers = new ArrayList<>();
        // The adapter keeps this list instance, so the list is only cleared and refilled in place,
        // never replaced.
        mRecommendUserAdapter = new RecommendUserAdapter2(mContext, recommendUsers, R.layout.griditem_recommend_user);
        mGridViewCompatibleScrollView.setAdapter(mRecommendUserAdapter);
        getData();
    }

    /**
     * Example: with nMaxPage 2, calls request page 1, then page 2, and after page 2 succeeds the
     * counter resets, so the next call asks for page 1.
     */
    private void getData() {
        TreeMap<String, Serializable> treeMap = new TreeMap<>();
        treeMap.put("nUserID", NetClient.getUserId());
        treeMap.put("nPage", ++nPage);
        NetClient.postAsync(mContext, "Recommend.recommendUser", treeMap, new HttpCallbackAdapter() {
            @Override
            public void onError(int status, String msg) {


            }

            @Override
            public void onSuccess(Result<Object> data) {
                // The log line runs before the null check, so a response that arrives after detach
                // is still logged.
                Logger.info("ShakeActivity", "onSuccess");
                // onDetach nulls mContext, so a response after detach stops here, before using the
                // cleared list.
                if (mContext == null) {
                    return;
                }
                recommendUsers.clear();
                if (data.getArrRecommendList() != null) {
                    recommendUsers.addAll(data.getArrRecommendList());
                }
                // Adds users the server marks as selected to checkedCount without resetting it
                // first; the exchange button zeroes it, and checkCount caps it at the list size.
                for (RecommendUser recommendUser : recommendUsers) {
                    if (recommendUser.getnIsSelect() == 1) {
                        checkedCount++;
                    }
                }
                // A total of 8 or fewer hides the exchange button; 9 or more shows it.
                if(data.getnTotal()>8) {
                    changeBt.setVisibility(View.VISIBLE);
                }
                else {
                    changeBt.setVisibility(View.GONE);
                }
                notifyCurrentPage();
                checkCount();

                // After the last page the next request wraps to page 1.
                if (nPage >= data.getnMaxPage()) {
                    nPage = 0;
                }
            }

            @Override
            public void onFailure(String message) {
                // A failure restarts paging at page 1.
                nPage = 0;
                Logger.info("recommendUser", "onFailure>>>" + message);
                ToastUtil.show(mContext, message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Sets the button back to 0 after each request ends, success or failure, so the
                // next click's check in onClick starts from idle again.
                if(changeBt!=null)
                changeBt.setProgress(0);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Flips between 0 and 1; any value other than 0 becomes 0.
        recommendUsers.get(position).setnIsSelect(recommendUsers.get(position).getnIsSelect() == 0 ? 1 : 0);
        if (recommendUsers.get(position).getnIsSelect() == 1) {
            checkedCount++;
            // Both branches pass the toggled user to the base class; only the counter moves
            // differently.
            ADTalentsRecommendUsers(recommendUsers.get(position));
        } else {
            checkedCount--;
            ADTalentsRecommendUsers(recommendUsers.get(position));
        }
        // With the guard flag raised, setting the checkbox here does not trigger the select-all
        // branch.
        checkCount();
        notifyData();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skipped when checkCount changes the checkbox; runs only when the user taps it.
        if (!isByItemClickChecked) {
            for (RecommendUser recommendUser : recommendUsers) {
                recommendUser.setnIsSelect(isChecked ? 1 : 0);
            }

            // The rewritten page goes to the base class as a whole.
            addAllTalentsRecommendUsers(recommendUsers);
            if (isChecked) {
                checkedCount = recommendUsers.size();
            } else {
                checkedCount = 0;
            }
            notifyData();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_recommend_qj_talents_bt_exchange:
                // Zeroed because onSuccess only adds to the count.
                checkedCount = 0;
                // Progress 0 or 100 moves to 50; any other value is left as it is, but getData
                // still runs.
                if (changeBt.getProgress() == 0) {
                    changeBt.setProgress(50);
                } else if (changeBt.getProgress() == 100) {
                    changeBt.setProgress(50);
                }
                // Hands the current page to the base class before getData replaces it.
                addTalentToCommonRecommendUsers();
                getData();
                break;
            case R.id.frag_recommend_qj_talents_bt_next:
                // Outside RecommendActivity the next button does nothing.
                if (getActivity() instanceof RecommendActivity) {
                    updateData();
                    ((RecommendActivity) getActivity()).switchTab(2);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called when this tab is shown again; it rebuilds from the base-class talents list only if
     * isClassmatesChange is set, then clears the flag.
     */
    public void changeTab() {
        if (isClassmatesChange) {
            recommendUsers.clear();
            updateTalentsByClassmate();
            recommendUsers.addAll(getmTalentsRecommendUsers());
            notifyData();
            isClassmatesChange = false;
        }
    }

    /**
     * The classmate state is updated from the talents first, then this page is pushed and the
     * talents state refreshed, and only then are the views redrawn.
     */
    public void notifyCurrentPage() {
        updateClassmateByTalents();
        newDataUpdate();
        notifyData();
        checkCount();
    }

    public void newDataUpdate() {
        addAllTalentsRecommendUsers(recommendUsers);
        updateTalentsByClassmate();
        updateTalentsRecommendUsers();
    }

    private void updateData() {
        //更新数据
        updateRecommendUser();
    }

    /**
     * Example: 8 users and a count of 10 gives 8 and a checked box; a count of -1 gives 0 and an
     * unchecked box; an empty list counts as all selected.
     */
    private void checkCount() {
        isByItemClickChecked = true;
        if (checkedCount >= recommendUsers.size()) {
            checkedCount = recommendUsers.size();
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
            if (checkedCount < 0) {
                checkedCount = 0;
            }
        }
        isByItemClickChecked = false;
    }

    private void notifyData() {
        mRecommendUserAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the fields before calling super, the reverse of the classmate tab's order; with
     * mContext null, a late onSuccess returns early.
     */
    @Override
    public void onDetach() {
        if (recommendUsers != null) {
            recommendUsers.clear();
            recommendUsers = null;
        }
        nextBt = null;
        checkBox = null;
        mGridViewCompatibleScrollView = null;
        mContext = null;

        super.onDetach();
    }

}
