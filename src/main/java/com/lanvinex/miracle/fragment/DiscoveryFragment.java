/*
 * Builds a discovery screen: a title bar, a grid of three fixed menu cells inside a
 * pull-to-refresh view, and an auto-scrolling pager indicator sized from the screen width.
 * createView finds the views, sizes the indicator and preloads share entries from the local cache.
 * initViews must run after it, because it wires the listeners onto those views. A header pull
 * sends a "Share.getShareList" request whose result goes to ShareListCallback. Grid taps open
 * either a sub-activity or a web page that carries the login token. The image loader is cleared on
 * pause and dropped on detach.
 */
package com.lanvinex.miracle.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.WebViewShareActivity;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.Discovery;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.ApiConfig;
import com.lanvinex.miracle.nets.LoginSession;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.util.CacheUtils;
import com.lanvinex.miracle.util.DisplayOptions;
import com.lanvinex.miracle.util.ImageLoadListener;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.GridViewWithHeaderAndFooter;
import com.lanvinex.miracle.view.PullToRefreshView;
import com.lanvinex.miracle.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用功能界面
 */
public class DiscoveryFragment extends AbstractFragment implements
        AdapterView.OnItemClickListener, PullToRefreshView
                .OnHeaderRefreshListener {
    /**
     * Titles and icons are parallel arrays, so entry i of each describes the same menu cell.
     * refreshMenu loops over the title count, so the icon array needs at least as many entries.
     */
    private static String[] menuTitles = { "职位", "回家", "社团" };
    private static int[] menuIcons = {
        R.drawable.ic_discovery_job, R.drawable.ic_discovery_activity,
        R.drawable.ic_discovery_union };
    /**
     * Static, so one list is shared by every instance of this fragment. refreshMenu clears and
     * refills it, and MenuAdapter reads it directly for its count and cells.
     */
    private static List<MenuItem> menuItems = new ArrayList<MenuItem>();
    /**
     * Holds the share entries parsed from the cache. It is only replaced when a cached result
     * parses with a success flag.
     */
    List<Discovery> discoveries = new ArrayList<>();
    GridViewWithHeaderAndFooter gridView;
    PullToRefreshView refreshView;
    ViewPagerIndicator indicator;
    /**
     * The one request in flight. requestShareList replaces it and cancels any earlier run that has
     * not finished.
     */
    private MyAsyncTask task;
    // ImageLoader
    private ImageLoader imageLoader = ImageLoader
            .getInstance();
    /**
     * Set in initIndicator and read by MenuAdapter to size icons. It stays 0 until initIndicator
     * has run.
     */
    private int screenWidth = 0;

    public static DiscoveryFragment newInstance(Bundle bundle) {
        DiscoveryFragment fragment = new DiscoveryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        // The steps run in a fixed order: views are looked up first, then the indicator is sized,
        // then the cache is read. Pull-up loading is switched off, so only a header pull starts a
        // request.
        rootView = inflater.inflate(R.layout.discovery_fragment, container,
                false);
        TextView title = ((TextView) rootView
                .findViewById(R.id.tv_top_bar_title));
        title.setText(R.string.menu_discovery);

        gridView = (GridViewWithHeaderAndFooter) rootView
                .findViewById(R.id.gv_discovery);
        this.refreshView = (PullToRefreshView) rootView
                .findViewById(R.id.p2rv_discovery);
        this.refreshView.setEnablePullLoadMoreDataStatus(false);
        initIndicator();
        loadCachedDiscoveries();

        return rootView;
    }

    /**
     * Reads the cached share-list response and, when present, parses it with the same parser used
     * for network results. An empty or missing cache leaves discoveries untouched.
     */
    private void loadCachedDiscoveries() {
        String discoveryCache = CacheUtils.getCache(context,
                R.string.discovery_banner_cache);
        if (!TextUtils.isEmpty(discoveryCache)) {
            Result<Object> result = ResultParser
                    .parse(discoveryCache);
            // Only a result flagged 1 clears the list. A cached error response keeps whatever
            // entries were already there.
            if (result.getnFlag() == 1) {
                discoveries.clear();
                List<Discovery> datas = result.getArrShareListt();
                if (datas != null && !datas.isEmpty()) {
                    discoveries.addAll(datas);
                }
            }
        }
    }

    /**
     * Depends on gridView and refreshView having been assigned in createView. The listeners are
     * registered before headerRefreshing so that the refresh can reach onHeaderRefresh.
     */
    @Override
    public void initViews() {
        gridView.setOnItemClickListener(this);
        this.refreshView.setOnHeaderRefreshListener(this);
        this.refreshView.headerRefreshing();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        requestShareList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // When the grid has a header view, the position is shifted down by 3 so the first menu
        // cell maps to 0. For example, position 4 with a header becomes 1 and opens the home page;
        // positions below the shift go negative and fall into default.
        int realpos = position;
        if (gridView.getHeaderViewCount() != 0) {
            realpos = position - 3;
        }
        switch (realpos) {
            case 0:
                // 职位
                Bundle jobBundle = new Bundle();
                startSubActivity(32, jobBundle);
                break;
            case 1:
                // 回家
                String token = LoginSession.getToken();
                if (TextUtils.isEmpty(token)) {
                    ToastUtil
                            .show(getActivity(), "请登录后在操作！");
                } else {
                    // The token is appended as a query parameter. With token "abc", the page is
                    // getGoHomeUrl() followed by "?strToken=abc".
                    openUrl(ApiConfig.getGoHomeUrl() +
                            "?strToken=" + token);
                }
                break;
            case 2:
                // 社团
                startSubActivity(37, new Bundle());
                break;
            default:
                break;
        }
    }

    private void initIndicator() {
        indicator = new ViewPagerIndicator(getActivity()
                .getApplicationContext());

        screenWidth = ((MiracleApp) getActivity()
                .getApplication()).getScreenWidth();
        // Keeps a 720:285 ratio to the screen width. For a width of 1080, 1080*285 = 307800, and
        // dividing by 720 gives 427 after integer truncation; multiplying before dividing avoids
        // losing precision early.
        int height = screenWidth * 285 / 720;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                screenWidth, height);
        indicator.setInLayoutParam(params);
        indicator.setAutoScroll(true);
    }

    //刷新菜单List
    final void refreshMenu() {
        // Rebuilds the shared static menu list from the title and icon arrays, so repeated calls
        // never duplicate cells.
        menuItems.clear();
        for (int i = 0; i < menuTitles.length; i++) {
            MenuItem item = new MenuItem();
            item.setTitle(menuTitles[i]);
            item.setUrl("drawable://" + menuIcons[i]);
            menuItems.add(item);
        }
        // The first call installs a MenuAdapter. Later calls only notify the existing adapter,
        // because it reads the refilled static list itself.
        if (gridView.getAdapter() == null) {
            gridView.setAdapter(new MenuAdapter());
        } else {
            notifyAdapterChanged(gridView);
        }
    }

    private void requestShareList() {
        // Cancels an unfinished earlier request so two share-list responses cannot race into the
        // same callback target.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
        // The task is built with the application context rather than the activity.
        task = new MyAsyncTask(getActivity()
                .getApplicationContext());
        task.setCallback(new ShareListCallback(this));
        task.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS).setMethod(
                "Share.getShareList");
        task.execute();
    }

    /**
     * Opens WebViewShareActivity with the given address in the "url" extra.
     */
    private void openUrl(String url) {
        Intent intent = new Intent();
        intent.setClass(getActivity().getApplication(),
                WebViewShareActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Empties the shared image loader's memory cache whenever the screen leaves the
        // foreground.
        imageLoader.clearMemoryCache();
    }

    @Override
    public void onDetach() {
        // Clears the indicator's children and drops both references. Any image work after this
        // point would find imageLoader null.
        super.onDetach();
        if (indicator != null) {
            indicator.removeAllViews();
            indicator = null;
        }
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader = null;
        }
    }

    private class MenuItem {
        private String title;
        private String url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Supplies pager pages, one per Discovery entry. Each page shows the entry's photo and handles
     * its own click.
     */
    class HeaderPagerAdapter extends PagerAdapter {
        private Context context;
        private List<Discovery> items;
        private LayoutInflater inflater;

        public HeaderPagerAdapter(Context context, List<Discovery> items) {
            this.context = context;
            this.items = items;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list is treated as empty.
            return (items == null) ? 0 : items.size();
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // Removes the view returned by instantiateItem, because that view is itself the page
            // key.
            view.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final Discovery item = items.get(position);
            View imageLayout = inflater.inflate(
                    R.layout.item_discovery_header_view, container, false);
            ImageView imageView = (ImageView) imageLayout
                    .findViewById(R.id.iv_discovery_header_view);
            View gif_tp_load = imageLayout.findViewById(R.id.gif_tp_load);
            imageView.setVisibility(View.VISIBLE);
            // Clears any previous bitmap before the asynchronous load. The listener is given the
            // loading view gif_tp_load to update while the image arrives.
            imageView.setImageBitmap(null);
            imageLoader.displayImage(item.getStrPhoto(),
                    imageView, DisplayOptions.getDefaultOptions(),
                    new ImageLoadListener(context, false, gif_tp_load));

            // Added at index 0 of the container. The view itself is returned as the page key,
            // which isViewFromObject relies on.
            container.addView(imageLayout, 0);
            imageLayout.setOnClickListener(new DiscoveryItemClickListener(
                    this, item));
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself.
            return view == object;
        }
    }

    /**
     * Grid adapter over the static menuItems list. Each cell gets a square icon a third of the
     * screen width wide.
     */
    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the MenuItem. onItemClick works from positions, so
            // nothing reads the item.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a cell only when there is no recycled view. A reused view is resized and
            // reloaded in full below.
            if (convertView == null) {
                convertView = View.inflate(getActivity(),
                        R.layout.item_discovery_menu, null);
            }
            ImageView icon = (ImageView) convertView
                    .findViewById(R.id.iv_item_discovery_menu_icon);
            LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) icon
                    .getLayoutParams();
            // The icon is a third of the screen width less both side margins. With a width of 1080
            // and a left margin of 10, that gives 360 - 20 = 340 for both width and height.
            l.width = screenWidth / 3 - (l.leftMargin * 2);
            l.height = screenWidth / 3 - (l.leftMargin * 2);
            icon.setLayoutParams(l);
            MenuItem item = menuItems.get(position);
            imageLoader.displayImage(item.getUrl(), icon);
            return convertView;
        }

    }
}
