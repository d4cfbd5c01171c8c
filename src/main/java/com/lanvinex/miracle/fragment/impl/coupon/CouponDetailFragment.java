/*
 * Shows a list of coupons as swipeable pages, one CouponGoodsFragment per coupon. init reads the
 * coupon list and the tapped index from mBundle, inflates the layout, takes the ViewPager from the
 * indicator view and attaches the presenter. The presenter then calls back setTitle, setAdapter
 * and notifyDataChange. setAdapter must come before notifyDataChange, because pagerAdapter is
 * created in setAdapter.
 */
package com.lanvinex.miracle.fragment.impl.coupon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.CouponList;
import com.lanvinex.miracle.presenter.coupon.CouponDetailContract;
import com.lanvinex.miracle.ui.adapter.SimplePageNoTitleAdapter;
import com.lanvinex.miracle.view.ConflictViewPager;
import com.lanvinex.miracle.view.CouponViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券页面
 */
public class CouponDetailFragment extends AbstractFragment implements CouponDetailContract
        .CouponDetailContractView {

    /**
     * Bundle keys for the coupon list and for the position the user tapped. Both are public static
     * and can be reassigned.
     */
    public static String                      COUPON_LIST = "COUPON_LIST";
    public static String                      INDEX_LIST  = "INDEX_LIST";
    private       CouponViewPagerIndicator    couponViewPagerIndicator;
    private       SimplePageNoTitleAdapter    pagerAdapter;
    private       ConflictViewPager           viewpager;
    private       List<CouponList>            couponList;
    public        List<Fragment>              listFg;
    private       CouponDetailContract.CouponDetailContractPresenter presenter;
    private       int                         index;

    public static CouponDetailFragment getInstance(Bundle bundle) {
        CouponDetailFragment fragment = new CouponDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mBundle != null && mBundle.containsKey(COUPON_LIST)) {
            couponList = mBundle.getParcelableArrayList(COUPON_LIST);
        }
        if (mBundle != null && mBundle.containsKey(INDEX_LIST)) {
            index = mBundle.getInt(INDEX_LIST);
        }
        // With no list, init returns no view and the presenter is never attached, so no callbacks
        // follow.
        if (couponList == null) {
            return null;
        }
        contentView = inflater.inflate(R.layout.fragment_coupon_detail_layout, container, false);
        couponViewPagerIndicator = (CouponViewPagerIndicator) contentView.findViewById(R.id.coupon_vpi);
        viewpager = (ConflictViewPager) couponViewPagerIndicator.getViewPager();
        if (presenter != null) {
            presenter.attach(mContext);
        }
        return contentView;
    }

    @Override
    public void setOnListener() {
        contentView.findViewById(R.id.actionbar_back_bt).setOnClickListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.actionbar_back_bt) {
            popBack();
        }
    }

    @Override
    public void setTitle(String name) {
        // The title view is looked up on each call, so this works only after init has inflated
        // contentView.
        TextView textView = (TextView) contentView.findViewById(R.id.actionbar_back_tv_title);
        textView.setText(name);
    }

    /**
     * Each page receives its own coupon, the total count, its page position and the tapped
     * position. listFg.size() before each add equals that page's position. For example, with 3
     * coupons and index 1, the pages get positions 0, 1 and 2, count 3 and USER_CLICK_INDEX 1.
     */
    @Override
    public void setAdapter() {
        listFg = new ArrayList<>();
        for (CouponList data : couponList) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(CouponGoodsFragment.ONE_COUPON_LIST, data);
            bundle.putInt(CouponGoodsFragment.COUNT_COUPON_LIST, couponList.size());
            bundle.putInt(CouponGoodsFragment.INDEX_COUPON_LIST, listFg.size());
            bundle.putInt(CouponGoodsFragment.USER_CLICK_INDEX, index);
            CouponGoodsFragment fragment = CouponGoodsFragment.getInstance(bundle);
            listFg.add(fragment);
        }
        // Using the child fragment manager ties the page fragments to this fragment's lifecycle.
        pagerAdapter = new SimplePageNoTitleAdapter(getChildFragmentManager(), listFg);
        viewpager.setAdapter(pagerAdapter);
    }

    @Override
    public void notifyDataChange() {
        pagerAdapter.notifyDataSetChanged();
        // The pager jumps to the tapped coupon. An offscreen limit of 10 keeps up to 10 pages on
        // each side alive, so their views are not rebuilt while swiping.
        viewpager.setCurrentItem(index);
        viewpager.setOffscreenPageLimit(10);
    }

    @Override
    public void showLoadingDialog(boolean show) {

    }

    @Override
    public void setPresenter(CouponDetailContract.CouponDetailContractPresenter presenter) {
        this.presenter = presenter;
    }

}
