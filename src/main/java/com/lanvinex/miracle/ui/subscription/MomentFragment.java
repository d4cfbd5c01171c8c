/*
 * Hosts a swipeable tab bar for the subscription screen. It has two fixed pages, campus news and
 * club activities, followed by one page per stored category. frags and listFg are kept as parallel
 * lists: each holds the adapter entry and the page fragment for a tab index. A category change
 * runs reloadtTabData, which reads and renumbers the categories on a background task. It then
 * posts the new list to TabHandler, which reorders, inserts or trims the tabs by title.
 * Separately, sticky EventBus Boolean events and the DragTopLayout panel state together decide
 * whether the top drag panel takes touches.
 */
package com.lanvinex.miracle.ui.subscription;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.base.BaseFragment;
import com.lanvinex.miracle.fragment.base.MainBasicFragment;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.fragment.impl.ClubActivityListFragment;
import com.lanvinex.miracle.fragment.impl.FleaMarketFragment;
import com.lanvinex.miracle.mode.PageChangeNotifier;
import com.lanvinex.miracle.mode.ClassifyNotifier;
import com.lanvinex.miracle.mode.listener.DataUpdateListener;
import com.lanvinex.miracle.mode.listener.ViewPagerObserver;
import com.lanvinex.miracle.sql.DaoMasterManager;
import com.lanvinex.miracle.sql.DaoSession;
import com.lanvinex.miracle.sql.model.Classify;
import com.lanvinex.miracle.sql.model.ClassifyDao;
import com.lanvinex.miracle.ui.adapter.SimplePageAdapter;
import com.lanvinex.miracle.ui.base.Refreshable;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.main.MainActivity;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.PreferenceUtil;
import com.lanvinex.miracle.util.TaskExecutor;
import com.lanvinex.miracle.view.DragTopLayout;
import com.lanvinex.miracle.view.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *订阅
 */
