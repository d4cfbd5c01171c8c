/*
 * Hosts a ViewPager with three fixed pages (MyFriendGroupFragment, the all-classify
 * SubscriptionFragment and RecommendGroupFragment) followed by one SubscriptionFragment per
 * classify row read from the greenDAO table. onCreateView finds the views and registers with
 * EventBus, and onActivityCreated opens the DAO and fills the fixed pages. A KeyValueEvent queries
 * the classify rows on a background executor and hands them to TabHandler on the UI thread.
 * TabHandler reorders, inserts and trims entries in the parallel lists frags and listFg, then
 * refreshes the adapter. Other events refresh the unread dot through NotifyHandler, switch tabs or
 * open the code tips dialog. The pager and several page references are static, so every instance
 * shares them, and onDetach clears them.
 */
package com.lanvinex.miracle.fragment.impl.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.click.ClickGuardListener;
import com.lanvinex.miracle.event.DataEvent;
import com.lanvinex.miracle.event.KeyValueEvent;
import com.lanvinex.miracle.event.LevelEvent;
import com.lanvinex.miracle.event.ListRefreshEvent;
import com.lanvinex.miracle.event.ModeEvent;
import com.lanvinex.miracle.fragment.base.BaseFragment;
import com.lanvinex.miracle.fragment.base.MainBasicFragment;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.fragment.impl.FleaMarketFragment;
import com.lanvinex.miracle.model.MainMessageNotify;
import com.lanvinex.miracle.nets.ServerUrls;
import com.lanvinex.miracle.sql.DaoMasterManager;
import com.lanvinex.miracle.sql.DaoSession;
import com.lanvinex.miracle.sql.model.Classify;
import com.lanvinex.miracle.sql.model.ClassifyDao;
import com.lanvinex.miracle.ui.adapter.SimplePageAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.ui.main.MainActivity;
import com.lanvinex.miracle.ui.subscription.PostCardFragment;
import com.lanvinex.miracle.ui.subscription.SubscriptionFragment;
import com.lanvinex.miracle.util.DialogUtils;
import com.lanvinex.miracle.util.FileUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.view.PagerSlidingTabStrip;
import com.lanvinex.miracle.view.guideview.Guide;
import com.lanvinex.miracle.view.guideview.GuideBuilder;
import com.lanvinex.miracle.view.guideview.MutiComponent;
import com.lanvinex.miracle.view.guideview.SimpleComponent;
import com.lanvinex.miracle.zxing.activity.MipcaActivityCapture;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 朋友圈
 */
