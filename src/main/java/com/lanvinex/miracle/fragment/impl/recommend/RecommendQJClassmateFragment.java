/*
 * Shows one page of recommended school users from the "Recommend.recommendUser" request in a grid,
 * and lets the user select them one at a time or all at once through a checkbox. onCreateView
 * inflates the layout, findId binds the views and attaches listeners, and initData builds the
 * adapter over recommendUsers and sends the first request. Each successful response refills that
 * same list, decides whether the exchange button and tips text are visible, and syncs the list
 * with the shared base-class state through notifyCurrentPage. Each selection change is passed to
 * the base class, and the next button calls updateRecommendUser before asking RecommendActivity to
 * switch to tab 2.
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
import android.widget.TextView;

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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class RecommendQJClassmateFragment extends RecommendUserBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    private Button nextBt, changeBt;
    private CheckBox checkBox;
    /**
     * True only while checkCount sets the checkbox, so onCheckedChanged can ignore that change and
     * not rewrite every user's selection.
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
     * Page number of the last request; getData pre-increments it, so the first request asks for
     * page 1, and it returns to 0 after the last page or a failure.
     */
    private int nPageSchool = 0;

    private TextView tipsTv;

    /**
     * Arguments are attached only when a bundle is given; getInstance(null) leaves the fragment
     * without arguments.
     */
    public static RecommendQJClassmateFragment getInstance(Bundle bundle) {
        RecommendQJClassmateFragment fragment = new RecommendQJClassmateFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_recommend_qj_talent, container, false);
        setPageFunction(getString(R.string.recommend_classmate));
        findId();
        return contentView;
    }

    /**
     * Must run after contentView is inflated, because every later method relies on these view
     * fields being set.
     */
    private void findId() {
        mGridViewCompatibleScrollView = (GridViewCompatibleScrollView) contentView.findViewById(R.id.frag_recommend_qj_talents_gv_user);
        checkBox = (CheckBox) contentView.findViewById(R.id.frag_recommend_qj_talents_cb_all);
        nextBt = (Button) contentView.findViewById(R.id.frag_recommend_qj_talents_bt_next);
        changeBt = (Button) contentView.findViewById(R.id.frag_recommend_qj_talents_bt_exchange);
        tipsTv = (TextView) contentView.findViewById(R.id.frag_recommend_qj_talent_tv_tips);
        setListener();
        initData();
    }

    private void setListener() {
        mGridViewCompatibleScrollView.setOnItemClickListener(this);
        checkBox.setOnCheckedChangeListener(this);
        nextBt.setOnClickListener(this);
        changeBt.setOnClickListener(this);
    }


    /**
     * The adapter holds this same list instance, so later code changes recommendUsers in place
     * with clear and addAll and then calls notifyData, rather than assigning a new list.
     */
    private void initData() {
        recommendUsers = new ArrayList<>();
        mRecommendUserAdapter = new RecommendUserAdapter2(mContext, recommendUsers, R.layout.griditem_recommend_user);
        mGridViewCompatibleScrollView.setAdapter(mRecommendUserAdapter);
        getData();
    }

    /**
     * Example: with nMaxPageSchool 3, successive calls request pages 1, 2 and 3; the success
     * handler then resets the counter, so the next call asks for page 1 again.
     */
    private void getData() {
        TreeMap<String, Serializable> treeMap = new TreeMap<>();
        treeMap.put("nUserID", NetClient.getUserId());
        treeMap.put("nPageSchool", ++nPageSchool);
        NetClient.postAsync(mContext, "Recommend.recommendUser", treeMap, new HttpCallbackAdapter() {
            @Override
            public void onError(int status, String msg) {
            }

            @Override
            public void onSuccess(Result<Object> data) {
                // onDetach nulls mContext, so a response that arrives after detach is dropped
                // before it touches the cleared list or the views.
                if (mContext == null) {
                    return;
                }
                Logger.info("ShakeActivity", "onSuccess");
                recommendUsers.clear();
                if (data.getArrSchoolList() != null) {
                    recommendUsers.addAll(data.getArrSchoolList());
                }
                // Adds users the server marks as selected to checkedCount; the count is not reset
                // here, only by the exchange button, and checkCount later caps it at the list
                // size.
                for (RecommendUser recommendUser : recommendUsers) {
                    if (recommendUser.getnIsSelect() == 1) {
                        checkedCount++;
                    }
                }
                // The exchange button appears only when the server reports more than 8 school
                // users in total: a total of 8 hides it and 9 shows it.
                if (data.getnTotalSchool() > 8) {
                    changeBt.setVisibility(View.VISIBLE);
                } else {
                    changeBt.setVisibility(View.GONE);
                }

                if (data.getIsRecommend() == 1) {
                    tipsTv.setVisibility(View.VISIBLE);
                } else {
                    tipsTv.setVisibility(View.GONE);
                }

                notifyCurrentPage();
                checkCount();

                // Wraps paging: once the last page has been fetched, the next request starts again
                // at page 1.
                if (nPageSchool >= data.getnMaxPageSchool()) {
                    nPageSchool = 0;
                }
            }

            @Override
            public void onFailure(String message) {
                Logger.info("recommendUser", "onFailure>>>" + message);
                // A failure also restarts paging, so the next exchange asks for page 1.
                nPageSchool = 0;
                ToastUtil.show(mContext, message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Flips the flag between 0 and 1; any value other than 0 becomes 0.
        recommendUsers.get(position).setnIsSelect(recommendUsers.get(position).getnIsSelect() == 0 ? 1 : 0);
        if (recommendUsers.get(position).getnIsSelect() == 1) {
            checkedCount++;
            // Both branches pass the toggled user to the base class; only the direction of the
            // count changes.
            ADClassmatesRecommendUsers(recommendUsers.get(position));
        } else {
            checkedCount--;
            ADClassmatesRecommendUsers(recommendUsers.get(position));
        }
        // checkCount sets the checkbox with the guard flag raised, so tapping a single item never
        // selects or clears the whole page.
        checkCount();
        notifyData();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs only when the user taps the checkbox; when checkCount sets it, the flag is true and
        // nothing changes.
        if (!isByItemClickChecked) {
            for (RecommendUser recommendUser : recommendUsers) {
                recommendUser.setnIsSelect(isChecked ? 1 : 0);
            }

            // The whole page goes to the base class after every user's flag has been rewritten.
            addAllClassmatesRecommendUsers(recommendUsers);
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
                // onSuccess only adds to the count, so it is zeroed before the next page is
                // loaded.
                checkedCount = 0;
                // Hands the current page to the base class before getData replaces the list.
                addClassmatesToCommonRecommendUsers();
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

    /**
     * RecommendUserFragment calls this when the tab is shown again; the list is rebuilt from the
     * base-class copy only if isTalentsChange is set, and the flag is cleared so that later
     * switches with no change skip the rebuild.
     */
    public void changeTab() {
        if (isTalentsChange) {
            recommendUsers.clear();
            updateClassmateByTalents();
            recommendUsers.addAll(getmClassmatesRecommendUsers());
            notifyData();
            isTalentsChange = false;
        }
    }

    /**
     * Order matters: talents state is updated from the classmates first, then the new page is
     * pushed and the classmate state refreshed, and only then are the grid and checkbox redrawn.
     */
    public void notifyCurrentPage() {
        updateTalentsByClassmate();
        newDataUpdate();
        notifyData();
        checkCount();
    }

    public void newDataUpdate() {
        addAllClassmatesRecommendUsers(recommendUsers);
        updateClassmateByTalents();
        updateClassmatesRecommendUsers();
    }

    private void notifyData() {
        mRecommendUserAdapter.notifyDataSetChanged();
    }

    private void updateData() {
        //更新数据
        updateRecommendUser();
    }

    /**
     * Example: with 8 users, a count of 9 is capped at 8 and the box is checked, while a count of
     * -1 unchecks the box and resets to 0; an empty list gives 0 >= 0, so the box is checked.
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

    /**
     * Drops the list and view references; mContext becomes null, so a late onSuccess returns
     * early.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (recommendUsers != null) {
            recommendUsers.clear();
            recommendUsers = null;
        }
        nextBt = null;
        checkBox = null;
        mContext = null;
        mGridViewCompatibleScrollView = null;
    }

}
