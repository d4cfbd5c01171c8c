/*
 * Shows the results of one search in four sections (users, activities, moments and communities),
 * each a grid or list with its own inflated header, plus a group row. Results arrive through
 * EventBus. A SearchEvent empties the four backing lists, refills them from the SearchResult and
 * notifies the adapters. A RetryEvent switches the host to tab 1 and empties the lists. Grid
 * heights are set by hand from one measured item plus the user header height, which is only known
 * after the first pre-draw, so notifyAdapter runs then and after each later SearchEvent. The
 * "more" links, the group row and item clicks open SubActivity with a FragmentID and either the
 * keyword or the tapped item in the extras.
 */
package com.lanvinex.miracle.fragment.impl.search;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.impl.SearchActivity;
import com.lanvinex.miracle.event.RetryEvent;
import com.lanvinex.miracle.event.SearchEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.ActivityResult;
import com.lanvinex.miracle.model.ClubActivity;
import com.lanvinex.miracle.model.Community;
import com.lanvinex.miracle.model.CommunityResult;
import com.lanvinex.miracle.model.MomentResult;
import com.lanvinex.miracle.model.SearchResult;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.model.UserResult;
import com.lanvinex.miracle.ui.adapter.ClubActivityAdapter2;
import com.lanvinex.miracle.ui.adapter.CommunityAdapter;
import com.lanvinex.miracle.ui.adapter.SubscriptionAdapter4;
import com.lanvinex.miracle.ui.adapter.UserAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.view.GridViewWithHeaderAndFooter;
import com.lanvinex.miracle.view.ListViewCompatibleScollView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果界面
 *
 */
