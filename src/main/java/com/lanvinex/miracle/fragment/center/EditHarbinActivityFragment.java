/*
 * Shows and manages one activity's member screen: a header with a picture or letter avatar, a
 * description, a grid of members, entries to sub-screens, and a leave button. init reads the
 * arguments and builds the views and adapter, then calls getInfoData. The response fills info,
 * rebuilds userList with trailing add and del cells, and resizes the grid to fit. Leaving goes
 * through the tips dialog, whose confirm posts activityCancel and, on success, closes the screen
 * and posts ExitEvent and WakeEvent. The fragment is registered on EventBus from init until
 * onDetach, and a LogoutEvent reloads the data.
 */
package com.lanvinex.miracle.fragment.center;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.event.ExitEvent;
import com.lanvinex.miracle.event.LogoutEvent;
import com.lanvinex.miracle.event.WakeEvent;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.fragment.impl.DimensionCodeFragment;
import com.lanvinex.miracle.fragment.impl.EditActivityAnnouncementFragment;
import com.lanvinex.miracle.model.ActivityInfo;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.UserGridAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.DensityUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.PhoneNumberValidator;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.CircleImageView;
import com.lanvinex.miracle.view.ExpandableTextView;
import com.lanvinex.miracle.view.GridViewCompatibleScrollView;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.TipsDialog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class EditHarbinActivityFragment extends AbstractFragment {

    /**
     * Wraps the bundle as fragment arguments; the keys getArgumentsValue looks for are
     * CLASSIFY_ID, ACTIVITY_ID and IS_ADMIN.
     */
    public static EditHarbinActivityFragment getInstance(Bundle bundle) {
        EditHarbinActivityFragment editHarbinActivityFragment = new EditHarbinActivityFragment();
        editHarbinActivityFragment.setArguments(bundle);
        return editHarbinActivityFragment;
    }

    public static String CLASSIFY_ID = "CLASSIFY_ID";
    public static String ACTIVITY_ID = "ACTIVITY_ID";
    public static String IS_ADMIN = "IS_ADMIN";
    /**
     * Stays -1 when the arguments carry no CLASSIFY_ID and is passed on unchanged to the
     * sub-screens.
     */
    private int classifyId = -1;
    /**
     * Taken from the arguments first, then replaced by the server's nActivityID when the info
     * response arrives.
     */
    private int activityId;

    private GridViewCompatibleScrollView activityUserGridView;
    private TextView activityUserCountTv, tvActivityName, tvAgency, activityNameTv;
    private TextView avatarTv, titleTv;
    private Typeface tf;
    private ExpandableTextView etvActivityInfo;
    private SimpleDraweeView ivActivity;
    private CircleImageView ivVInfo;
    private UserGridAdapter adapter;
    /**
     * dataList holds the members from the last response. userList is what the grid adapter shows:
     * the members, then the add cell and, for managers, the del cell.
     */
    public List<User> dataList;
    public List<User> userList;
    private Button backBtn, exitActivityBtn;
    private ActivityInfo info;
    private LoadingDialog loadingDialog;
    private RelativeLayout allUserRl, activityNameRl, dimensionCodeRl, activityDetailRl;
    private TipsDialog tipsDialog;
    private ArrayList<Integer> bgList;
    private int bgIndex;
    private int avatarBgId;
    private boolean isAdmin = false;
    /**
     * Number of grid rows, recomputed by refreshRawNum before the grid height is set.
     */
    private int row_num;

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This registration is paired with unregister in onDetach and is what lets
        // onEvent(LogoutEvent) receive events.
        EventBus.getDefault().register(this);

        getArgumentsValue();
        Logger.debug("data" , "class id = " + classifyId + " activity id=" + activityId);
        contentView = inflater.inflate(R.layout.fragment_edit_harbin_activity, container, false);

        loadingDialog = new LoadingDialog(mContext);

        activityUserGridView = (GridViewCompatibleScrollView) contentView.findViewById(R.id.edit_activity_person_gv);
        allUserRl = (RelativeLayout) contentView.findViewById(R.id.all_activity_person_rl);
        activityNameRl = (RelativeLayout) contentView.findViewById(R.id.activity_name_rl);
        dimensionCodeRl = (RelativeLayout) contentView.findViewById(R.id.dimension_code_rl);
        activityDetailRl = (RelativeLayout) contentView.findViewById(R.id.activity_detail_rl);
        backBtn = (Button) contentView.findViewById(R.id.actionbar_back_bt);
        titleTv = (TextView) contentView.findViewById(R.id.actionbar_back_tv_title);
        activityNameTv = (TextView) contentView.findViewById(R.id.activity_name);
        activityUserCountTv = (TextView) contentView.findViewById(R.id.activity_user_count);
        backBtn = (Button) contentView.findViewById(R.id.actionbar_back_bt);
        exitActivityBtn = (Button) contentView.findViewById(R.id.btn_exit_edit);
        ivActivity = (SimpleDraweeView) contentView.findViewById(R.id.item_zone_avatar);
        ivVInfo = (CircleImageView) contentView.findViewById(R.id.item_civ_tag);
        tvActivityName = (TextView) contentView.findViewById(R.id.item_zone_tv_group_name);
        tvAgency = (TextView) contentView.findViewById(R.id.item_zone_tv_school_name);
        avatarTv = (TextView) contentView.findViewById(R.id.item_zone_tv_avatar);
        etvActivityInfo = (ExpandableTextView) contentView.findViewById(R.id.item_zone_introduce);
        etvActivityInfo.setFocusable(true);
        etvActivityInfo.setFocusableInTouchMode(true);
        etvActivityInfo.requestFocus();

        // At this point isAdmin and activityId are the values from the arguments; the response
        // later passes the server's activity id to the adapter through setActivityId.
        userList = new ArrayList<>();
        adapter = new UserGridAdapter(mContext, userList, isAdmin, activityId);
        activityUserGridView.setAdapter(adapter);
        tipsDialog = new TipsDialog(mContext, R.style.noBgDialog, getResources().getString(R.string.check_ok));

        // An empty ActivityInfo gives the click handlers an object to read before the response
        // arrives.
        info = new ActivityInfo();

        // getInfoData uses loadingDialog and adapter, so it runs after both are created.
        getInfoData();

        setValue();

        return contentView;
    }

    /**
     * Picks one of the six circle backgrounds at random for the letter avatar and loads the
     * bundled font used to draw that letter.
     */
    private void setValue() {
        titleTv.setText(getString(R.string.activity_user_edit));

        bgList = new ArrayList<>();
        bgList.add(R.drawable.bg_circle_blue_9abbd5);
        bgList.add(R.drawable.bg_circle_blue_93e1e8);
        bgList.add(R.drawable.bg_circle_brown_c4aa97);
        bgList.add(R.drawable.bg_circle_green_cde67e);
        bgList.add(R.drawable.bg_circle_orange_red_ffb684);
        bgList.add(R.drawable.bg_circle_yellow_feda4b);
        // Math.random() is below 1, so the index ranges over every entry of bgList.
        bgIndex = (int) (Math.random() * bgList.size());
        avatarBgId = bgList.get(bgIndex);

        tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/fan_zheng_chu_qian_jian_ti.ttf");
        avatarTv.setTypeface(tf);
    }

    @Override
    public void setOnListener() {
        backBtn.setOnClickListener(this);
        allUserRl.setOnClickListener(this);
        activityNameRl.setOnClickListener(this);
        dimensionCodeRl.setOnClickListener(this);
        activityDetailRl.setOnClickListener(this);
        exitActivityBtn.setOnClickListener(this);

        // Confirming the dialog asks the server to remove the current user from this activity; the
        // loading dialog shown here is closed in onFinish.
        tipsDialog.setCkListener(new TipsDialog.ClickOkListener() {
            @Override
            public void chickOk() {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }

                TreeMap<String, Serializable> map = new TreeMap<>();
                map.put("nActivityID", activityId);
                map.put("nUserID", NetClient.getUserId());

                NetClient.postAsync(mContext, "NewsActivity.activityCancel", map, new HttpCallbackAdapter() {
                    @Override
                    public void onSuccess(Result<Object> result) {
                        onBackPressed();
                        EventBus.getDefault().post(new ExitEvent());
                        EventBus.getDefault().post(new WakeEvent());
                        Toast.makeText(mContext, getString(R.string.activity_exit_success), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(String msg) {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(int statusCode, String msg) {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loadingDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Each sub-screen opens in SubActivity, which receives the target fragment's number under
     * FragmentID together with the ids it needs; activity_name_rl has a listener but no action.
     */
    @Override
    public void onClick(View v) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.actionbar_back_bt:
                onBackPressed();
                break;
            case R.id.all_activity_person_rl:
                intent.setClass(mContext, SubActivity.class);
                bundle.putInt("FragmentID", 71);
                bundle.putInt(CLASSIFY_ID, classifyId);
                bundle.putInt(ACTIVITY_ID, activityId);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.activity_name_rl:
                break;
            case R.id.btn_exit_edit:
                if (!tipsDialog.isShowing()) {
                    tipsDialog.show();
                }
                break;

            case R.id.dimension_code_rl:
                intent.setClass(mContext, SubActivity.class);
                bundle.putInt("FragmentID", 76);
                bundle.putInt(DimensionCodeFragment.ACTIVITY_ID, activityId);
                bundle.putInt(DimensionCodeFragment.CLASSIFY_ID, classifyId);
                // End time and title come from info, so before the response arrives they are the
                // empty ActivityInfo's values.
                bundle.putInt(DimensionCodeFragment.TIME, info.getnEndTime());
                bundle.putString(DimensionCodeFragment.TITLENAME, info.getStrTitle());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.activity_detail_rl:
                intent.setClass(mContext, SubActivity.class);
                bundle.putInt("FragmentID", 68);
                bundle.putInt(EditActivityAnnouncementFragment.activity_Id_Key, activityId);
                // An absent description is sent as an empty string.
                bundle.putString(EditActivityAnnouncementFragment.DETAIL_KEY, info.getStrDescription() == null ? "" : info.getStrDescription().toString());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * Loads the first page, up to 10 entries, for the activity, then rebuilds the header, the cell
     * list and the grid height from it. dataList is reset as soon as the call starts.
     */
    public void getInfoData() {
        dataList = new ArrayList<User>();

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        TreeMap<String, Serializable> map = new TreeMap<>();
        map.put("nPage", 1);
        map.put("nPageSize", 10);
        map.put("nActivityID", activityId);
        NetClient.postAsync(mContext, "NewsActivity.getNewsActivityInfo", map, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // The list is cleared only once activity info arrives, and the adapter is then
                // notified.
                if (result == null||mContext == null) {
                    return;
                }
                // When the response carries no activity info, the screen keeps its current
                // contents.
                info = result.getNewsActivityInfo();
                if (null != info) {
                    dataList = info.getArrActivityUsers();

                    // The manager flag counts only when nIsManager is exactly 1; any other value
                    // means a regular member.
                    isAdmin = info.getnIsManager() == 1 ? true : false;
                    activityId = info.getnActivityID();
                    adapter.setActivityId(activityId);
                    setHeadInfo();
                    userList.clear();
                    if (!dataList.isEmpty()) {
                        userList.addAll(dataList);
                    }
                    // The add cell has user id -1 and the del cell -2, both placed after every
                    // real member. Managers get both cells and others only add, so a manager with
                    // 7 members ends up with 9 cells.
                    userList.add(new User(-1, "add", ""));
                    if (info.getnIsManager() == 1) {
                        userList.add(new User(-2, "del", ""));
                        activityDetailRl.setVisibility(View.VISIBLE);
                        // Managers get the announcement entry and lose the leave button; for
                        // others, the leave button keeps whatever visibility the layout gives it.
                        exitActivityBtn.setVisibility(View.GONE);
                    } else {
                        activityDetailRl.setVisibility(View.GONE);
                    }
                    activityUserCountTv.setText("(" + info.getnApplyTotal() + ")");
                    activityNameTv.setText(info.getStrTitle());
                    // Row count comes from userList and includes the add or del cells.
                    reSetGridViewLayoutParams();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String msg) {
                // mContext is checked because the callback can arrive when the fragment no longer
                // has a context.
                if (mContext != null) {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int statusCode, String msg) {
                if (mContext != null) {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(loadingDialog!=null)
                {
                    loadingDialog.dismiss();
                }

            }
        });
    }

    /**
     * Fills the header from info and skips null fields, so earlier text stays. Official activities
     * show the picture and the tag icon; others show a coloured circle with one letter of the
     * title.
     */
    private void setHeadInfo() {
        if (info.getStrTitle() != null) {
            tvActivityName.setText(info.getStrTitle());
        }
        if (info.getStrAgencyName() != null) {
            tvAgency.setText(info.getStrAgencyName());
        }

        if (info.getStrDescription() != null) {
            etvActivityInfo.setText(info.getStrDescription());
        }

        if (info.getStrPic() != null) {
            FrescoHelper.loadUrl(info.getStrPic(), ivActivity);
        }

        int isOfficial = info.getnIsOfficial();
        if (isOfficial == 1) {
            avatarTv.setVisibility(View.GONE);
            ivActivity.setVisibility(View.VISIBLE);
            FrescoHelper.loadUrl(info.getStrPic(), ivActivity);
        } else {
            avatarTv.setVisibility(View.VISIBLE);
            ivActivity.setVisibility(View.GONE);

            avatarTv.setBackgroundResource(avatarBgId);
            String title = info.getStrTitle() == null ? "" : info.getStrTitle();
            // When the helper returns -1, the first character of the trimmed title is used, or
            // nothing for a blank title; otherwise the single character at the returned index is
            // shown.
            int firstIndex = PhoneNumberValidator.indexOfFirstLetter(title);
            String avatarName;
            if (firstIndex == -1) {
                avatarName = title.trim().isEmpty() ? "" : title.trim().substring(0, 1);
            } else {
                avatarName = title.substring(firstIndex, firstIndex + 1);
            }

            avatarName = TextUtils.isEmpty(avatarName) ? "" : avatarName;
            avatarTv.setText(avatarName);
        }

        ivVInfo.setVisibility(info.getnIsOfficial() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Each value is read only when its key is present, so missing keys leave the field defaults:
     * classifyId -1, activityId 0 and isAdmin false.
     */
    public void getArgumentsValue() {
        if (null != mBundle && mBundle.containsKey(CLASSIFY_ID)) {
            classifyId = mBundle.getInt(CLASSIFY_ID);
        }
        if (null != mBundle && mBundle.containsKey(ACTIVITY_ID)) {
            activityId = mBundle.getInt(ACTIVITY_ID);
        }
        if (null != mBundle && mBundle.containsKey(IS_ADMIN)) {
            isAdmin = mBundle.getBoolean(IS_ADMIN);
        }
    }

    /**
     * Ceiling division over 4 columns: 9 cells give 3 rows, 8 give 2, and 0 give 0.
     */
    public void refreshRawNum() {
        if (userList.size() % 4 != 0) {
            row_num = userList.size() / 4 + 1;
        } else {
            row_num = userList.size() / 4;
        }
    }

    /**
     * Sets the grid height to row_num square cells, each a quarter of the screen width minus a 16
     * dp margin, dividing before multiplying. With a 1080 px screen and a 48 px margin, (1080 -
     * 48) / 4 = 258, so 3 rows give 774 px. It casts the layout params to
     * LinearLayout.LayoutParams and needs an attached activity.
     */
    public void reSetGridViewLayoutParams() {
        refreshRawNum();

        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) activityUserGridView
                .getLayoutParams();
        MiracleApp miracleApp = (MiracleApp)getActivity().getApplicationContext();
        linearParams.height = (miracleApp.getStoredScreenWidth() - DensityUtil.dip2px(
                getActivity(), 16) ) / 4 * row_num;
        activityUserGridView.setLayoutParams(linearParams);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering here matches the register call in init, so events stop once the fragment
        // leaves its activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * A logout event reloads the activity info for the current activity id.
     */
    public void onEvent(LogoutEvent event) {
        Logger.debug("data","RefreshEditHarbinPageEvent");
        getInfoData();
        return;
    }
}
