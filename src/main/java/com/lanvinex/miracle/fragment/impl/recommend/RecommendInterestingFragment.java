/*
 * Shows a grid of interest types, lets the user pick them one at a time or all at once, and posts
 * the choice together with picks made on earlier steps. The IS_FIRST argument, true when absent,
 * picks one of two modes. In first-run mode the top bar is hidden. The request also carries the
 * recommended user ids and the group ids from RecommendGroupFragment's static set, and on success
 * it opens MainActivity and clears that set. In the other mode a back bar is shown, only interest
 * ids are sent, and on success it goes back and posts a ReservedEvent on EventBus. Each item's
 * nIsSelect holds its state, while checkedCount mirrors the number selected so the select-all box
 * can be synced.
 */
package com.lanvinex.miracle.fragment.impl.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.impl.RecommendActivity;
import com.lanvinex.miracle.event.ReservedEvent;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.fragment.base.RecommendUserBaseFragment;
import com.lanvinex.miracle.model.RecommendInteresting;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.InterestingAdapter;
import com.lanvinex.miracle.ui.main.MainActivity;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.GridViewCompatibleScrollView;
import com.lanvinex.miracle.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class RecommendInterestingFragment extends AbstractFragment implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Bundle key read in initData to choose the mode.
     */
    public final static String IS_FIRST = "IS_FIRST";
    private RecommendActivity activity;
    private LoadingDialog loadingDialog;
    private GridViewCompatibleScrollView gvIntereting;
    private CheckBox cbSelectAll;
    private InterestingAdapter riAdapter;
    private Button btnNext;
    private List<RecommendInteresting> selectList;
    private List<RecommendInteresting> recommendInterestingList;
    private boolean isByUserChecked = false;
    /**
     * Number of selected items; onItemClick clamps it to the range 0 to the list size.
     */
    private int checkedCount = 0;

    private LinearLayout topBarLlyt;
    private TextView tvTitle;
    private ImageButton backIbt;
    private boolean isFirst = true;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_part_btn:
                submitRecommendData();
                break;
            case R.id.ibt_top_bar_back:
                onBackPressed();
                break;
        }
    }

    private void submitRecommendData() {
        TreeMap<String, Serializable> params = new TreeMap<>();
        String commit = RecommendUserBaseFragment.getCommitRecommendUsersId();
        // User ids are sent only in first-run mode and only when not empty. Every optional
        // parameter is left out when empty rather than sent blank.
        if (isFirst && !TextUtils.isEmpty(commit)) {
            params.put("strUserIDs", commit);
        }
        // Comma-joined ids of the selected types; for example, types 3 and 7 selected give "3,7".
        String interestStr = getInterestStr().toString();
        if (!TextUtils.isEmpty(interestStr)) {
            params.put("strTypeIDs", interestStr);
        }
        // Group ids gathered on the group step belong only to the first-run flow.
        if (isFirst) {
            interestStr = getGroupStr().toString();
            if (!TextUtils.isEmpty(interestStr)) {
                params.put("strClassifyIds", interestStr);
            }
        }
        params.put("nUserID", NetClient.getUserId());
        // The dialog is shown only while a context is attached; both callbacks check the same
        // thing before touching it.
        if (mContext != null) {
            loadingDialog.show();
        }
        NetClient.postAsync(mContext, "Recommend.followUsers", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (mContext != null) {
                    loadingDialog.cancel();
                }

                if (isFirst) {
                    navigationToMainActivity();
                    // Clears the committed group ids once they have been sent.
                    RecommendGroupFragment.clearSelectList();
                } else {
                    // In the other mode the screen closes, and the posted ReservedEvent lets
                    // subscribers react to the saved interests.
                    onBackPressed();
                    EventBus.getDefault().post(new ReservedEvent());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (mContext != null) {
                    ToastUtil.show(mContext, errorMsg);
                }
            }


            @Override
            public void onFinish() {
                if (mContext != null) {
                    loadingDialog.cancel();
                }
                super.onFinish();
            }

            @Override
            public void onError(int code, String errorMsg) {
                if (mContext != null) {
                    ToastUtil.show(mContext, errorMsg);
                }
            }
        });
    }

    /**
     * Builds "id," for each item whose nIsSelect is exactly 1, then strips the final comma. Ids 2
     * and 5 give "2,5," and then "2,5". With nothing selected it returns "", which the caller
     * leaves out.
     */
    private String getInterestStr() {
        String string = "";
        Iterator<RecommendInteresting> iterator = recommendInterestingList.iterator();
        for (; iterator.hasNext(); ) {
            RecommendInteresting interesting = iterator.next();
            if (interesting.getnIsSelect() == 1) {
                string += interesting.getnID() + ",";
            }
        }
        if (string.contains(",")) {
            return string.substring(0, string.length() - 1);
        }
        return string;
    }

    /**
     * Joins the committed group ids the same way, in HashSet order, which is unspecified. A set
     * {4, 9} yields "4,9" or "9,4".
     */
    private String getGroupStr() {
        String string = "";
        Iterator<Integer> iterator = RecommendGroupFragment.getTemporarySelectList().iterator();
        for (; iterator.hasNext(); ) {
            Integer integer = iterator.next();
            string += integer + ",";
        }
        if (string.contains(",")) {
            return string.substring(0, string.length() - 1);
        }
        return string;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setCbSelectAll(isChecked);
    }

    public static RecommendInterestingFragment getInstance(Bundle args) {
        RecommendInterestingFragment more = new RecommendInterestingFragment();
        more.setArguments(args);
        return more;
    }

    @Override
    public View init(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_recommend_intereting, container, false);
        setPageFunction(getString(R.string.activity_recommend_intereting));
        cbSelectAll = (CheckBox) contentView.findViewById(R.id.all_select);
        gvIntereting = (GridViewCompatibleScrollView) contentView.findViewById(R.id.recommend_intereting_gridview);
        btnNext = (Button) contentView.findViewById(R.id.next_part_btn);
        topBarLlyt = (LinearLayout) contentView.findViewById(R.id.top_bar_common_root);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        backIbt = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_back);
        loadingDialog = new LoadingDialog(mContext);
        return contentView;
    }

    @Override
    public void setOnListener() {
        initData();
        btnNext.setOnClickListener(this);
        cbSelectAll.setOnCheckedChangeListener(this);
        gvIntereting.setOnItemClickListener(this);
    }

    private void initData() {
        selectList = new ArrayList<RecommendInteresting>();
        recommendInterestingList = new ArrayList<>();
        riAdapter = new InterestingAdapter(mContext, recommendInterestingList, R.layout.griditem_recommend_intereting);
        gvIntereting.setAdapter(riAdapter);

        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(IS_FIRST)) {
            isFirst = arguments.getBoolean(IS_FIRST);
        }
        // Only the second mode relabels the button, shows the top bar and wires the back button.
        if (!isFirst) {
            tvTitle.setText(getString(R.string.recommend_main_classify));
            btnNext.setText(getString(R.string.confirm));
            topBarLlyt.setVisibility(View.VISIBLE);
            backIbt.setOnClickListener(this);

        } else {
            topBarLlyt.setVisibility(View.GONE);
            // activity is assigned only in first-run mode and only for a RecommendActivity host;
            // navigationToMainActivity depends on it.
            if (getActivity() instanceof RecommendActivity) {
                activity = (RecommendActivity) getActivity();
            }
        }

        getData();
    }

    private void getTestData() {
        for (int index = 0; index < 6; index++) {
            RecommendInteresting interesting = new RecommendInteresting();
            interesting.setStrPhoto("http://e.hiphotos.baidu.com/image/pic/item/e7cd7b899e510fb34395d1c3de33c895d0430cd1.jpg");
            interesting.setStrName("兴趣" + index);
            interesting.setnIsSelect(0);
            recommendInterestingList.add(interesting);
        }
        check();
    }

    /**
     * checkbox点击逻辑处理
     */
    private void setCbSelectAll(Boolean isSelectedAll) {
        // Runs only for a real toggle of the box. It sets every item to the new state and sets
        // checkedCount to match: the list size or 0.
        if (!isByUserChecked) {
            Iterator<RecommendInteresting> iterator = recommendInterestingList.iterator();
            for (; iterator.hasNext(); ) {
                RecommendInteresting interesting = iterator.next();
                interesting.setnIsSelect((isSelectedAll) ? 1 : 0);
            }
            if (isSelectedAll) {
                checkedCount = recommendInterestingList.size();
            } else {
                checkedCount = 0;
            }
            notifyData();
        }
    }

    private void getData() {
        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nUserID", NetClient.getUserId());
        NetClient.postAsync(mContext, "Recommend.interestedActTypeList", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (result == null) {
                    return;
                }
                List<RecommendInteresting> arrTypeList = result.getArrTypeList();
                if (arrTypeList == null || recommendInterestingList == null) {
                    return;
                }
                // Items are added, not replaced; getData is called only from initData, right after
                // a fresh list is made.
                recommendInterestingList.addAll(arrTypeList);
                notifyData();
                // check runs after notifyData has lowered the flag, so its setChecked(true)
                // reaches setCbSelectAll. That marks every item as selected and sets checkedCount
                // to the list size.
                check();
            }

            @Override
            public void onFailure(String errorMsg) {
                if (mContext != null) {
                    ToastUtil.show(mContext, errorMsg);
                }
            }


            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onError(int code, String errorMsg) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (recommendInterestingList == null) {
            return;
        }
        if (position >= recommendInterestingList.size()) {
            return;
        }
        isByUserChecked = true;
        int isSelected = 0; // 0 unchecked, 1 checked
        isSelected = recommendInterestingList.get(position).getnIsSelect();
        recommendInterestingList.get(position).setnIsSelect((isSelected == 0) ? 1 : 0);
        if (recommendInterestingList.get(position).getnIsSelect() == 1) {
            checkedCount++;
        } else {
            checkedCount--;
        }
        // Clamping keeps the count within 0 to the list size, so a later tap still gives a valid
        // comparison.
        if (checkedCount >= recommendInterestingList.size()) {
            checkedCount = recommendInterestingList.size();
            cbSelectAll.setChecked(true);
        } else {
            cbSelectAll.setChecked(false);
            if (checkedCount < 0) {
                checkedCount = 0;
            }
        }
        notifyData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling these makes late network callbacks and taps return early.
        gvIntereting = null;
        riAdapter = null;
        recommendInterestingList = null;
    }

    private void navigationToMainActivity() {
        Intent intent = new Intent(activity, MainActivity.class);
        startActivity(intent);
        // Finishing the host removes the recommend flow from the back stack.
        activity.finish();
    }

    private void notifyData() {
        if (riAdapter != null) {
            riAdapter.notifyDataSetChanged();
        }
        isByUserChecked = false;
    }

    /**
     * Adds the items that arrive already selected to checkedCount and checks the box when all of
     * them are selected; it never clears the box. With an empty list both counts are 0, so the box
     * is checked.
     */
    private void check() {
        Iterator<RecommendInteresting> iterator = recommendInterestingList.iterator();
        for (; iterator.hasNext(); ) {
            RecommendInteresting interesting = iterator.next();
            if (interesting.getnIsSelect() != 0) {
                checkedCount++;
            }
        }
        if (checkedCount == recommendInterestingList.size()) {
            cbSelectAll.setChecked(true);
        }
    }

}
