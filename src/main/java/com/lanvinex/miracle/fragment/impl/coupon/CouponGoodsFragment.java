/*
 * One page of the coupon pager, showing a coupon's header fields, a row of dot indicators and a
 * list of goods. onCreateView reads the coupon, the page count, this page's position and the
 * tapped position from mBundle, then finds the views, fills them and sets the row listener. The
 * goods adapter is built once per view, by one of two routes. clickNotifyData builds it at once
 * when this page is the one the user tapped. Otherwise notifyData builds it the first time
 * setUserVisibleHint reports the page visible. Tapping a goods row passes that row's URL to
 * UrlNavigator.
 */
package com.lanvinex.miracle.fragment.impl.coupon;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Coupon;
import com.lanvinex.miracle.model.CouponGoodList;
import com.lanvinex.miracle.model.CouponList;
import com.lanvinex.miracle.ui.adapter.CouponGoodsAdapter;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.DensityUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.link.UrlNavigator;
import com.lanvinex.miracle.view.ListViewCompatibleScollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌优惠券商品
 */
public class CouponGoodsFragment extends SubBasicFragment implements View
        .OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Argument keys, written by CouponDetailFragment.setAdapter when it builds each page.
     */
    public static final String ONE_COUPON_LIST    = "ONE_COUPON_LIST";
    public static final String COUNT_COUPON_LIST  = "COUNT_COUPON_LIST";
    public static final String INDEX_COUPON_LIST  = "INDEX_COUPON_LIST";
    public static final String USER_CLICK_INDEX   = "USER_CLICK_INDEX";

    private RelativeLayout couponDetailRl;
    private LinearLayout   indicatorLl;
    private CouponList     couponList;
    private TextView       titleNameTv;
    private TextView       couponNameTv;
    private TextView       moneyTv;
    private TextView       limitTv;
    private TextView       couponTypeTv;
    private TextView       timeTv;
    /**
     * count 有多少张优惠券 index 当前第几张 userClickIndex 用户点击的第几张
     */
    private int                   count, index, userClickIndex;
    private List<CouponGoodList>  datas;
    private ListViewCompatibleScollView    goodsLv;
    private CouponGoodsAdapter    adapter;
    /**
     * Starts false and is only ever set to true, so once a page has been seen it counts as visible
     * from then on.
     */
    private boolean               isVisable;//视图是否显示
    /**
     * True while the current view still needs its goods adapter built; set to false once the
     * adapter is built.
     */
    private boolean               isFirst;
    private View                  bottomView;

    public static CouponGoodsFragment getInstance(Bundle bundle) {
        CouponGoodsFragment fragment = new CouponGoodsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The list starts empty. isVisable false and isFirst true make the goods list get filled only
     * once per view.
     */
    public CouponGoodsFragment() {
        datas = new ArrayList<>();
        isVisable = false;
        isFirst = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This logs the index left from the previous view, or 0 the first time, because the
        // arguments are read below.
        Logger.debug("data", "onCreateView" + index);
        if (mBundle != null && mBundle.containsKey(ONE_COUPON_LIST)) {
            couponList = mBundle.getParcelable(ONE_COUPON_LIST);
        }
        if (mBundle != null && mBundle.containsKey(COUNT_COUPON_LIST)) {
            count = mBundle.getInt(COUNT_COUPON_LIST);
        }
        if (mBundle != null && mBundle.containsKey(INDEX_COUPON_LIST)) {
            index = mBundle.getInt(INDEX_COUPON_LIST);
        }

        if (mBundle != null && mBundle.containsKey(USER_CLICK_INDEX)) {
            userClickIndex = mBundle.getInt(USER_CLICK_INDEX);
        }

        // The views are filled before this method returns, so getView() stays null until then, and
        // earlier visibility hints are ignored.
        contentView = inflater.inflate(R.layout.item_coupon_detail_layout, container, false);
        initViews();
        return contentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initViews() {
        findId();
        initData();
        setListener();
    }

    /**
     * Goods are copied into datas only when the list is non-null, so a null list leaves datas with
     * its earlier contents. An empty list hides the goods list.
     */
    private void initData() {
        if (couponList == null) {
            onBackPressed();
            return;
        }
        if (couponList.getArrGoodList() != null) {
            datas.clear();
            datas.addAll(couponList.getArrGoodList());
            if (couponList.getArrGoodList().size() == 0) {
                goodsLv.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
            }
        }
        // The bottom view is always hidden here. It is shown again only after an adapter is built
        // with at least one goods row.
        bottomView.setVisibility(View.GONE);
        updateIndicator(index);
        initCouponData();
        // Resetting isFirst lets a recreated view build its adapter again. clickNotifyData may
        // then clear it for the tapped page, and notifyData builds the adapter only if the page is
        // already visible.
        isFirst = true;
        clickNotifyData();
        notifyData();
    }

    /**
     * 如果显示第一次刷新数据
     */
    private void notifyData() {
        // This runs at most once per view, because isFirst is cleared after the first fill and
        // also by clickNotifyData.
        if (isVisable && isFirst && mContext != null) {
            adapter = new CouponGoodsAdapter(mContext, datas);
            // The page position is passed as the selected position here, not a goods row.
            adapter.setSelectedPosition(index);
            goodsLv.setAdapter(adapter);
            Logger.debug("data", index + "notifyDataSetChanged()");
            adapter.notifyDataSetChanged();
            if (datas != null && datas.size() > 0) {
                bottomView.setVisibility(View.VISIBLE);
            }
            isFirst = false;
        }
    }

    private void clickNotifyData(){
        // For example, with count 3 and userClickIndex 2, only page 2 builds its adapter here.
        // Pages 0 and 1 wait until they first become visible.
        if (index == userClickIndex) {
            adapter = new CouponGoodsAdapter(mContext, datas);
            adapter.setSelectedPosition(index);
            goodsLv.setAdapter(adapter);
            Logger.debug("data", index + "clickNotifyData()");
            adapter.notifyDataSetChanged();
            if (datas != null && datas.size() > 0) {
                bottomView.setVisibility(View.VISIBLE);
            }
            isFirst = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.debug("data", index + "setUserVisibleHint:" + isVisibleToUser);
        if (getView() != null) {
            if (isVisibleToUser) {
                isVisable = isVisibleToUser;
            }
            notifyData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void findId() {
        goodsLv = (ListViewCompatibleScollView) contentView.findViewById(R.id.goods_lv);
        couponDetailRl = (RelativeLayout) contentView.findViewById(R.id.coupon_detail_rl);
        indicatorLl = (LinearLayout) contentView.findViewById(R.id.view_pager_indicator_indicator);
        titleNameTv = (TextView) contentView.findViewById(R.id.listitem_individual_coupons_tv_title_name);
        couponNameTv = (TextView) contentView.findViewById(R.id
                .listitem_individual_coupons_tv_coupon_name);
        moneyTv = (TextView) contentView.findViewById(R.id.listitem_individual_coupons_tv_money);
        limitTv = (TextView) contentView.findViewById(R.id
                .listitem_individual_coupons_tv_coupon_limit_money);
        couponTypeTv = (TextView) contentView.findViewById(R.id.listitem_individual_coupons_tv_type);
        timeTv = (TextView) contentView.findViewById(R.id.listitem_individual_coupons_tv_period_of_validity);
        bottomView = (View) contentView.findViewById(R.id.bottom_view);

    }

    @Override
    public void onClick(View v) {

    }

    private void setListener() {
        goodsLv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the goods list are ignored, so a stray click cannot index past the
        // data.
        if (datas == null || position < 0 || position >= datas.size()) {
            return;
        }
        CouponGoodList couponGoodList = datas.get(position);
        UrlNavigator.navigate(mContext, couponGoodList.getStrUrl());
    }

    private void initCouponData() {
        if (couponList == null) {
            return;
        }
        if (couponList.getArrCoupon() == null) {
            return;
        }
        // The header is filled from the single coupon object. Without one, the header views keep
        // their layout defaults.
        Coupon coupon = couponList.getArrCoupon();
        String title = coupon.getStrTitle();
        String couponName = coupon.getStrCouponName();
        float money = coupon.getnMoney();
        int limit = coupon.getnLimit();
        int status = coupon.getnStatus();
        long time = coupon.getnExpiredate();
        int type = coupon.getnIsUsed();

        titleNameTv.setText(TextUtils.isEmpty(title) ? "" : title);
        couponNameTv.setText(TextUtils.isEmpty(couponName) ? "" : couponName);
        // A zero amount or limit shows as blank. The amount is printed as a float, so 10 appears
        // as "10.0".
        moneyTv.setText(money == 0 ? "" : String.valueOf(money));
        limitTv.setText(limit == 0 ? "" : mContext.getString(R.string.coupon_use_limit, String
                .valueOf(limit)));
        // Only types 0 and 1 pick a label from the coupon_status array. Any other value leaves the
        // type text unchanged.
        if (type >= 0 && type <= 1) {
            couponTypeTv.setText(mContext.getResources().getStringArray(R.array
                    .coupon_status)[type]);
        }
        reLoadPadding(couponTypeTv, status);
        // A zero expiry date shows as blank. Otherwise the coupon_date label is followed by the
        // date in yyyy.MM.dd form.
        timeTv.setText(time == 0 ? "" : mContext.getString(R.string.coupon_date) + DateTimeUtils
                .formatTimestamp(time, "yyyy.MM.dd"));
        reLoadPadding(timeTv, status);
    }

    /**
     * 按状态设置背景，保留原有内边距
     *
     * @param textView  要设置的视图
     * @param isOverdue 状态，0 为灰色背景
     */
    private void reLoadPadding(View textView, int isOverdue) {
        // Setting a background resource replaces the view's padding with the drawable's padding.
        // The four values are saved first and restored after.
        int paddingBottom = textView.getPaddingBottom();
        int paddingTop = textView.getPaddingTop();
        int paddingRight = textView.getPaddingRight();
        int paddingLeft = textView.getPaddingLeft();
        textView.setBackgroundResource(isOverdue == 0 ? R.drawable.bg_half_corner_gray : R
                .drawable.bg_half_corner_main_color);
        textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * update the selected indicator.
     */
    private void updateIndicator(int selectedPos) {
        if (mContext == null) {
            return;
        }
        if (indicatorLl == null) {
            return;
        }

        indicatorLl.removeAllViews();

        // With one coupon or none, no dots are drawn. The strip only gets 5 dp of padding above
        // and below.
        if (count <= 1) {
            int normal = DensityUtil.dp2px(mContext, 5.0F);
            indicatorLl.setPadding(0, normal, 0, normal);
            return;
        }
        indicatorLl.setVisibility(View.VISIBLE);
        // All dots share one LayoutParams, 16 px square with 10 px margins, all in raw pixels. For
        // example, with count 3 and selectedPos 1 the dots are gray, main colour, gray.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(16, 16);
        lp.setMargins(10, 10, 10, 10);

        for (int i = 0; i < count; i++) {
            View textView = new View(mContext);
            textView.setLayoutParams(lp);
            if (selectedPos == i) {
                textView.setBackgroundResource(R.drawable.bg_circle_main_color);
            } else {
                textView.setBackgroundResource(R.drawable.bg_circle_gray);
            }
            indicatorLl.addView(textView);
        }
    }


}