public class MomentFragment extends MainBasicFragment implements
        ViewPager.OnPageChangeListener,Refreshable {

    public static final String TabName = "tabName";
    private MainActivity.TabCallback onBottomBtClickListener;

    /**
     * Held in static fields, so they are shared by every instance and are only cleared in
     * onDetach.
     */
    private static SubscriptionFragment allSubscriptionFragment;
    private static SubscriptionFragment schoolSubscriptionFragment;
    private static SubscriptionFragment nearbySubscriptionFragment;
    private static SubBasicFragment fleaMarketSubBasicFragment;
    private static SubBasicFragment postCardSubBasicFragment;
    private static SubBasicFragment clubActivityListFragment;

    /**
     * Static so the page-change observer can reach the pager. onDetach sets it to null, and that
     * observer checks for null before using it.
     */
    static ViewPager vp;
    private SimplePageAdapter mSimpleAdapter;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    LinearLayout addClassifyLayout;
    /**
     * Titles of the two fixed tabs at indices 0 and 1. loadData pairs them by position with the
     * first two entries of listFg.
     */
    private String[] titles = {"校园新鲜事", "社团活动"};

    /**
     * Adapter entries, one map per tab with keys "title" and "frag". Index i here must match index
     * i in listFg, because move, sortTab and the reselect callback rely on that pairing.
     */
    private ArrayList<Map<String, Object>> frags = new ArrayList<>();
    private ArrayList<Map<String, Object>> fragsCache = new ArrayList<>();
    /**
     * Filled with the fixed titles in loadData only; category titles are never added here.
     */
    private ArrayList<String> tabNameList = new ArrayList<>();
    /**
     * Page fragments in tab order, parallel to frags. The tab-reselect callback indexes it by the
     * pager's current item.
     */
    List<Fragment> listFg;

    private ImageButton searchIb;

    private DragTopLayout dragLayout;
    /**
     * Panel state as set by the drag listener: true for state 0 and for any state other than 0 or
     * 1, false for state 1.
     */
    boolean isClose = false;
    private View vMove;
    private View vTop;
    /**
     * Last scroll direction received through onEvent. Its starting value of true means the first
     * touchMode call depends only on isClose.
     */
    private boolean downScoll = true;
    /**
     * Set to true only by onEvent, so touchMode can tell a scroll event apart from a panel state
     * change. Any branch that calls setTouchMode(true) or applies the second rule resets it to
     * false.
     */
    private boolean scoll = false;
    /**
     * Pager index of the selected page as set by onPageSelected. It is an index, not an identity,
     * so after a reorder it can point at a different category.
     */
    private int selectPageNum = 0;
    private ClassifyDao       dao;
    private List<Classify>    classifyListData;
    private DaoSession daoSession;
    /**
     * Called through PageChangeNotifier. It jumps the pager to the given position and selects the
     * main bottom tab when the host is MainActivity.
     */
    private ViewPagerObserver changeVpObserver = new ViewPagerObserver() {

        @Override
        public void update(int position) {
            if (null != vp) {
                vp.setCurrentItem(position);
            }
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).selectTab(R.id.iv_bottom_bar_main);
            }
        }

        @Override
        public void update() {

        }
    };
    /**
     * Any category update causes a full reload from the database. The payload is cast to a String
     * array, but the tab order is taken from the database rows.
     */
    private DataUpdateListener updateClassify = new DataUpdateListener() {/*社团管理刷新分类*/

        @Override
        public void update(int index, Serializable data) {
            String[] sortData = (String[]) data;
            reloadtTabData();
        }
    };
    /**
     * 更多分类tab数据
     */
    int UPDATE_TAB_ADAPTER = 1;
    /**
     * Message code for building category tabs from scratch. Case 2 in TabHandler inserts each
     * category at status + 1 without removing existing tabs.
     */
    private int UPDATE_TAB_ADAPTER_FIRST = 2;

    /**
     * Created at the end of loadData on the thread that runs it. getClassifyData and
     * reloadtTabData use it, so loadData must have run before either of them.
     */
    TabHandler tHandler;

    /**
     * Plain factory method: the Bundle is attached as the fragment's arguments.
     */
    public static MomentFragment getInstance(Bundle args) {
        MomentFragment mFragment = new MomentFragment();
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    public void setTitleID() {

    }

    @Override
    public void filter(Object arg0) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.moment_fragment, container, false);
        initViews();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The DAO and an empty classifyListData must exist before initData. Otherwise sortTab,
        // getClassifyData and handleMessage case 2 would hit a null list.
        daoSession = DaoMasterManager.getInstance().getDaoSession();
        dao=daoSession.getClassifyDao();
        classifyListData = new ArrayList<>();
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initViews() {
        vp = (ViewPager) contentView.findViewById(R.id.vp);
        vMove = contentView.findViewById(R.id.top);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        tvTitle.setText(R.string.menu_subcription);
        vTop = contentView.findViewById(R.id.in_top);
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.frag_moment_tabs);
        dragLayout = (DragTopLayout) contentView.findViewById(R.id.fragment_my_pager_moment_drag_layout);
        searchIb = (ImageButton) contentView.findViewById(R.id.ibt_filter);
        addClassifyLayout=(LinearLayout)contentView.findViewById(R.id.add_classify_layout);
        // Resizes the add-category button to one fifth of the screen width once it has been
        // measured. For example, a 1080-pixel screen gives 216 pixels.
        addClassifyLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override public boolean onPreDraw() {
                int width = addClassifyLayout.getMeasuredWidth();
                int screenWidth=((MiracleApp) (mContext.getApplicationContext())).getScreenWidth();
                int viewWidth =screenWidth/5;
                // The listener removes itself, so the width is set only on the first pre-draw
                // pass.
                addClassifyLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) addClassifyLayout.getLayoutParams();
                layoutParams.width = viewWidth;
                addClassifyLayout.setLayoutParams(layoutParams);
                // Returning false cancels this draw pass, so the view is drawn again with the new
                // width.
                return false;
            }
        });
        setListener();
    }

    @Override
    public void initData() {
        setPageFunction(mContext.getResources().getString(R.string.moment_page));
        searchIb.setVisibility(View.VISIBLE);
        searchIb.setImageResource(R.drawable.icon_search);
        PageChangeNotifier.getInstance().register(changeVpObserver);/*底部tag切换*/
        ClassifyNotifier.getInstance().register(updateClassify);/*社团管理刷新分类*/
        dragLayout.setOverDrag(false);
        dragLayout.listener(new DragTopLayout.PanelListener() {
            @Override
            public void onSliding(float ratio) {
            }

            @Override
            public void onPanelStateChanged(DragTopLayout.PanelState state) {
                // Panel state 0 and state 1 both update isClose and then recompute the touch mode.
                // For any other state, isClose is set to true but touchMode is not called.
                switch (state.toInt()) {
                    case 0:
                        isClose = true;
                        touchMode();
                        break;
                    case 1:
                        isClose = false;
                        touchMode();
                        break;
                    default:
                        isClose = true;
                        break;
                }
            }

            @Override
            public void onRefresh() {
            }

        });
        // initViewPage must run first, because loadData calls notifyDataSetChanged on the adapter
        // that initViewPage creates. The adapter wraps frags while frags is still empty.
        initViewPage();
        loadData();
    }

    /**
     * Receives sticky Boolean events through EventBus and stores the scroll direction. scoll is
     * set before calling touchMode so that, with the panel open, a scroll event can still enable
     * dragging.
     */
    public void onEvent(Boolean boo) {
        downScoll = boo;
        Logger.d("MomentFragment", "" + boo);
        scoll = true;
        touchMode();

    }

    /**
     * 根据面板开合状态和滚动方向决定拖动布局是否接受触摸
     */
    final void touchMode() {
        // First rule, applied when isClose equals downScoll. If the panel is open and no scroll
        // event triggered this call, dragging is turned off. Otherwise it is turned on; for
        // example, onEvent(false) with the panel open ends with touch mode true.
        if ((!isClose && !downScoll) || (isClose && downScoll)) {
            Logger.d("MomentFragment", "true---isClose-" + isClose + "<<>>downScoll-" + downScoll);
            if (!isClose && !scoll) {
                dragLayout.setTouchMode(false);
                return;
            }
            dragLayout.setTouchMode(true);
            scoll = false;

        }
        // Second rule, applied when isClose and downScoll differ, such as a closed panel with an
        // upward scroll. Dragging is always turned off. The two conditions are mutually exclusive,
        // so only one rule runs per call.
        if ((isClose && !downScoll) || (!isClose && downScoll)) {
            Logger.d("MomentFragment", "false---isClose-" + isClose + "<<>>downScoll-" + downScoll);
            dragLayout.setTouchMode(false);
            scoll = false;

        }
    }

    @Override
    public void onResume() {
        // Sticky registration also delivers the last Boolean posted before the resume, so the
        // touch mode is restored at once.
        EventBus.getDefault().registerSticky(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }
    private void loadData() {
        //赋值
        PreferenceUtil.putInt(mContext, R.string.classify_tab_select, 0);
        // Builds the two fixed pages. Category pages are added later by TabHandler at index 2 and
        // above.
        listFg = new ArrayList<Fragment>();
        Bundle args0 = new Bundle();
        /*校园新鲜事管理分类id等于0*/
        args0.putInt("classify_id", 0);
        args0.putInt("moment_type", 0);
        // classify_id 0 and moment_type 0 mark the campus news page.
        allSubscriptionFragment = new SubscriptionFragment(args0,false);
        Bundle args1 = new Bundle();
        // moment_type 8 marks the club activity page; handleMessage's casts do not test this
        // value.
        args1.putInt("moment_type", 8);
        clubActivityListFragment = ClubActivityListFragment.newInstance(args1);
        listFg.add(allSubscriptionFragment);
        listFg.add(clubActivityListFragment);
        // Both lists are appended in the same order, which sets up the index pairing between frags
        // and listFg.
        int i = 0;
        for (; i < titles.length; i++) {
            Map<String, Object> mapFrg0 = new HashMap<>();
            mapFrg0.put("title", titles[i]);
            mapFrg0.put("frag", listFg.get(i));
            tabNameList.add(titles[i]);
            frags.add(mapFrg0);
        }
        // When the flea-market guide flag is set, the adapter shows its selected icon on tab 1.
        if(PreferenceUtil.getBoolean(mContext, R.string.guide_flea_market))
        {
            mSimpleAdapter.setSelectedIconIndex(1);
        }
        mSimpleAdapter.notifyDataSetChanged();
        mPagerSlidingTabStrip.notifyDataSetChanged();
        // The handler is created last; any message or post arriving before this point would find
        // it null.
        tHandler = new TabHandler();
    }

    private void initViewPage() {
        // The adapter uses the child fragment manager and holds frags by reference, so later edits
        // to frags show after notifyDataSetChanged.
        mSimpleAdapter = new SimplePageAdapter(getChildFragmentManager(), frags);
        vp.setAdapter(mSimpleAdapter);
        vp.setCurrentItem(0);
        // Keeps up to 20 pages on each side alive, so category pages are not recreated on swipe.
        vp.setOffscreenPageLimit(20);
        mPagerSlidingTabStrip.setShouldExpand(true);
        mPagerSlidingTabStrip.setViewPager(vp);
    }


    @Override
    public void setListener() {
        mPagerSlidingTabStrip.setOnPageChangeListener(this);
        onBottomBtClickListener = new MainActivity.TabCallback() {
            @Override
            public void onTabReselected() {
                // Scrolls the visible page back to the top when its bottom tab is tapped again.
                // This needs listFg to be in the same order as the pager.
                BaseFragment backTopFragment = (BaseFragment) listFg.get(vp
                        .getCurrentItem());
                backTopFragment.backToTop();
            }
        };

        searchIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent();
                Bundle   bundle    = new Bundle();
                intent.setClass(getActivity(),SubActivity.class);
                // Opens SubActivity showing fragment ID 57, the search screen behind the search
                // icon.
                bundle.putInt("FragmentID",57);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        });
        addClassifyLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent    intent =new Intent();
                Bundle    bundle    = new Bundle();
                intent.setClass(getActivity(),SubActivity.class);
                bundle.putInt("FragmentID",58);
                intent.putExtras(bundle);
                // The request is started from the host activity with request code 1, so the result
                // goes to the activity's onActivityResult, not this fragment's.
                getActivity().startActivityForResult(intent, 1);
            }
        });
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setTabCallback(onBottomBtClickListener);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDetach() {
        Logger.i("", "moment onDetach");
        // Unregisters from both notifiers so they stop calling back into this detached fragment.
        PageChangeNotifier.getInstance().unregister(changeVpObserver);/*底部tag切换*/
        ClassifyNotifier.getInstance().unregister(updateClassify);/*社团管理刷新分类*/
        // Nulling mSimpleAdapter and classifyListData serves as a flag. TabHandler and the posted
        // runnable in getClassifyData check these fields and skip work that arrives after detach.
        changeVpObserver = null;
        vp = null;
        listFg = null;
        mSimpleAdapter = null;
        allSubscriptionFragment = null;
        schoolSubscriptionFragment = null;
        nearbySubscriptionFragment = null;
        fleaMarketSubBasicFragment = null;
        postCardSubBasicFragment = null;
        clubActivityListFragment = null;
        EventBus.getDefault().unregister(this);
        classifyListData = null;
        super.onDetach();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are passed to the base class; cancelled or failed results are
        // dropped here.
        if (resultCode == Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs tab rebuilds on the thread that created it. arg1 chooses between reordering with case 1
     * and building from scratch with case 2.
     */
    public class TabHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // The fragment may have been detached after the message was sent.
            if (mSimpleAdapter == null) {
                return;
            }
            switch (msg.arg1) {
                // Case 1 reloads the page at selectPageNum after re-sorting. The fragment is cast
                // according to its moment_type: 7 is handled as a flea market page, 6 as a post
                // card page, and a subscription page as such; other pages are not reloaded.
                case 1:
                    sortTab();
                    mSimpleAdapter.notifyDataSetChanged();
                    mPagerSlidingTabStrip.notifyDataSetChanged();
                    if(mSimpleAdapter.getItem(selectPageNum).getArguments()
                            .getInt("moment_type") == 7) {
                        ((FleaMarketFragment) mSimpleAdapter.getItem(selectPageNum)).reloadFragment();
                    }else if(mSimpleAdapter.getItem(selectPageNum).getArguments()
                            .getInt("moment_type") == 6) {
                        ((PostCardFragment) mSimpleAdapter.getItem(selectPageNum)).reloadFragment();
                    }else if(mSimpleAdapter.getItem(selectPageNum) instanceof SubscriptionFragment){
                        ((SubscriptionFragment) mSimpleAdapter.getItem(selectPageNum)).reloadFragment();
                    }
                    break;
                // Inserts each category at status + 1 into both lists. This assumes statuses run
                // from 1 upward with no gaps, as getClassifyData assigns them. A gap or an
                // out-of-range status would make add throw IndexOutOfBoundsException.
                case 2:
                    if(classifyListData.size()>0){
                        for (int i = 0; i < classifyListData.size(); i++) {
                            Bundle args3 = new Bundle();
                            // The page type is the category ID plus 0x500; for example, ID 3 gives
                            // 1283. The same formula is used again in sortTab.
                            int momentType = Integer.valueOf(classifyListData.get(i).getClassifyid().toString()) + 0x500;
                            args3.putInt("classify_id", Integer.valueOf(classifyListData.get(i).getClassifyid().toString()));
                            args3.putInt("moment_type", momentType);
                            // A category's tab index is its status plus 1. getClassifyData numbers
                            // status from 1 in sort order, so the first category is placed at
                            // index 2.
                            listFg.add(classifyListData.get(i).getStatus().intValue()+1, new SubscriptionFragment(args3,false));
                            Map<String, Object> mapFrg0 = new HashMap<>();
                            mapFrg0.put("title", classifyListData.get(i).getName());
                            mapFrg0.put("frag", listFg.get(classifyListData.get(i).getStatus().intValue()+1));
                            frags.add(classifyListData.get(i).getStatus().intValue()+1, mapFrg0);
                        }
                    }
                    // After inserting, the page at selectPageNum is cast to SubscriptionFragment
                    // and reloaded. That index must hold a subscription page, or the cast fails.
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
     * 更多分类 排序
     *
     */
    public void sortTab() {
        // Entries past index tabCount - 1 are trimmed. For example, 3 categories keep indices 0
        // to 4, which is 5 entries.
        int tabCount=classifyListData.size()+2;
        // Titles identify tabs. Each category is either moved to status + 1 or, if no tab with its
        // name exists, created there. A renamed category therefore gets a new tab, and its old tab
        // is pushed toward the end, where the trim below can remove it.
        int fragSize=frags.size();
         if (classifyListData.size() > 0) {
            for (int i = 0; i < classifyListData.size(); i++) {
                int arraySort=0;
                arraySort=returnArraySort(classifyListData.get(i).getName());
                // returnArraySort returns 0 when the name is not found. Its search starts at index
                // 2, so 0 is never a real match.
                if (arraySort != 0) {
                    // Target index is status + 1. For example, with tabs [News, Club, X, Y] and Y
                    // at status 1, returnArraySort finds Y at 3 and move(3, 2) gives [News, Club,
                    // Y, X].
                    int classSTtatus=Integer.valueOf(classifyListData.get(i).getStatus().intValue())+1;
                    if(arraySort==classSTtatus){
                    }else{
                        move(arraySort,classSTtatus);
                    }
                } else{
                    // The category has no tab yet, so a new subscription page is inserted at
                    // status + 1 with the same arguments that case 2 builds.
                    Bundle args3 = new Bundle();
                    int momentType = Integer.valueOf(classifyListData.get(i).getClassifyid().toString()) + 0x500;
                    args3.putInt("classify_id", Integer.valueOf(classifyListData.get(i).getClassifyid().toString()));
                    args3.putInt("moment_type", momentType);
                    listFg.add(classifyListData.get(i).getStatus().intValue()+1, new SubscriptionFragment(args3,false));
                    Map<String, Object> mapFrg0 = new HashMap<>();
                    mapFrg0.put("title", classifyListData.get(i).getName());
                    mapFrg0.put("frag", listFg.get(classifyListData.get(i).getStatus().intValue()+1));
                    frags.add(classifyListData.get(i).getStatus().intValue()+1, mapFrg0);
                }
            }
            // Trims tabs left over from deleted or renamed categories. Entries are removed from
            // both lists at the same index to keep them paired.
            if(tabCount<frags.size()){
                // The loop walks from the end so that removing one entry does not shift the
                // indices still to be visited.
                for (int j =frags.size()-1; j >tabCount-1; j--) {
                    frags.remove(j);
                    listFg.remove(j);
                }
            }
            } else if(classifyListData.size() == 0){
            // With no categories left, everything above index 1 is removed, leaving 2 entries.
            for (int j =frags.size()-1; j >1; j--) {
                frags.remove(j);
                listFg.remove(j);
            }
        }
    }

    /**
     * Linear search over frags by title from index 2. It returns the first match, so if two tabs
     * share a title, only the earlier one is found.
     */
    public int returnArraySort(String name) {
        int index=0;
        int countfrags = frags.size();
        // The search starts at 2 because indices below it are not category tabs under the status +
        // 1 layout.
        for (int i = 2; i< countfrags; i++) {
            String titleSelect=frags.get(i).get("title").toString();
            if(TextUtils.equals(titleSelect,name)){
                index =i;
                return index;
            }
        }
        return 0;
    }
    /**
     * Moves one entry in both parallel lists so it ends up at index target. The copy is added
     * first and the old entry removed second, with offsets chosen so the removal does not shift
     * it.
     */
    public void move(int from, int target) {
        // Moving forward, the copy goes in at target + 1 so it lands on target once the original
        // is removed. For example, move(2, 4) on [A,B,C,D,E] gives [A,B,C,D,E,C] and then
        // [A,B,D,E,C].
        if (from < target) {
            frags.add(target+1,frags.get(from));
            frags.remove(from);
            listFg.add(target+1,listFg.get(from));
            listFg.remove(from);
        } else if (from > target) {
            frags.add(target, frags.get(from));
            frags.remove(from+1);
            listFg.add(target,listFg.get(from));
            listFg.remove(from+1);
        }
    }
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Saves the moment_type of the page now shown in the classify_tab_select preference;
        // loadData resets it to 0.
        PreferenceUtil.putInt(mContext, R.string.classify_tab_select, mSimpleAdapter.getItem(position).getArguments().getInt("moment_type"));

        // Kept so TabHandler knows which page index to reload after a rebuild.
        selectPageNum = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 读取有效分类并按顺序重新编号
     */
    public void getClassifyData(final ContorlSqlListener listener){
        // The query result replaces the list. Only rows with isselected 0 and isdeleted 0 become tabs.
        final List<Classify> result=dao.queryBuilder()
                .where(ClassifyDao.Properties.isselected.eq(0))
                .where(ClassifyDao.Properties.isdeleted.eq(0))
                .orderAsc(ClassifyDao.Properties.status).list();
        // Status is rewritten as 1 to n in Sort order and saved, so tab positions (status + 1)
        // follow the stored order.
        for(int i=0;i<result.size();i++){
            result.get(i).setStatus(i+1);
            Classify classify=result.get(i);
            dao.update(classify);
        }
        Logger.i("init","classifyListData = "+result.size());
        // The list is swapped on the handler thread, so handleMessage never sees it change.
        tHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null list means the fragment detached while the query was running, so the
                // result and the callback are both dropped.
                if (classifyListData == null) {
                    return;
                }
                classifyListData = result;
                listener.onFinish();
            }
        });
    }

    /**
     * 从classify数据库读取的方法
     *
     */
    public void reloadtTabData() {
        /**
         * 异步加载刷新
         */
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Once the handler has installed the new list, this callback sends message 1 to
                // reorder the tabs. That keeps the swap ahead of the sort in the handler's queue.
                MomentFragment.ContorlSqlListener fragCallBack=new MomentFragment.ContorlSqlListener() {
                    @Override
                    public void onFinish() {
                        // arg1 carries the message code, because handleMessage switches on arg1
                        // rather than on what.
                        Message message = tHandler.obtainMessage();
                        message.arg1 = UPDATE_TAB_ADAPTER;
                        tHandler.sendMessage(message);
                    }
                };
                // Called on the executor thread, so the DAO query and the status renumbering run
                // off the handler thread.
                getClassifyData(fragCallBack);

            }
        });
    }

    /**
     * Completion callback for getClassifyData. onFinish runs on the handler thread after
     * classifyListData has been replaced.
     */
    public interface ContorlSqlListener{
        void onFinish();
    }

}