public class MomentFragment extends MainBasicFragment implements
        ViewPager.OnPageChangeListener, ViewInitializer {
    public static final String TabName = "tabName";
    /**
     * Static, so all instances share it; onDetach sets it to null, and the ListRefreshEvent
     * handler checks for that before use.
     */
    private static ViewPager vp;// 容器
    /**
     * Page fragments in tab order, kept index for index parallel with frags, whose maps hold the
     * same fragment under "frag".
     */
    public List<Fragment> listFg;// fragment页面
    private SimplePageAdapter mSimpleAdapter;// fragment适配器类
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private ImageButton codeIb;

    private ImageButton tipsBtn;
    private ImageButton backBtn; /* 返回按键 */
    private ImageButton messageIb;
    private LinearLayout addClassifyLayout;
    private String[] titles;
    /**
     * Titles of the three fixed pages; loadData pairs them in order with myFriendGroup,
     * allSubscription and recommendGroup.
     */
    private int[] titleRes = {R.string.tab7, R.string.tab6, R.string.tab8};
    /**
     * Adapter data: each map holds a tab "title" and its "frag". SimplePageAdapter is built over
     * this same list, so changes appear after notifyDataSetChanged.
     */
    private ArrayList<Map<String, Object>> frags = new ArrayList<>();
    private ArrayList<Map<String, Object>> fragsCache = new ArrayList<>();
    private ArrayList<String> tabNameList = new ArrayList<>();
    /**
     * Static page references shared across instances; onDetach clears the all, school, friend
     * group and recommend ones.
     */
    private static SubscriptionFragment nearbySubscriptionFragment;
    private static SubscriptionFragment allSubscriptionFragment;
    private static SubBasicFragment ecShopWebPageFragment;
    /*group*/
    private static SubBasicFragment myFriendGroupFragment;
    private static BaseFragment recommendGroupFragment;
    private static SubBasicFragment mClubActListFragment;
    /*postcard*/
    private static SubBasicFragment postCardSubBasicFragment;
    /*flea market*/
    private static SubBasicFragment fleaMarketSubBasicFragment;
    private static SubscriptionFragment schoolSubscriptionFragment;


    private boolean isClose = false;
    /**
     * Set by the Boolean event handler: the last scroll direction and whether any scroll was
     * reported.
     */
    private boolean downScoll = true;
    private boolean scoll = false;
    /**
     * Position of the last selected page; TabHandler reloads the page at this index after the tab
     * list changes.
     */
    private int selectPageNum = 0;

    private DaoSession daoSession;
    private ClassifyDao dao;

    /**
     * Classify rows shown as tabs after the fixed pages; getClassifyData replaces it on the UI
     * thread and sortTab reads it.
     */
    private List<Classify> classifyListData;
    private MainActivity.TabCallback onBottomBtClickListener;
    private View view;
    private Dialog dialog;
    private ImageView tipsCloseBtn;
    /**
     * Created in loadData on the UI thread, so it binds to the main looper; reloadtTabData needs
     * it to exist.
     */
    private TabHandler tabHandler;
    /**
     * Code dialog size set in initData: the width is 5/6 of the stored screen width and the height
     * is width * 12 / 17, so a 720 screen gives 600 by 423.
     */
    private int codeDialogWidth = 0, codeDialogHeight = 0;
    private NotifyHandler msgHandler;
    private View vPoint;
    /**
     * Creates the fragment with the given bundle as its arguments.
     */
    public static MomentFragment getInstance(Bundle bundle) {
        MomentFragment frag = new MomentFragment();
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Any non-null KeyValueEvent rebuilds the classify tabs through reloadtTabData.
     */
    public void onEvent(KeyValueEvent event) {
        if (event != null) {
            String[] result = (String[]) event.getValue();
            reloadtTabData();
        }
    }


    /**
     * Level changes and main message notifications both recompute the unread dot.
     */
    public void onEvent(LevelEvent event) {
        refreshMsgNotify();
    }

    public void onEvent(MainMessageNotify notify) {
        refreshMsgNotify();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // contentView must be inflated before initViews, which looks up every child view in it.
        contentView = inflater.inflate(R.layout.moment_fragment, container,
                false);
        initViews();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        /*classify*/
        daoSession = DaoMasterManager.getInstance().getDaoSession();
        // The DAO must be ready before initData, since later tab reloads query it.
        dao = daoSession.getClassifyDao();
        // Starts empty until getClassifyData replaces it with the query result.
        classifyListData = new ArrayList<Classify>();
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initViews() {
        // Resolves the fixed page titles from titleRes; loadData pairs titles[i] with the i-th
        // fragment.
        titles = new String[titleRes.length];
        for (int i = 0; i < titleRes.length; i++)
            titles[i] = mContext.getString(titleRes[i]);
        vp = (ViewPager) contentView.findViewById(R.id.vp);
        ((TextView) contentView.findViewById(R.id.tv_top_bar_title))
                .setText(R.string.menu_subcription);
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) contentView
                .findViewById(R.id.frag_moment_tabs);
        messageIb = (ImageButton) contentView.findViewById(R.id.ibt_filter);
        codeIb = (ImageButton) contentView.findViewById(R.id.ibt_menu);

        vPoint = contentView.findViewById(R.id.v_point);
        // Hidden until NotifyHandler receives its first message.
        vPoint.setVisibility(View.GONE);

        addClassifyLayout = (LinearLayout) contentView.findViewById(R.id.add_classify_layout);
        // Sizes the add-classify button just before its first draw, once the layout has been
        // measured.
        addClassifyLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {

                        final int w = addClassifyLayout.getMeasuredWidth(); // 取得线性布局的宽度
                        int ww = MiracleApp.getStoredScreenWidth(); // 取得屏幕的宽度
                        // The card is one fifth of MiracleApp.getStoredScreenWidth(); for 720 that gives
                        // 144, truncated to int below.
                        float card_w = (ww / 5.0f);// 卡片的长度
                        int card_w_int = (int) card_w;
                        // Removing the listener makes this run once; otherwise the width would be
                        // reset before every frame.
                        addClassifyLayout.getViewTreeObserver()
                                .removeOnPreDrawListener(this);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addClassifyLayout
                                .getLayoutParams();
                        params.width = card_w_int;

                        addClassifyLayout.setLayoutParams(params);

                        // Returning false cancels this draw pass, so the next pass uses the new
                        // width.
                        return false;
                    }
                });

        // Registered here and unregistered in onDetach; posted events reach the onEvent methods of
        // this class.
        EventBus.getDefault().register(this);

        setListener();
    }

    @Override
    public void initData() {
        // Sets up the top bar buttons and the dialog size, then builds the adapter before loadData
        // fills it. initViewPage must run first because loadData notifies mSimpleAdapter.
        setPageFunction(mContext.getResources().getString(R.string.moment_page));
        // message
        messageIb.setVisibility(View.VISIBLE);
        messageIb.setImageResource(R.drawable.icon_message_yellow);

        // code
        codeIb.setVisibility(View.VISIBLE);
        codeIb.setImageResource(R.drawable.icon_scan);
        ClickGuardListener clickGuardListener = new ClickGuardListener() {

            @Override
            public void onGuardedClick(View v) {
                final Intent meIntent = new Intent(mContext,
                        MipcaActivityCapture.class);
                meIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Opens the capture screen for a result, with request code 25 and
                // FLAG_ACTIVITY_CLEAR_TOP.
                startActivityForResult(meIntent, 25);
            }
        };
        codeIb.setOnClickListener(clickGuardListener);

        codeDialogWidth = MiracleApp.getStoredScreenWidth() * 5 / 6;
        codeDialogHeight = codeDialogWidth * 12 / 17;
        initViewPage();
        loadData();
    }

    /**
     * Records the scroll direction posted as a Boolean and marks that a scroll happened.
     */
    public void onEvent(Boolean scrollDown) {
        downScoll = scrollDown;
        scoll = true;
    }

    public void onEvent(ModeEvent event) {
        int classifyId = event.getClassifyId();

        // The classify id that opens the code dialog differs by server: 28 on the test server, 34
        // otherwise.
        if (ServerUrls.isTestServer()) {
            if (classifyId == 28) {
                showCodeDialog();
            }
        } else {
            if (classifyId == 34) {
                showCodeDialog();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 初始化数据
     */
    private void loadData() {
        //add group, all, recommend
        MiraclePrefs.putInt(mContext, R.string.classify_tab_select, 0);

        // Builds the three fixed pages in titleRes order and resets the stored selected moment
        // type to 0. allSubscriptionFragment uses classify id 0 and moment type 0.
        listFg = new ArrayList<Fragment>();
        Bundle  arg = new Bundle();
        arg.putInt("classify_id", 0);
        arg.putInt("moment_type", 0);
        allSubscriptionFragment = new SubscriptionFragment(arg, false);

        /*group list*/
        myFriendGroupFragment = MyFriendGroupFragment.newInstance(new Bundle());
        recommendGroupFragment = RecommendGroupFragment.newInstance(new Bundle());
        listFg.add(myFriendGroupFragment);
        listFg.add(allSubscriptionFragment);
        listFg.add(recommendGroupFragment);
        // Each title is paired with the fragment at the same index, so titles and listFg must both
        // have three entries here.
        for (int i = 0; i < titles.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", titles[i]);
            map.put("frag", listFg.get(i));
            tabNameList.add(titles[i]);
            frags.add(map);
        }
        // The adapter already wraps frags, so notifying is enough to show the new pages.
        mSimpleAdapter.notifyDataSetChanged();
        mPagerSlidingTabStrip.notifyDataSetChanged();
        // tabHandler is created here on the UI thread, after the fixed pages exist.
        tabHandler = new TabHandler();
    }

    private void initViewPage() {
        // The adapter reads frags directly; frags is still empty at this point.
        mSimpleAdapter = new SimplePageAdapter(getChildFragmentManager(), frags);
        vp.setAdapter(mSimpleAdapter);
        vp.setCurrentItem(0);
        // Keeps up to 20 pages on each side of the current one alive, so classify pages are not
        // destroyed when swiped away.
        vp.setOffscreenPageLimit(20);

        mPagerSlidingTabStrip.setShouldExpand(false);
        // Binding the strip to the pager lets it draw one tab per adapter page.
        mPagerSlidingTabStrip.setViewPager(vp);
    }

    @Override
    public void setListener() {
        // Page changes reach onPageSelected through the tab strip's listener rather than through
        // the pager directly.
        mPagerSlidingTabStrip.setOnPageChangeListener(this);

        // Tapping the bottom bar tab again scrolls the current page back to top; every page in
        // listFg is cast to BaseFragment here.
        onBottomBtClickListener = new MainActivity.TabCallback() {
            @Override
            public void onTabReselected() {
                int currentItem = vp.getCurrentItem();
                BaseFragment fragment = (BaseFragment) listFg.get(currentItem);
                fragment.backToTop();
            }
        };

        // Opens SubActivity with FragmentID 124.
        messageIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(getActivity(), SubActivity.class);
                bundle.putInt("FragmentID", 124);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Opens SubActivity with FragmentID 58 through the host activity, with request code 1, so
        // the result goes to the activity rather than to this fragment.
        addClassifyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(getActivity(), SubActivity.class);
                bundle.putInt("FragmentID", 58);
                intent.putExtras(bundle);
                getActivity().startActivityForResult(intent, 1);
            }
        });
        // The reselect callback is installed only when the host is MainActivity.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity())
                    .setTabCallback(onBottomBtClickListener);
        }
    }

    @Override
    public void setTitleID() {

    }

    @Override
    public void filter(Object object) {

    }
    @Override
    public void onBackPressed() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDetach() {
        Logger.debug("", "moment onDetach");
        // Balances the register in initViews, so the bus stops calling this fragment once it is
        // detached.
        EventBus.getDefault().unregister(this);
        // Clears the static references so they stop holding this instance's pager and pages.
        vp = null;
        listFg = null;
        mSimpleAdapter = null;
        allSubscriptionFragment = null;
        schoolSubscriptionFragment = null;
        myFriendGroupFragment = null;
        recommendGroupFragment = null;

        classifyListData = null;
        super.onDetach();
    }

    public void reloadtTabData() {
        // Runs the database query on the FileUtil executor. getClassifyData then posts back to
        // tabHandler, whose UPDATE_TAB_ADAPTER message runs sortTab and refreshes the adapter on
        // the UI thread.
        FileUtil.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                getClassifyData(new OnClassifyLoadedListener() {

                    @Override
                    public void onClassifyLoaded() {
                        // TabHandler switches on arg1, not on what, so the update code goes in
                        // arg1.
                        Message updateMsg = tabHandler.obtainMessage();
                        updateMsg.arg1 = UPDATE_TAB_ADAPTER;
                        tabHandler.sendMessage(updateMsg);
                    }
                });
            }
        });
    }

    /*tab排序*/
    public void sortTab() {
        //删除多余的fragment和tab
        int length = classifyListData.size() + 3;  // three fixed pages (titleRes), then the groups
        int fragLength = frags.size();
        // Walks the classifies in ascending status. A tab with the same name is moved to status +
        // 2, and an unknown name gets a new SubscriptionFragment inserted at that index. Then
        // entries past length are dropped. Example: tabs are [fixed x3, A, B] and only A remains
        // with status 1. A is found at 3, its target is 3, so nothing moves; length is 4, so B at
        // index 4 is removed.
        if (classifyListData.size() > 0) {
            for (int i = 0; i < classifyListData.size(); i++) {
                //比较tab标签的名字是否一样
                int current = returnArraySort(classifyListData.get(i).getName());
                // 0 means not found, since returnArraySort never returns an index below 3.
                if (current != 0) {
                    //已存在该标签
                    int target = Integer.valueOf(classifyListData.get(i).getStatus().intValue()) + 2;
                    if (current != target) {
                        //位置不相同
                        move(current, target);
                    }
                } else {
                    Bundle arg = new Bundle();
                    // Classify pages use moment type classify id + 1280; classify 5 gives 1285,
                    // the value onPageSelected stores.
                    int moment_type = Integer.valueOf(classifyListData.get(i).getClassifyid().toString()) + 1280;
                    arg.putInt("classify_id", Integer.valueOf(classifyListData.get(i).getClassifyid().toString()));
                    arg.putInt("moment_type", moment_type);
                    // The fragment and its map go in at the same index, keeping listFg and frags
                    // parallel.
                    listFg.add(classifyListData.get(i).getStatus().intValue() + 2, new SubscriptionFragment(arg, false));
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("title", classifyListData.get(i).getName());
                    map.put("frag", listFg.get(classifyListData.get(i).getStatus().intValue() + 2));
                    frags.add(classifyListData.get(i).getStatus().intValue() + 2, map);
                }
            }
            if (length < frags.size()) {
                // Removes from the end backwards so the indices still to be removed do not shift.
                for (int i = frags.size() - 1; i > length - 1; i--) {
                    frags.remove(i);
                    listFg.remove(i);
                }
            }
        } else if (classifyListData.size() == 0) {
            // With no classifies, everything after the three fixed pages at indices 0 to 2 is
            // removed.
            for (int i = frags.size() - 1; i > 2; i--) {
                frags.remove(i);
                listFg.remove(i);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stores the selected page's moment_type in the prefs; a missing key reads as 0 from the
        // Bundle.
        MiraclePrefs.putInt(mContext, R.string.classify_tab_select, mSimpleAdapter.getItem(position).getArguments().getInt("moment_type"));
        selectPageNum = position;
        // Leaving page 1 while the "all" page is playing posts a not-playing DataEvent.
        if (allSubscriptionFragment != null && allSubscriptionFragment.isPlaying() && position != 1) {
            DataEvent dataEvent = new DataEvent();
            dataEvent.setPlaying(false);
            EventBus.getDefault().post(dataEvent);
        }
    }

    //获取非删除的分类数据
    public void getClassifyData(final OnClassifyLoadedListener listener) {
        // Runs on the caller's thread, which is the executor in reloadtTabData. The local list
        // shadows the field until it is handed over on the UI thread.
        final List<Classify> classifyListData = dao
                .queryBuilder()
                .where(ClassifyDao.Properties.isselected.eq(0))
                .where(ClassifyDao.Properties.isdeleted.eq(0))
                .orderAsc(ClassifyDao.Properties.status)
                .list();   //查询类型数据, where(ClassifyDao.Properties.Isdeleted.eq(0))查询出未删除的分类标签数据，orderAsc(ClassifyDao.Properties.Status)按照Status升序排列
        // Renumber status to 1..n in ascending order and write it back, so status + 2 gives
        // consecutive tab indices; statuses 2, 5, 9 become 1, 2, 3.
        for (int i = 0; i < classifyListData.size(); i++) {
            classifyListData.get(i).setStatus(i + 1);
            dao.update(classifyListData.get(i));
        }
        Logger.debug("init", "classifyListData = " + classifyListData.size());
        // The list is published and the listener run on the UI thread through tabHandler.
        tabHandler.post(new Runnable() {
            @Override
            public void run() {
                // Assigning on the UI thread keeps this swap from overlapping sortTab, which also
                // runs there.
                MomentFragment.this.classifyListData = classifyListData;
                listener.onClassifyLoaded();
            }
        });
    }

    //比较tab标签的名字是否一样
    public int returnArraySort(String name) {
        // Only indices 3 and up (after the three fixed pages) are searched; a name matching an earlier tab is not found.
        for (int i = 3; i < frags.size(); i++) {
            // Returns the first match, so if names repeat, the lowest index at or after 3 is
            // reported.
            Object object = frags.get(i).get("title");
            if (TextUtils.equals(object.toString(), name)) {
                return i;
            }
        }
        return 0;
    }

    //位置不相同值换位置
    public void move(int from, int to) {
        // frags and listFg must be moved identically to stay parallel. The entry at from is
        // removed first, then inserted at to.
        if (from < to) {
            // When from < to, the removal shifts later entries left, so the moved entry ends
            // exactly at to: move(3, 5) on [a,b,c,d,e,f] gives [a,b,c,e,f,d]. Equal indices do
            // nothing.
            frags.add(to, frags.remove(from));
            listFg.add(to, listFg.remove(from));
        } else if (from > to) {
            // When from > to, indices before from are unaffected: move(5, 3) on [a,b,c,d,e,f]
            // gives [a,b,c,f,d,e].
            frags.add(to, frags.remove(from));
            listFg.add(to, listFg.remove(from));
        }
    }

    //二维码的弹出框
    private void showCodeDialog() {
        // Each call inflates a new view and dialog, sized with codeDialogWidth and
        // codeDialogHeight from initData, and replaces the fields.
        view = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_code_tips, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                codeDialogWidth, codeDialogHeight);
        view.setLayoutParams(layoutParams);

        tipsCloseBtn = (ImageView) view
                .findViewById(R.id.dialog_code_tips_iv_cancel);
        dialog = DialogUtils.createStyledDialog(mContext, view);
        dialog.show();
        tipsCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses and then cancels the dialog held in the field, which is the one most
                // recently shown.
                dialog.dismiss();
                dialog.cancel();
            }
        });
    }

    /**
     * Handles tab list updates on the looper it was created on, the UI thread (see loadData),
     * choosing the case by arg1.
     */
    public class TabHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1)

            {
                case UPDATE_TAB_ADAPTER:
                    // sortTab must finish before notifying, so the adapter and the strip see the
                    // final frags order.
                    sortTab();
                    mSimpleAdapter.notifyDataSetChanged();
                    mPagerSlidingTabStrip.notifyDataSetChanged();
                    // The page's moment_type selects the cast: 7 means FleaMarketFragment, 6 means
                    // PostCardFragment; a SubscriptionFragment reloads (the following and group pages need not).
                    if (mSimpleAdapter.getItem(selectPageNum).getArguments().getInt("moment_type") == 7) {
                        ((FleaMarketFragment) mSimpleAdapter.getItem(selectPageNum)).reloadFragment();
                    } else if (mSimpleAdapter.getItem(selectPageNum).getArguments().getInt("moment_type") == 6) {
                        ((PostCardFragment) mSimpleAdapter.getItem(selectPageNum)).reloadFragment();
                    } else if (mSimpleAdapter.getItem(selectPageNum) instanceof SubscriptionFragment) {
                        ((SubscriptionFragment) mSimpleAdapter.getItem(selectPageNum)).reloadFragment();
                    }
                    break;
                case UPDATE_TAB_ADAPTER_FIRST:
                    if (classifyListData.size() > 0) {
                        // Builds a SubscriptionFragment per classify, with moment_type classify id
                        // + 1280, and inserts it into listFg and frags at status + 3.
                        for (int i = 0; i < classifyListData.size(); i++) {
                            Bundle arg = new Bundle();
                            int moment_type = Integer.valueOf(classifyListData.get(i).getClassifyid().toString()) + 1280;
                            arg.putInt("classify_id", Integer.valueOf(classifyListData.get(i).getClassifyid().toString()));
                            arg.putInt("moment_type", moment_type);
                            listFg.add(classifyListData.get(i).getStatus().intValue() + 3, new SubscriptionFragment(arg, false));
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("title", classifyListData.get(i).getName());
                            map.put("frag", listFg.get(classifyListData.get(i).getStatus().intValue() + 3));
                            frags.add(classifyListData.get(i).getStatus().intValue() + 3, map);
                        }
                    }
                    mSimpleAdapter.notifyDataSetChanged();
                    mPagerSlidingTabStrip.notifyDataSetChanged();
                    ((SubscriptionFragment) mSimpleAdapter.getItem(selectPageNum)).reloadFragment();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Values of Message.arg1 that TabHandler switches on.
     */
    private static final int UPDATE_TAB_ADAPTER = 0x1;
    private static final int UPDATE_TAB_ADAPTER_FIRST = 0x2;

    /**
     * Called by getClassifyData on the UI thread after classifyListData has been replaced.
     */
    public interface OnClassifyLoadedListener {
        void onClassifyLoaded();
    }


    /**
     * 通过该event切换tab
     */
    public void onEvent(ListRefreshEvent msg) {
        // vp is null after onDetach, so the tab switch is skipped then.
        if (msg != null && vp != null) {
            int tab = msg.getTabIndex();
            vp.setCurrentItem(tab);

            // Also selects the main tab of MainActivity's bottom bar, so the pages become visible.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).selectTab(R.id.iv_bottom_bar_main);
            }
        }
    }


    /**
     * to刷新小圆点是否显示   添加msghander  runOnUIthread
     */
    public void refreshMsgNotify() {
        String qxm = MiraclePrefs.getString(getActivity(), R.string.notify_qxm);
        String favourite = MiraclePrefs.getString(getActivity(), R.string.notify_favourite);
        String community = MiraclePrefs.getString(getActivity(), R.string.notify_community);

        boolean isShow = false;
        // The dot shows when at least one of the three notify strings is non-empty.
        if (!(TextUtils.isEmpty(qxm) && TextUtils.isEmpty(favourite) && TextUtils.isEmpty(community))) {
            isShow = true;
        }


        if (msgHandler == null) {
            // The handler binds to the main looper, so it can be created on any thread.
            msgHandler = new NotifyHandler();
        }
        // NotifyHandler reads what: 1 shows the dot and 0 hides it.
        Message msg = msgHandler.obtainMessage(isShow ? 1 : 0);
        if (msg != null) {
            msg.sendToTarget();
        }

    }


    private class NotifyHandler extends Handler {
        NotifyHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // The hidden state is INVISIBLE rather than the GONE set in initViews, so after the
            // first message the dot keeps its layout space.
            vPoint.setVisibility(msg.what == 1 ? View.VISIBLE : View.INVISIBLE);
            super.handleMessage(msg);
        }
    }

    /**
     * 显示组 广场的引导页
     */
    public void showGuideView() {
        GuideBuilder builder = new GuideBuilder();
        // Highlights the tab at index 2 of the tab strip, which in titleRes order is the recommend
        // page.
        builder.setTargetView((RelativeLayout) mPagerSlidingTabStrip.tabsContainer.getChildAt(2)).
                setAlpha(150).
                setHighTargetGraphStyle(1)
                .setOverlayTarget(false)
                .setOutsideTouchable(false).setAutoDismiss(true);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                ((MainActivity) getActivity()).tabDiscoveryLayout.post(new Runnable() {

                    @Override
                    public void run() {
                        showDiscoveryGuideView();
                    }
                });
            }
        });
        builder.addComponent(new SimpleComponent());
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);
        guide.show(getActivity());
    }

    /**
     * 显示动态 发现tab下 的引导页
     */
    public void showDiscoveryGuideView() {
        GuideBuilder builder = new GuideBuilder();
        // Highlights MainActivity's tabDiscoveryLayout with the same overlay settings as
        // showGuideView.
        builder.setTargetView(((MainActivity) getActivity()).tabDiscoveryLayout).
                setAlpha(150).
                setHighTargetGraphStyle(1)
                .setOverlayTarget(false)
                .setOutsideTouchable(false).setAutoDismiss(true);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
            }
        });
        // This guide ends the chain; its onDismiss does nothing.
        builder.addComponent(new MutiComponent());
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);
        guide.show(getActivity());
    }
}