public class SearchResultFragment extends SubBasicFragment implements
        OnClickListener, OnItemClickListener {
    /**
     * Host cast in onCreateView; its searchEditText supplies the keyword for every navigation and
     * for the group label, so this fragment only works inside SearchActivity.
     */
    private SearchActivity activity;
    private GridViewWithHeaderAndFooter gvSearchActivity;
    private GridViewWithHeaderAndFooter gvSearchUser;
    private GridViewWithHeaderAndFooter gvSearchCommunity;
    private ListViewCompatibleScollView lvSearchMoment;
    private RelativeLayout rlSearchGroup;
    private TextView tvGroupName;
    private TextView tvUserMore;
    private TextView tvActivityMore;
    private TextView tvCommunityMore;
    private TextView tvUserHead;
    private TextView tvActivityHead;
    private TextView tvMomentHead;
    private TextView tvCommunityHead;
    private View vUserHead;
    private View vActivityHead;
    private View vMomentHead;
    private View vMomentFoot;
    private View vCommunityHead;
    /**
     * Stays zero until the pre-draw listener in initView has measured the user header; onEvent
     * skips the height pass while it is still zero.
     */
    private int headviewHeight;   //头部的高度
    /**
     * The four lists are the adapters' backing data. They are created once in initData and
     * afterwards only cleared and refilled, never replaced, so notifyDataSetChanged sees the new
     * contents.
     */
    private List<User> userList;
    private List<ClubActivity> clubActivityList;
    private List<Subscription> momentList;
    private List<Community> communityList;
    private UserAdapter userResultAdapter;
    private ClubActivityAdapter2 actResultAdapter;
    private CommunityAdapter comResultAdapter;
    private SubscriptionAdapter4 momentResultAdapter;
    /**
     * Latest SearchResult; a null event leaves the previous one in place.
     */
    private SearchResult searchResult;
    /**
     * The per-section results are kept after their lists are copied out, so that notifyAdapter can
     * read each section's recommend flag when it relabels the headers.
     */
    private UserResult userResult;
    private MomentResult momentResult;
    private ActivityResult activityResult;
    private CommunityResult communityResult;
    /**
     * Built lazily by showTirpsDialog and reused afterwards.
     */
    private Dialog dialog;
    /**
     * Classified-group count from the last result; zero makes the group row show the notice dialog
     * instead of opening the group search.
     */
    private int classifyGroupCount;

    public SearchResultFragment() {
        super();
    }

    /**
     * Attaches the given bundle as the fragment's arguments; nothing in this class reads them
     * back.
     */
    public static SearchResultFragment getInstance(Bundle bundle) {
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)  {
        // Registered before init builds the views and lists, and unregistered in onDetach, so both
        // onEvent handlers are live for the whole attached life.
        EventBus.getDefault().register(this);// 注册事件
        activity = (SearchActivity) getActivity();
        // contentView must be set before init, because findid looks up every view inside it.
        contentView = inflater.inflate(R.layout.fragment_result_search, null);  //找布局
        init();
        return contentView;
    }

    /**
     * The order matters: views are found first, because initView, reached through initData,
     * attaches the headers and adapters to them.
     */
    private void init() {
        setPageFunction(getString(R.string.activity_search_result));  //设置标题
        findid();     //初始化控件
        initData();   //初始化数据
    }
    /**
     *  初始化控件
     */
    private void findid() {
        tvGroupName = (TextView) contentView
                .findViewById(R.id.group_name);  //群
        rlSearchGroup = (RelativeLayout) contentView
                .findViewById(R.id.search_group_rl);
        gvSearchActivity = (GridViewWithHeaderAndFooter) contentView.findViewById( //出行
                R.id.search_activity_result_gridview);
        gvSearchUser = (GridViewWithHeaderAndFooter) contentView                //用户
                .findViewById(R.id.search_user_result_gridview);
        gvSearchCommunity = (GridViewWithHeaderAndFooter) contentView           //小组
                .findViewById(R.id.search_community_result_gridview);
        lvSearchMoment = (ListViewCompatibleScollView) contentView  //动态
                .findViewById(R.id.search_moment_result_listview);
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // The lists must exist before the adapters are built on them; onEvent later fills these
        // same instances.
        userList = new ArrayList<>();
        clubActivityList = new ArrayList<>();
        communityList = new ArrayList<>();
        momentList = new ArrayList<>();
        //设置适配器
        userResultAdapter = new UserAdapter(mContext, userList, 0);  //用户
        actResultAdapter = new ClubActivityAdapter2(mContext, clubActivityList); //出行
        comResultAdapter = new CommunityAdapter(mContext, communityList); //社区
        momentResultAdapter = new SubscriptionAdapter4(mContext, momentList); //动态
        initView();
    }

    private void initView() {
        // All header layouts reuse the ids search_head_text and search_more, so each lookup below
        // is scoped to its own inflated header.
        vUserHead = LayoutInflater.from(mContext).inflate(
                R.layout.head_user_result_search, null);
        vActivityHead = LayoutInflater.from(mContext).inflate(
                R.layout.head_activity_result_search, null);
        vCommunityHead = LayoutInflater.from(mContext).inflate(
                R.layout.head_community_result_search, null);

        vMomentHead = LayoutInflater.from(mContext).inflate(
                R.layout.head_moment_result_search, null);

        vMomentFoot = LayoutInflater.from(mContext).inflate(
                R.layout.foot_search_moment_more, null);

        tvUserHead = (TextView) vUserHead.findViewById(R.id.search_head_text); /*人*/
        tvMomentHead = (TextView) vMomentHead
                .findViewById(R.id.search_head_text); /*动态*/
        tvActivityHead = (TextView) vActivityHead
                .findViewById(R.id.search_head_text);//活动
        tvCommunityHead = (TextView) vCommunityHead
                .findViewById(R.id.search_head_text);//小组
        tvUserMore = (TextView) vUserHead
                .findViewById(R.id.search_more);//更多用户
        tvActivityMore = (TextView) vActivityHead
                .findViewById(R.id.search_more);
        tvCommunityMore = (TextView) vCommunityHead.findViewById(R.id.search_more);

        // The user header has no size until it is laid out. This one-shot listener reads its
        // measured height, removes itself so it never runs twice, and then sizes the grids.
        // Returning false cancels that drawing pass, so the next frame uses the new heights.
        vUserHead.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        headviewHeight = vUserHead.getMeasuredHeight();// 获取头部选择栏大小
                        vUserHead.getViewTreeObserver().removeOnPreDrawListener(
                                this);
                        // 重新计算设置gridview高度
                        notifyAdapter();
                        return false;
                    }
                });
        // 将选择栏view设置为gridview顶部
        gvSearchUser.addHeaderView(vUserHead);
        gvSearchUser.setAdapter(userResultAdapter);
        gvSearchActivity.addHeaderView(vActivityHead);
        gvSearchActivity.setAdapter(actResultAdapter);
        gvSearchCommunity.addHeaderView(vCommunityHead);
        gvSearchCommunity.setAdapter(comResultAdapter);
        // The moment list gets a footer after its rows; onItemClick treats an index equal to the
        // list size as a click on that footer.
        lvSearchMoment.addHeaderView(vMomentHead);
        lvSearchMoment.addFooterView(vMomentFoot);
        lvSearchMoment.setAdapter(momentResultAdapter);
        setListener();
    }


    private void setListener() {
        // The user grid gets no item listener, so tapping a user does nothing here; only its
        // "more" link navigates.
        gvSearchCommunity.setOnItemClickListener(this);
        gvSearchActivity.setOnItemClickListener(this);
        lvSearchMoment.setOnItemClickListener(this);
        rlSearchGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zero groups shows the notice dialog; otherwise SubActivity opens with the
                // trimmed keyword and FragmentID 104.
                if (classifyGroupCount == 0) {
                    showTirpsDialog();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mContext, SubActivity.class);
                    Bundle bundle = new Bundle();
                    // The keyword is read at click time, so it reflects the current edit text
                    // rather than the text that was searched.
                    bundle.putString("search_key_word", activity.searchEditText.getText().toString().trim());
                    bundle.putInt("FragmentID", 104);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }
        });
        // The three "more" links differ only in the FragmentID they pass: 103 for activities, 101
        // for users and 138 for communities, each with the trimmed keyword.
        tvActivityMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, SubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("search_key_word", activity.searchEditText.getText().toString().trim());
                bundle.putInt("FragmentID", 103);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        tvUserMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, SubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("search_key_word", activity.searchEditText.getText().toString().trim());
                bundle.putInt("FragmentID", 101);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        tvCommunityMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, SubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("search_key_word", activity.searchEditText.getText().toString().trim());
                bundle.putInt("FragmentID", 138);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 提示框
     */
    private void showTirpsDialog() {
        // The first call only builds the dialog through ShowOneBtnDialog and stores it; later
        // calls call show() on the stored instance.
        if (dialog == null) {// 没有创建
            dialog = com.lanvinex.miracle.view.Dialog.ShowOneBtnDialog(mContext,
                    getString(R.string.dialog_no_group_title),
                    getString(R.string.dialog_no_group_content),
                    new com.lanvinex.miracle.view.Dialog.DialogClickListener() {

                        @Override
                        public void confirm() {
                            // Confirm dismisses the stored dialog so that it can be shown again;
                            // cancel does nothing.
                            dialog.dismiss();
                        }

                        @Override
                        public void cancel() {
                        }

                    });
        } else {
            dialog.show();
        }
    }


    /**
     * Sets the grid height to the measured height of the first item plus headviewHeight, so an
     * item of 120 px and a header of 60 px give 180 px. The height is not multiplied by the number
     * of rows, so the grid holds its header and one row.
     */
    public void setGridViewHeightBasedOnChildren(BaseAdapter adapter,
                                                 GridView gView) {
        if (adapter == null) {
            return;
        }
        // Item 0 is built without a convertView only so it can be measured; it is never attached.
        View listItem = adapter.getView(0, null, gView);
        if (listItem != null) {
            // Passing 0 for both specs means UNSPECIFIED, so the item reports its natural size.
            listItem.measure(0, 0);
            // 将头部的高度加到gridview的高度上
            int totalHeight = listItem.getMeasuredHeight() + headviewHeight;
            ViewGroup.LayoutParams params = gView.getLayoutParams();
            params.height = totalHeight;
            Logger.debug("data", "setGridViewHeight =" + totalHeight);
            gView.setLayoutParams(params);
            // Notifies after the resize so the grid rebinds its rows at the new height.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 事件刷新UI
     */
    public void onEvent(final SearchEvent event) {
        // 刷新列表
        if (event != null) {
            // EventBus calls this for each posted SearchEvent. A non-null event replaces
            // searchResult and empties all four lists before any are refilled, so results never
            // accumulate across searches.
            searchResult = event.getResult();  //设置结果
            // 清空数据
            momentList.clear();
            clubActivityList.clear();
            userList.clear();
            communityList.clear();
        }

        // Each section is copied only when present. An absent section leaves its list empty but
        // keeps its previous result field, so its header can still follow the last search's
        // recommend flag.
        if (searchResult != null) {
            // Stored for the group row's click handler.
            classifyGroupCount = searchResult.getnClassifyCount(); //群
            // The group row shows the keyword as typed, not a name taken from the result.
            tvGroupName.setText(activity.searchEditText.getText().toString().trim());

            //用户
            if (searchResult.getArrUser() != null) {
                userResult = searchResult.getArrUser();
                List<User> list = searchResult.getArrUser().getArrUserlist();
                userList.addAll(list); //添加更多
                // The result's own list is emptied after copying, so userList holds the only copy
                // and replaying the same searchResult adds nothing.
                list.clear();
                userResultAdapter.notifyDataSetChanged();
            }
            //出行
            if (searchResult.getArrActivities() != null) {
                activityResult = searchResult.getArrActivities();
                List<ClubActivity> list = searchResult.getArrActivities()
                        .getArrActlist();
                clubActivityList.addAll(list);
                list.clear();
                actResultAdapter.notifyDataSetChanged();
            }
            //动态
            if (searchResult.getArrMoments() != null) {
                momentResult = searchResult.getArrMoments();
                List<Subscription> list = searchResult.getArrMoments()
                        .getArrMomentlist();
                momentList.addAll(list);
                list.clear();
                momentResultAdapter.notifyDataSetChanged();
            }
            //社区
            if (searchResult.getArrOrganization() != null) {
                communityResult = searchResult.getArrOrganization();
                List<Community> list = searchResult.getArrOrganization()
                        .getArrOrganizationList();
                communityList.addAll(list);
                list.clear();
                comResultAdapter.notifyDataSetChanged();
            }
        }
        // Zero means the user header has not been measured yet; the pre-draw listener will call
        // notifyAdapter itself once it has been.
        if (headviewHeight != 0) {
            notifyAdapter();  //重新计算设置
        }
    }

    /**
     * 重设gridview高度和需要刷新gridvew
     */
    public void notifyAdapter() {
        // User
        if (userResultAdapter != null) {
            // Resizes the three grids and relabels all four headers. A section whose recommend
            // flag is 1 gets its second label in bg_top_bar colour; anything else, including a
            // null result, gets the first label in gray. The same user-header height is added for
            // every grid.
            setGridViewHeightBasedOnChildren(userResultAdapter,
                    gvSearchUser);
        }
        if (userResult != null && userResult.getnIsRecommend() == 1) {
            tvUserHead.setText(getString(R.string.search_user_text2));
            tvUserHead.setTextColor(getResources().getColor(
                    R.color.bg_top_bar));
        } else {
            tvUserHead.setText(getString(R.string.search_user_text1));
            tvUserHead.setTextColor(getResources()
                    .getColor(R.color.gray));
        }
        // Activity
        if (actResultAdapter != null) {
            setGridViewHeightBasedOnChildren(actResultAdapter,
                    gvSearchActivity);
        }
        if (activityResult != null && activityResult.getnIsRecommend() == 1) {
            tvActivityHead.setText(getString(R.string.search_act_text2));
            tvActivityHead.setTextColor(getResources().getColor(
                    R.color.bg_top_bar));
        } else {
            tvActivityHead.setText(getString(R.string.search_act_text1));
            tvActivityHead.setTextColor(getResources().getColor(
                    R.color.gray));
        }
        // 是否为推荐动态
        if (momentResult != null && momentResult.getnIsRecommend() == 1) {
            // The moment list is only relabelled here; its height is never recomputed.
            tvMomentHead.setText(getString(R.string.search_moments_text2));
            tvMomentHead.setTextColor(getResources().getColor(
                    R.color.bg_top_bar));
        } else {
            tvMomentHead.setText(getString(R.string.search_moments_text1));
            tvMomentHead.setTextColor(getResources().getColor(
                    R.color.gray));
        }
        // Community
        if (comResultAdapter != null) {
            setGridViewHeightBasedOnChildren(comResultAdapter,
                    gvSearchCommunity);
        }
        if (communityResult != null && communityResult.getnIsRecommend() == 1) {
            tvCommunityHead.setText(getString(R.string.search_community_text2));
            tvCommunityHead.setTextColor(getResources().getColor(
                    R.color.bg_top_bar));
        } else {
            // In the non-recommended case the community header uses about_community instead of a
            // numbered search text.
            tvCommunityHead.setText(getString(R.string.about_community));
            tvCommunityHead.setTextColor(getResources().getColor(R.color.gray));
        }
    }


    /**
     * Left empty; every click is handled by the anonymous listeners set in setListener.
     */
    @Override
    public void onClick(View view) {
    }

    @Override
    public void onDetach() {
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    //重试，调起请求
    public void onEvent(final RetryEvent event) {
        // Switches the host to tab 1 and empties the lists without notifying the adapters, so the
        // views only change when a later SearchEvent notifies them.
        if (event != null) {
            activity.showTab(1);
            // 清空数据
            userList.clear();
            clubActivityList.clear();
            momentList.clear();
            communityList.clear();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions count the header cells, so each case subtracts an offset and ignores anything
        // that falls outside its list.
        switch (parent.getId()) {
            // 跳转相关出行
            case R.id.search_activity_result_gridview:
                // The activity grid uses a fixed offset of 4: position 6 gives index 2, and
                // positions 0 to 3 go negative and are ignored.
                position = position - 4;
                if (clubActivityList.size() <= position || position < 0) {
                    return;
                }
                // This local hides the activity field, which is why the moment case below writes
                // this.activity.
                ClubActivity activity = clubActivityList.get(position);
                Bundle bundle = new Bundle();
                bundle.putInt("FragmentID", 63);
                bundle.putSerializable("clubActivityData", activity);
                Intent intent = new Intent();
                intent.setClass(getActivity(), SubActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.search_community_result_gridview:
                // The community grid uses a fixed offset of 5: position 5 gives index 0.
                position = position - 5;
                if (communityList.size() <= position || position < 0) {
                    return;
                }
                Intent intent3 = new Intent();
                intent3.setClass(mContext, SubActivity.class);
                Bundle bundle3 = new Bundle();
                bundle3.putInt("FragmentID", 130);
                bundle3.putParcelable("CommunityModelKey", communityList.get(position));
                intent3.putExtras(bundle3);
                mContext.startActivity(intent3);
                break;
            case R.id.search_moment_result_listview:
                // This offset comes from the real header count. With one header and three moments,
                // position 4 gives index 3, which equals the size, so the footer branch opens the
                // moment search with FragmentID 102. Position 2 gives index 1 and opens that
                // moment's detail with FragmentID 1.
                position = position - lvSearchMoment.getHeaderViewsCount();
                // Uses < rather than <= so that an index equal to the size reaches the footer
                // branch.
                if (momentList.size() < position || position < 0) {
                    return;
                }
                Intent intent2 = new Intent();
                Bundle bundle2 = new Bundle();
                if (momentList.size() == position) {
                    intent2.setClass(mContext, SubActivity.class);
                    bundle2.putString("search_key_word", this.activity.searchEditText.getText().toString().trim());
                    bundle2.putInt("FragmentID", 102);
                    intent2.putExtras(bundle2);
                    mContext.startActivity(intent2);
                } else {
                    intent2.setClass(mContext, SubActivity.class);
                    bundle2.putSerializable("subcription_detail", momentList.get(position));
                    bundle2.putInt("FragmentID", 1);
                    intent2.putExtras(bundle2);
                    mContext.startActivity(intent2);
                }
                break;
        }
    }
}
