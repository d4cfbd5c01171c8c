/*
 * Feeds a coupon list with three kinds of rows: header items, tag items and coupon entries. The
 * view type is chosen from each item's class. convertView then sends a tag row to bindTag and a
 * coupon row to bindCoupon, and does nothing for a header. A coupon row shows the title, name,
 * amount, minimum spend, used state and expiry date. Its colours and backgrounds depend on the
 * coupon's status, where status 0 gives the gray look.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Coupon;
import com.lanvinex.miracle.model.CouponList;
import com.lanvinex.miracle.model.ItemTypeCouponHeader;
import com.lanvinex.miracle.model.ItemTypeCouponTag;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.CommonViewHolder;
import com.lanvinex.miracle.util.DateTimeUtils;

import java.util.List;
import java.util.Map;

public class CouponAdapter extends MultiTypeAdapter<Parcelable> implements View.OnClickListener {

    /**
     * These three values match the count of 3 returned by getViewTypeCount.
     */
    public final static int VIEW_TYPE_COUPON = 0;
    public final static int VIEW_TYPE_HEADER = 1;
    public final static int VIEW_TYPE_TAG = 2;

    private TextView titleView;
    private TextView couponNameView;
    private TextView moneyView;
    private TextView moneyFlagView;
    private TextView limitView;
    private TextView typeView;
    private TextView validityView;

    private LinearLayout addPromotionLayout;

    private LinearLayout unusableLayout;
    private TextView checkHistoryView;

    /**
     * This is the same list object that was passed to the super constructor, so type lookups see
     * any later changes to it.
     */
    private List<Parcelable> items;

    public CouponAdapter(Context context, List<Parcelable> data, Map<Integer, Integer> layoutResIds) {
        super(context, data, layoutResIds);
        items = data;
    }

    @Override
    public int getItemViewType(int position) {
        // Items of any class other than the header or tag types are treated as coupons, and
        // bindCoupon later casts them to CouponList.
        if (items == null) return -1;
        if (items.get(position) instanceof ItemTypeCouponHeader) return VIEW_TYPE_HEADER;
        if (items.get(position) instanceof ItemTypeCouponTag) return VIEW_TYPE_TAG;
        return VIEW_TYPE_COUPON;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public void convertView(CommonViewHolder viewHolder, Parcelable item, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_COUPON:
                bindCoupon(viewHolder, item, position);
                break;
            // Header rows have nothing bound to them here.
            case VIEW_TYPE_HEADER:
                break;
            case VIEW_TYPE_TAG:
                bindTag(viewHolder, item, position);
                break;
        }
    }

    /**
     * Registers this adapter as the click handler for the add-promotion-code area of a header.
     */
    private void bindPromotionHeader(CommonViewHolder viewHolder) {
        addPromotionLayout = (LinearLayout) viewHolder.getView(R.id.header_coupons_add_promotion_code_llyt);
        addPromotionLayout.setOnClickListener(this);
    }

    private void bindTag(CommonViewHolder viewHolder, Parcelable item, int position) {
        unusableLayout = (LinearLayout) viewHolder.getView(R.id.item_text_flag_llyt_unusable);
        checkHistoryView = (TextView) viewHolder.getView(R.id.item_text_flag_llyt_check_history);

        ItemTypeCouponTag tag = (ItemTypeCouponTag) item;
        // Type 0 shows the unusable label and type 1 shows the history link. Any other type hides
        // both.
        unusableLayout.setVisibility(tag.getType() == 0 ? View.VISIBLE : View.GONE);
        checkHistoryView.setVisibility(tag.getType() == 1 ? View.VISIBLE : View.GONE);

        if (tag.getType() == 1) {
            // The listener is attached only for type 1. It opens SubActivity with fragment id 118
            // in the extras.
            checkHistoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("FragmentID", 118);
                    context.startActivity(new Intent(context, SubActivity.class).putExtras(bundle));
                }
            });
        }
    }

    private void bindCoupon(CommonViewHolder viewHolder, Parcelable item, int position) {
        titleView = (TextView) viewHolder.getView(R.id.listitem_individual_coupons_tv_title_name);
        couponNameView = (TextView) viewHolder.getView(R.id.listitem_individual_coupons_tv_coupon_name);
        moneyView = (TextView) viewHolder.getView(R.id.listitem_individual_coupons_tv_money);
        moneyFlagView = (TextView) viewHolder.getView(R.id.listitem_individual_coupons_tv_money_flag);
        limitView = (TextView) viewHolder.getView(R.id.listitem_individual_coupons_tv_coupon_limit_money);
        typeView = (TextView) viewHolder.getView(R.id.listitem_individual_coupons_tv_type);
        validityView = (TextView) viewHolder.getView(R.id.listitem_individual_coupons_tv_period_of_validity);

        CouponList data = (CouponList) item;
        // Returns before any view is written when the item or its coupon is missing.
        if (data == null || data.getArrCoupon() == null) return;
        Coupon coupon = data.getArrCoupon();

        String title = coupon.getStrTitle();
        String couponName = coupon.getStrCouponName();
        float money = coupon.getnMoney();
        int limit = coupon.getnLimit();
        int status = coupon.getnStatus();
        long date = coupon.getnExpiredate();
        int type = coupon.getnIsUsed();

        titleView.setText(TextUtils.isEmpty(title) ? "" : title);
        couponNameView.setText(TextUtils.isEmpty(couponName) ? "" : couponName);
        // A zero amount shows empty. The amount is a float, so 5 shows as "5.0".
        moneyView.setText(money == 0 ? "" : String.valueOf(money));
        // Amounts of 10000 and above get a smaller text size so that longer numbers fit.
        if (money >= 10000)
            moneyView.setTextSize(26f);
        else
            moneyView.setTextSize(32f);
        limitView.setText(limit == 0 ? "" : context.getString(R.string.coupon_use_limit, String.valueOf(limit)));
        // Only 0 and 1 index into the status string array. Other values leave typeView's text as
        // it was.
        if (type >= 0 && type <= 1) {
            typeView.setText(context.getResources().getStringArray(R.array.coupon_status)[type]);
        }
        setStatusBackground(typeView, status);
        // The expiry time is formatted as year.month.day after the label. A zero date clears the
        // text.
        validityView.setText(date == 0 ? "" : context.getString(R.string.coupon_date) + DateTimeUtils.formatDate(date, "yyyy.MM.dd"));
        setStatusBackground(validityView, status);
        // Status 0 greys out the amount, the currency mark and the name; any other status uses
        // black.
        if (status == 0) {
            moneyView.setTextColor(context.getResources().getColor(R.color.gray_dddddd));
            couponNameView.setTextColor(context.getResources().getColor(R.color.text_publish_gray));
            moneyFlagView.setTextColor(context.getResources().getColor(R.color.gray_dddddd));
        } else {
            moneyView.setTextColor(context.getResources().getColor(R.color.text_color_black));
            couponNameView.setTextColor(context.getResources().getColor(R.color.text_color_black));
            moneyFlagView.setTextColor(context.getResources().getColor(R.color.text_color_black));
        }
    }

    /**
     * setBackgroundResource can replace a view's padding with the drawable's own padding. The four
     * values are read first and applied again afterwards.
     */
    private void setStatusBackground(View view, int status) {
        int paddingBottom = view.getPaddingBottom();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingLeft = view.getPaddingLeft();


        view.setBackgroundResource(status == 0 ? R.drawable.bg_half_corner_gray
                : R.drawable.bg_half_corner_main_color);


        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }
}
