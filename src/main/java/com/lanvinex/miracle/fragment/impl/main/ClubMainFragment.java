/*
 * Hosts the subscription screen: a ViewPager with a club page and a community page, followed by
 * one SubscriptionFragment tab per category row read through ClassifyDao. Setup runs in order:
 * onCreateView binds views, registers with EventBus and sets listeners, then onActivityCreated
 * opens the DAO, builds the adapter over frags, fills frags and listFg and creates the tab
 * handler. A KeyValueEvent sends category loading to an executor, which renumbers statuses in the
 * database and posts the list back to TabHandler, where sortTab moves, inserts or trims tabs.
 * frags feeds the adapter and listFg feeds tab reselection, so every edit touches both at the same
 * index. LevelEvent and the message button drive a notification dot through NotifyHandler.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.click.ClickGuardListener;
import com.lanvinex.miracle.event.KeyValueEvent;
import com.lanvinex.miracle.event.LevelEvent;
import com.lanvinex.miracle.event.ListRefreshEvent;
import com.lanvinex.miracle.event.ModeEvent;
import com.lanvinex.miracle.fragment.base.BaseFragment;
import com.lanvinex.miracle.fragment.base.MainBasicFragment;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.fragment.impl.FleaMarketFragment;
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
import com.lanvinex.miracle.util.FileUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.view.PagerSlidingTabStrip;
import com.lanvinex.miracle.zxing.activity.MipcaActivityCapture;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClubMainFragment extends MainBasicFragment implements
        ViewPager.OnPageChangeListener, ViewInitializer {
    private View view;
    /**
     * Static, so every instance of this class shares one pager reference; onDetach sets it to null
     * and onEvent(ListRefreshEvent) checks for that.
     */
    private static ViewPager vp;
    private ImageView tipsCloseBtn;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private int[] titleRes = {R.string.club_tab1, R.string.club_tab2};
    private List<Classify> classifyListData;
    private ImageButton codeIb;
    private ImageButton messageIb;
    /**
     * tab 标题
     */
    private String[] titles;
    /**
     * tab 内容
     */
    public List<Fragment> listFg;

    /**
     * Each map holds a "title" string and a "frag" Fragment; index 0 is the club page, 1 the
     * community page, and indexes from 2 are category tabs, matching listFg entry for entry.
     */
    private ArrayList<Map<String, Object>> frags = new ArrayList<Map<String, Object>>();
    private SimplePageAdapter mSimpleAdapter;
    private DaoSession daoSession;
    private ClassifyDao dao;
    private TabHandler tHandler;

    private static SubBasicFragment communityFragment;

    private static SubBasicFragment clubMoudleFragment;

    private ArrayList<String> tabNameList = new ArrayList<String>();

    /**
     * Set only in onPageSelected; until the user changes page it stays 0, so TabHandler reloads
     * the first page.
     */
    private int selectPageNum = 0;

    private Dialog dialog;

    /**
     * Filled in initData: on a 1080-pixel-wide screen the width is 1080 * 5 / 6 = 900 and the
     * height 900 * 12 / 17 = 635 after integer division.
     */
    private int codeDialogWidth = 0;
    private int codeDialogHeight = 0;

    private View vPoint;
    private NotifyHandler msgHandler;

    private MainActivity.TabCallback onBottomBtClickListener;

    public static ClubMainFragment getInstance(Bundle args) {
        ClubMainFragment clubMainFragment = new ClubMainFragment();
        clubMainFragment.setArguments(args);
        return clubMainFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout into the base class's contentView, which initViews reads, so the
        // assignment must come before initViews.
        contentView = inflater.inflate(R.layout.moment_fragment, container, false);
        initViews();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // dao must be ready before any reloadtTabData call, and classifyListData starts empty
        // rather than null because getClassifyData treats null as detached and drops its result.
        daoSession = DaoMasterManager.getInstance().getDaoSession();
        dao = daoSession.getClassifyDao();
        classifyListData = new ArrayList<>();
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initViews() {
        // One title per entry of titleRes; loadData pairs titles[i] with listFg.get(i), so
        // titleRes and the pages added there must have the same count.
        titles = new String[titleRes.length];
        for (int i = 0; i < titleRes.length; i++) {
            titles[i] = mContext.getString(titleRes[i]);
        }
        // init viewpager
        vp = (ViewPager) contentView.findViewById(R.id.vp);

        TextView tv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        tv.setText(R.string.menu_subcription);
        // init PagerSlidingTabStrip
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.frag_moment_tabs);
        messageIb = (ImageButton) contentView.findViewById(R.id.ibt_filter);
        codeIb = (ImageButton) contentView.findViewById(R.id.ibt_menu);
        vPoint = contentView.findViewById(R.id.v_point);
        vPoint.setVisibility(View.GONE);
        mPagerSlidingTabStrip.setIndicatorColorResource(R.color.bg_top_bar);
        // Paired with the unregister in onDetach; from here on each onEvent overload below
        // receives posts of its type.
        EventBus.getDefault().register(this);
        setListener();
    }

    /**
     * Any non-null KeyValueEvent triggers a full tab reload; its value is cast to String[] first,
     * so a value of another type throws ClassCastException before the reload starts.
     */
    public void onEvent(KeyValueEvent event) {
        if (event != null) {
            String[] keyValues = (String[]) event.getValue();
            reloadtTabData();
        }
    }
    public void onEvent(Boolean bool) {
    }
    public void onEvent(ModeEvent moe){

    }

    /**
     * A LevelEvent recomputes the notification dot from the stored notify prefs.
     */
    public void onEvent(LevelEvent moe){
        refreshMsgNotify();
    }

    @Override
    public void initData() {
        setPageFunction(mContext.getResources().getString(R.string.moment_page));

        // Both top-bar buttons are shown here; their listeners are set in setListener for the
        // message button and just below for the scan button.
        messageIb.setVisibility(View.VISIBLE);
        messageIb.setImageResource(R.drawable.icon_message_yellow);
        codeIb.setVisibility(View.VISIBLE);
        codeIb.setImageResource(R.drawable.icon_scan);
        codeIb.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View v) {
                Intent intent = new Intent(ClubMainFragment.this.mContext,
                        MipcaActivityCapture.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 25 identifies this scan when its result comes back through the
                // activity-result path.
                startActivityForResult(intent, 25);
            }
        });

        codeDialogWidth = MiracleApp.getStoredScreenWidth() * 5 / 6;
        codeDialogHeight = codeDialogWidth * 12 / 17;

        // initViewPage must run first: loadData calls notifyDataSetChanged on mSimpleAdapter,
        // which initViewPage creates over the still-empty frags list.
        initViewPage();
        loadData();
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
     * 初始化标题、实例化碎片
     */
    private void loadData() {

        // Resets the stored tab selection to 0 at startup; onPageSelected later overwrites it with
        // the chosen page's moment_type.
        MiraclePrefs.putInt(mContext,R.string.classify_tab_select,0);

        listFg = new ArrayList<Fragment>();

        clubMoudleFragment = ClubMoudleFragment.getInstance(new Bundle());
        communityFragment = CommunityFragment.getInstance(new Bundle());
        listFg.add(clubMoudleFragment);
        listFg.add(communityFragment);

        for (int i = 0; i < titles.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", titles[i]);
            map.put("frag", listFg.get(i));
            tabNameList.add(titles[i]);
            frags.add(map);
        }
        // The adapter holds the same frags list, so notifying after the loop is enough for the two
        // new pages to appear.
        mSimpleAdapter.notifyDataSetChanged();
        mPagerSlidingTabStrip.notifyDataSetChanged();
        // Created on the thread running onActivityCreated, so TabHandler takes that thread's
        // looper; until this line reloadtTabData has no handler to post to.
        tHandler = new TabHandler();
    }

    private void initViewPage() {
        mSimpleAdapter = new SimplePageAdapter(
                getChildFragmentManager(), frags);

        vp.setAdapter(mSimpleAdapter);
        vp.setCurrentItem(0);
        // Keeps up to 20 pages on each side of the current one alive, so category tabs are not
        // destroyed and recreated while swiping.
        vp.setOffscreenPageLimit(20);

        mPagerSlidingTabStrip.setShouldExpand(false);
        mPagerSlidingTabStrip.setViewPager(vp);
    }

    @Override
    public void setListener() {
        mPagerSlidingTabStrip.setOnPageChangeListener(this);
        // On reselecting the bottom tab, the current page is scrolled back via backToTop; this
        // reads listFg, which loadData fills only after setListener runs, and it needs every page
        // to be a BaseFragment.
        onBottomBtClickListener = new MainActivity.TabCallback() {
            @Override
            public void onTabReselected() {
                ((BaseFragment) listFg.get(vp.getCurrentItem())).backToTop();
            }
        };

        messageIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The notify prefs are blanked before leaving, which also hides the dot, so
                // returning shows no stale badge until a LevelEvent recomputes it.
                clearSharedPreferences();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(getActivity(), SubActivity.class);
                bundle.putInt("FragmentID", 124);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        });
        // The callback is registered only when hosted by MainActivity; under another activity,
        // reselection does nothing here.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setTabCallback(onBottomBtClickListener);
        }
    }

    private void clearSharedPreferences() {

        MiraclePrefs.putString(getActivity(), R.string.notify_favourite, "");
        MiraclePrefs.putString(getActivity(), R.string.notify_comment, "");
        MiraclePrefs.putString(getActivity(), R.string.notify_qxm, "");
        MiraclePrefs.putString(getActivity(), R.string.notify_community, "");
        vPoint.setVisibility(View.INVISIBLE);

    }

    @Override
    public void setTitleID() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDetach() {
        Logger.debug("", "moment onDetach");
        // Unregisters so EventBus stops calling this detached instance; the nulled fields below
        // also make pending TabHandler messages and getClassifyData posts return early.
        EventBus.getDefault().unregister(this);
        vp = null;
        listFg = null;
        mSimpleAdapter = null;
        communityFragment = null;
        clubMoudleFragment = null;
        classifyListData = null;
        super.onDetach();
    }

    public void reloadtTabData() {
        // The database query and status rewrite run on FileUtil's executor; only the list swap and
        // tab rebuild come back through tHandler.
        FileUtil.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                getClassifyData(new ClassifyCallback() {
                    @Override
                    public void onClassifyLoaded() {
                        // tHandler is created on the main thread in loadData, so the tab rebuild
                        // runs on the UI thread. It is null until loadData has run.
                        Message msg = tHandler.obtainMessage();
                        msg.arg1 = UPDATE_TAB_ADAPTER;
                        tHandler.sendMessage(msg);
                    }
                });
            }
        });
    }

    /**
     * Its value 1 is what TabHandler's case 1 matches, so changing one without the other sends
     * reloads to no branch.
     */
    private int UPDATE_TAB_ADAPTER = 1;

    /**
     * Applies category changes to frags and listFg, then notifies the adapter and tab strip;
     * msg.arg1 chooses the work.
     */
    public class TabHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The fragment may have been detached after the message was sent.
            if (mSimpleAdapter == null) {
                return;
            }

            switch (msg.arg1) {
                case 1:
                    sortTab();
                    mSimpleAdapter.notifyDataSetChanged();
                    mPagerSlidingTabStrip.notifyDataSetChanged();

                    // The selected page's moment_type picks the class to reload: 7 for
                    // FleaMarketFragment, 6 for PostCardFragment, and a SubscriptionFragment as
                    // such; the club and community pages are not reloaded.
                    if (mSimpleAdapter.getItem(selectPageNum).getArguments().getInt("moment_type") == 7) {

                        ((FleaMarketFragment) (mSimpleAdapter.getItem(selectPageNum))).reloadFragment();

                    } else if (mSimpleAdapter.getItem(selectPageNum).getArguments().getInt("moment_type") == 6) {

                        ((PostCardFragment) (mSimpleAdapter.getItem(selectPageNum))).reloadFragment();

                    } else if (mSimpleAdapter.getItem(selectPageNum) instanceof SubscriptionFragment) {

                        ((SubscriptionFragment) (mSimpleAdapter.getItem(selectPageNum))).reloadFragment();

                    }
                    break;
                // Inserts a tab for every category at status + 1 without searching for an existing
                // one, then reloads the selected page as a SubscriptionFragment.
                case 2:
                    if (classifyListData.size() > 0) {
                        for (int i = 0; i < classifyListData.size(); i++) {

                            Bundle bundle = new Bundle();
                            int classifyId = Integer.valueOf(classifyListData.get(i).getClassifyid().toString());
                            // moment_type is the category id plus 1280, e.g. id 3 gives 1283, the
                            // value onPageSelected later stores for that tab.
                            int momentType = classifyId + 1280;

                            bundle.putInt("classify_id", Integer.valueOf(classifyListData.get(i).getClassifyid().toString()));
                            bundle.putInt("moment_type", momentType);

                            listFg.add(classifyListData.get(i).getStatus() + 1, new SubscriptionFragment(
                                    bundle, false));
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("title", classifyListData.get(i).getName());
                            map.put("frag", listFg.get(classifyListData.get(i).getStatus() + 1));
                            frags.add(classifyListData.get(i).getStatus() + 1, map);
                        }
                    }
                    mSimpleAdapter.notifyDataSetChanged();
                    mPagerSlidingTabStrip.notifyDataSetChanged();

                    ((SubscriptionFragment) (mSimpleAdapter.getItem(selectPageNum))).reloadFragment();

                    break;
            }

        }
    }

    /**
     * Relies on classifyListData being ordered by status and numbered 1..n by getClassifyData, so
     * positions are settled from index 2 upward and earlier tabs are not disturbed by later moves.
     */
    public void sortTab() {

        // Category tabs start at index 2, so the expected size is the category count plus 2. With
        // 3 categories, any entry at index 5 or beyond is trimmed.
        int localDataSize = classifyListData.size() + 2;
        int returnSumPos = 0;
        int serverStatus = 0;

        if (classifyListData.size() > 0) {
            for (int i = 0; i < classifyListData.size(); i++) {
                // Zero means not found. The search starts at index 2, so 0 is never a real hit.
                returnSumPos = returnArraySort(classifyListData.get(i).getName());
                if (returnSumPos != 0) {
                    // Status n maps to tab index n + 1, so status 1 lands at index 2.
                    serverStatus = Integer.valueOf(classifyListData.get(i).getStatus().intValue()) + 1;
                    if (returnSumPos != serverStatus) {
                        // Moves an existing tab to its status position, e.g. a tab found at index
                        // 4 with status 1 moves to index 2, shifting the tabs between down by one.
                        move(returnSumPos, serverStatus);
                    }
                } else {
                    // A category with no tab yet gets a new SubscriptionFragment at index status +
                    // 1, with moment_type built as in case 2.
                    Bundle bundle = new Bundle();
                    int classifyId = Integer.valueOf(classifyListData.get(i).getClassifyid().toString());
                    int momentType = classifyId + 1280;

                    bundle.putInt("classify_id", Integer.valueOf(classifyListData.get(i).getClassifyid().toString()));
                    bundle.putInt("moment_type", momentType);

                    listFg.add(classifyListData.get(i).getStatus() + 1, new SubscriptionFragment(
                            bundle, false));
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("title", classifyListData.get(i).getName());
                    map.put("frag", listFg.get(classifyListData.get(i).getStatus() + 1));
                    frags.add(classifyListData.get(i).getStatus() + 1, map);
                }
            }
            // Trimming runs after all moves and inserts, so the tabs cut from the end are those
            // whose titles match no current category.
            if (localDataSize < frags.size()) {
                for (int i = frags.size() - 1; i > localDataSize - 1; i--) {
                    frags.remove(i);
                    listFg.remove(i);
                }
            }

        } else if (classifyListData.size() == 0) {

            // With no categories, every entry above index 1 is removed.
            for (int i = frags.size() - 1; i > 1; i--) {
                frags.remove(i);
                listFg.remove(i);

            }

        }

    }

    @Override
    public void onPageSelected(int position) {

        // If the page's arguments have no moment_type, getInt gives 0, the same value loadData
        // stores at startup.
        int type = mSimpleAdapter.getItem(position).getArguments()
                .getInt("moment_type");
        MiraclePrefs.putInt(mContext,R.string.classify_tab_select, type);
        // TabHandler uses this index to choose which page to reload after the tabs change.
        selectPageNum = position;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * Runs on the executor thread from reloadtTabData. It reads the unselected, undeleted rows
     * ordered by status; classifyListData is replaced with them on the handler thread, which then
     * calls cb.
     */
    public void getClassifyData(final ClassifyCallback cb) {
        final List<Classify> result = dao.queryBuilder()
                .where(ClassifyDao.Properties.isselected.eq(0))
                .where(ClassifyDao.Properties.isdeleted.eq(0))
                .orderAsc(ClassifyDao.Properties.status).list();

        for (int i = 0; i < result.size(); i++) {
            // Renumbers statuses to 1..n in query order and saves them, so gaps disappear. Stored
            // statuses 2, 5 and 9 become 1, 2 and 3, which sortTab turns into tab indexes 2, 3 and
            // 4.
            result.get(i).setStatus(i + 1);
            dao.update(result.get(i));
        }
        Logger.debug("init", "classifyListData = " + result.size());
        // The list is swapped on the handler thread, so handleMessage never sees it change.
        tHandler.post(new Runnable() {
            @Override
            public void run() {
                // onDetach sets classifyListData to null, so a load finishing after detach is
                // dropped and cb never runs.
                if (classifyListData == null) {
                    return;
                }
                classifyListData = result;
                cb.onClassifyLoaded();
            }
        });

    }

    public static interface ClassifyCallback {
        public void onClassifyLoaded();
    }

    public int returnArraySort(String titleName) {
        // Only indexes from 2 up hold category tabs. Matching is by title, so two categories with
        // the same name resolve to the first one.
        for (int i = 2; i < frags.size(); i++) {
            if (TextUtils.equals(frags.get(i).get("title").toString(), titleName)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Moves one entry in both lists. For from < to the copy goes in at to + 1 before removing
     * from: moving 2 to 4 in [a,b,C,d,e] gives [a,b,C,d,e,C] then [a,b,d,e,C]. For from > to the
     * original shifts to from + 1: moving 4 to 2 in [a,b,c,d,E] gives [a,b,E,c,d,E] then
     * [a,b,E,c,d].
     */
    public void move(int from, int to) {

        if (from < to) {
            frags.add(to + 1, frags.get(from));
            frags.remove(from);
            listFg.add(to + 1, listFg.get(from));
            listFg.remove(from);
        } else if (from > to) {
            frags.add(to, frags.get(from));
            frags.remove(from + 1);
            listFg.add(to, listFg.get(from));
            listFg.remove(from + 1);
        }

    }

    public void onEvent(ListRefreshEvent listEvent) {
        // vp is static and nulled in onDetach, so events arriving after detach are ignored.
        if (vp != null && listEvent != null) {
            vp.setCurrentItem(listEvent.getPosition());
            // Also switches MainActivity's bottom bar to the main tab so the chosen page is the
            // one shown.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).selectTab(R.id.iv_bottom_bar_main);
            }
        }
    }

    @Override
    public void filter(Object object) {
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Shows the dot for what == 1 and hides it otherwise; bound to the main looper so the view is
     * touched on the UI thread.
     */
    private class NotifyHandler extends Handler {
        NotifyHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            vPoint.setVisibility(msg.what == 1 ? View.VISIBLE : View.INVISIBLE);
            super.handleMessage(msg);
        }
    }

    public void refreshMsgNotify() {
        // Only the qxm, favourite and community prefs count; notify_comment, which
        // clearSharedPreferences also blanks, is not read here.
        String qxmMsg = MiraclePrefs.getString(getActivity(), R.string.notify_qxm);
        String favMsg = MiraclePrefs.getString(getActivity(), R.string.notify_favourite);
        String comMsg = MiraclePrefs.getString(getActivity(), R.string.notify_community);
        boolean hasMessage = !TextUtils.isEmpty(qxmMsg) || !TextUtils.isEmpty(favMsg) || !TextUtils.isEmpty(comMsg);
        int what = hasMessage ? 1 : 0;

        // NotifyHandler binds to the main looper, so it can be created on any thread.
        if (msgHandler == null) {
            msgHandler = new NotifyHandler();
        }
        // what carries the result: 1 when at least one of the three prefs is non-empty, 0 when all
        // are empty.
        Message message = msgHandler.obtainMessage(what);
        if (message != null) {
            message.sendToTarget();
        }
    }

}
