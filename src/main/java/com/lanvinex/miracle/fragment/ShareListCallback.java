package com.lanvinex.miracle.fragment;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Discovery;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.util.CacheUtils;
import com.lanvinex.miracle.util.ToastUtil;

import java.util.List;

/**
 * Result of Share.getShareList for DiscoveryFragment: ends the refresh; on success a non-empty list
 * replaces the banners and the cached reply, the banner pager (the grid's header) shows them, and
 * the menu is rebuilt. A failure shows the error text and keeps what is shown.
 */
class ShareListCallback implements CompleteListener {

    private final DiscoveryFragment fragment;

    ShareListCallback(DiscoveryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(Result<Object> result) {
        if (fragment.refreshView == null || result == null) {
            return;
        }
        fragment.refreshView.setRefreshComplete();
        if (result.getnFlag() != 1) {
            ToastUtil.showToast(fragment.getActivity(), result.getStrError());
            return;
        }
        List<Discovery> list = result.getArrShareListt();
        if (list != null && !list.isEmpty()) {
            fragment.discoveries.clear();
            fragment.discoveries.addAll(list);
            CacheUtils.putString(fragment.getActivity(), R.string.discovery_banner_cache,
                    ResultParser.toJson(result));
        }
        if (!fragment.discoveries.isEmpty()) {
            if (fragment.gridView.getHeaderViewCount() == 0) {
                fragment.gridView.addHeaderView(fragment.indicator);
            }
            fragment.indicator.getViewPager().setAdapter(
                    fragment.new HeaderPagerAdapter(fragment.getActivity(), fragment.discoveries));
            fragment.indicator.updateIndicator();
        }
        fragment.refreshMenu();
    }
}
