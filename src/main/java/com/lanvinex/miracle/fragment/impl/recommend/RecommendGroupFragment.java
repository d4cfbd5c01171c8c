/*
 * Shows one page of recommended groups in a grid and collects the ids of the groups the user picks
 * into a static set that outlives the fragment. Picks on the shown page go into
 * temporarySelectList first. They are moved into the static selectList when the user moves to the
 * next tab or asks for another page, so picks build up across pages. getData replaces the page;
 * check then rebuilds the page's picks from rows the server flags and syncs the select-all box.
 * isByUserChecked is raised before each setChecked call made by code, so the checkbox listener
 * does not select or clear the whole page, and notifyData lowers it again.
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
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.sql.model.Classify;
import com.lanvinex.miracle.ui.adapter.ClassifyAdapter;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.view.GridViewCompatibleScrollView;
import com.lanvinex.miracle.view.progressbutton.CircularProgressButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class RecommendGroupFragment extends AbstractFragment implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
    private RecommendActivity activity;
    private GridViewCompatibleScrollView gvClassify;
    private CheckBox cbSelectAll;
    private ClassifyAdapter riAdapter;
    private List<Classify> classifyList;
    private Button btnNext;
    /**
     * Zero-based index of the page to request next, sent as nPage + 1. When the server reports
     * page 2 of 3, it becomes 2 and the next request asks for page 3. On page 3 of 3 it wraps to
     * 0, so the next request asks for page 1 again.
     */
    private int nPage = 0;
    private int nPageSize = 8;
    private boolean isByUserChecked = false;
    private int testfalg = 0;
    /**
     * Committed group ids, shared by every instance and read by RecommendInterestingFragment
     * through the static accessors. initData assigns a new empty set, so each setOnListener call
     * drops ids from before.
     */
    private static HashSet<Integer> selectList;
    /**
     * Ids picked on the page now shown that are not yet moved into selectList.
     */
    private HashSet<Integer> temporarySelectList;
    private CircularProgressButton btnChangeData;
    private TextView tvTitle;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Moving on commits this page's picks so the next step can read them from selectList.
            case R.id.next_part_btn:
                activity.switchTab(3);
                setSelectList();
                break;
            case R.id.frag_recommend_qj_talents_bt_exchange:
                // With indeterminate mode on, 50 shows the spinner; onFinish sets it back to 0.
                // Any other value, such as 50 while a load is running, is left alone.
                if (btnChangeData.getProgress() == 0) {
                    btnChangeData.setProgress(50);
                } else if (btnChangeData.getProgress() == 100) {
                    btnChangeData.setProgress(50);
                }
                // Commit before loading, because check rebuilds temporarySelectList only from the
                // rows the server flags on the new page.
                setSelectList();
                getData();
                break;
        }
    }

    /**
     * Both are sets, so an id picked on two pages is stored once.
     */
    private void setSelectList() {
        selectList.addAll(temporarySelectList);
        temporarySelectList.clear();
    }

    /**
     * Returns the committed set, not the page's pending picks, so picks made after the last commit
     * are missing from it.
     */
    public static HashSet<Integer> getTemporarySelectList() {
        return selectList;
    }

    public static void clearSelectList() {
        selectList.clear();
    }

    /**
     * Removes the id from both sets, so a group is dropped whether it was committed on an earlier
     * page or picked on this one. Removing through the iterator avoids
     * ConcurrentModificationException during the loop.
     */
    private void delSelect(int classify_id) {
        Iterator<Integer> iterator = selectList.iterator();
        for (; iterator.hasNext(); ) {
            int integer = iterator.next();
            if (integer == classify_id) {
                iterator.remove();
            }
        }
        iterator = temporarySelectList.iterator();
        for (; iterator.hasNext(); ) {
            int integer = iterator.next();
            if (integer == classify_id) {
                iterator.remove();
            }
        }
    }

    private void addTemporarySelect(int classify_id) {
        temporarySelectList.add(classify_id);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setCbSelectAll(isChecked);
    }

    public static RecommendGroupFragment getInstance(Bundle args) {
        RecommendGroupFragment more = new RecommendGroupFragment();
        more.setArguments(args);
        return more;
    }

    @Override
    public View init(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException unless the host is a RecommendActivity.
        activity = (RecommendActivity) getActivity();
        setPageFunction(getString(R.string.activity_recommend_group));
        contentView = inflater.inflate(R.layout.fragment_recommend_group, container, false);
        cbSelectAll = (CheckBox) contentView.findViewById(R.id.all_select);
        gvClassify = (GridViewCompatibleScrollView) contentView.findViewById(R.id.recommend_group_gridview);
        btnNext = (Button) contentView.findViewById(R.id.next_part_btn);
        btnChangeData = (CircularProgressButton) contentView.findViewById(R.id.frag_recommend_qj_talents_bt_exchange);
        btnChangeData.setIndeterminateProgressMode(true); // turn on indeterminate progress
        return contentView;
    }

    @Override
    public void setOnListener() {
        // initData runs before the listeners are attached, because the item click and checkbox
        // handlers read classifyList and the two sets it creates.
        initData();
        btnNext.setOnClickListener(this);
        btnChangeData.setOnClickListener(this);
        cbSelectAll.setOnCheckedChangeListener(this);
        gvClassify.setOnItemClickListener(this);
    }

    private void initData() {
        selectList = new HashSet<Integer>();
        classifyList = new ArrayList<>();
        temporarySelectList = new HashSet<Integer>();
        riAdapter = new ClassifyAdapter(mContext, classifyList, R.layout.griditem_recommend_group);
        gvClassify.setAdapter(riAdapter);
        getData();
    }

    /**
     * checkbox点击逻辑处理
     */
    private void setCbSelectAll(Boolean isSelectedAll) {
        // Runs only for a real toggle of the box. It marks every row on the page with the new
        // state. Checking adds each id to the pending set; unchecking removes each id from both
        // sets. Ids pass through toString and Integer.valueOf, so a value that is not numeric
        // throws NumberFormatException.
        if (!isByUserChecked) {
            Iterator<Classify> iterator = classifyList.iterator();
            for (; iterator.hasNext(); ) {
                Classify group = iterator.next();
                group.setIsselected((isSelectedAll) ? 1 : 0);
                if (isSelectedAll) {
                    addTemporarySelect(Integer.valueOf(group.getClassifyid().toString()));
                } else {
                    delSelect(Integer.valueOf(group.getClassifyid().toString()));
                }
            }
            notifyData();
        }
    }

    private void getData() {
        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nUserID", NetClient.getUserId());
        params.put("nPage", nPage + 1);
        params.put("nPageSize", nPageSize);
        NetClient.postAsync(mContext, "Recommend.recommendGroupList", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                Logger.info("ShakeActivity", "onSuccess");
                // classifyList is null after onDetach, so a response that arrives late is ignored.
                if (classifyList != null && result.getArrRecommendGroups() != null && result.getArrRecommendGroups().getArrGroups() != null) {
                    nPage = (result.getArrRecommendGroups().getnCurPage() == result.getArrRecommendGroups().getnMaxPage()) ? 0 : result.getArrRecommendGroups().getnCurPage();
                    // The new page replaces the old rows rather than adding to them.
                    classifyList.clear();
                    classifyList.addAll(result.getArrRecommendGroups().getArrGroups());
                    check();
                    notifyData();
                }

            }

            @Override
            public void onFailure(String errorMsg) {
                Logger.info("ShakeActivity", "onFailure>>>" + errorMsg);
                ToastUtil.show(mContext, errorMsg);
            }


            @Override
            public void onFinish() {
                super.onFinish();
                // Setting 0 returns the button to idle, so the next press passes the progress == 0
                // test and shows the spinner again.
                if (btnChangeData != null) {
                    btnChangeData.setProgress(0);
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                Logger.info("ShakeActivity", "onError>>>" + code + " " + errorMsg);
                ToastUtil.show(mContext, errorMsg);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (classifyList == null) {
            return;
        }
        if (position >= classifyList.size()) {
            return;
        }
        isByUserChecked = true;
        int isSelected = 0; // 0 unchecked, 1 checked
        if (classifyList.get(position).getIsselected() != null) {
            isSelected = classifyList.get(position).getIsselected().intValue();
        }
        classifyList.get(position).setIsselected((isSelected == 0) ? 1 : 0);
        if (isSelected == 0) {
            addTemporarySelect(Integer.valueOf(classifyList.get(position).getClassifyid().toString()));
        } else {
            delSelect(Integer.valueOf(classifyList.get(position).getClassifyid().toString()));
        }
        // Only this page's picks are pending, so the count is compared with the page size. With 8
        // groups and 8 picked, the box is checked; with 7 picked, it is cleared.
        if (temporarySelectList.size() >= classifyList.size()) {
            cbSelectAll.setChecked(true);
        } else {
            cbSelectAll.setChecked(false);
        }
        notifyData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling the list makes pending network callbacks and taps return early.
        gvClassify = null;
        classifyList = null;
    }

    private void notifyData() {
        if (riAdapter != null) {
            riAdapter.notifyDataSetChanged();
        }
        // Lowering the flag here means later setChecked calls reach setCbSelectAll again unless
        // the caller raises it first.
        isByUserChecked = false;
    }

    private void check() {
        Iterator<Classify> iterator = classifyList.iterator();
        for (; iterator.hasNext(); ) {
            Classify classify = iterator.next();
            // Only rows the server marks with a nonzero selection and a non-null id are added to
            // the pending picks.
            if (classify.getIsselected() != null && classify.getIsselected().intValue() != 0) {
                if (classify.getClassifyid() != null) {
                    addTemporarySelect(Integer.valueOf(classify.getClassifyid().toString()));
                }
            }
        }
        // The box is checked only when every group on a non-empty page is picked. The flag keeps
        // this setChecked call from selecting or clearing the whole page.
        isByUserChecked = true;
        cbSelectAll.setChecked(!classifyList.isEmpty() && temporarySelectList.size() >= classifyList.size());
    }

    private void postData(){

    }
}
