/*
 * Feeds a list of coupon goods to an AdapterView, with one item_coupon_goods row per item. getView
 * inflates a row only when no recycled view is given, and caches its child views in a
 * CouponGoodsViewHolder stored as the row's tag. It then fills the image, name, current price and
 * struck-through old price, and makes the moments text open the item's URL through UrlNavigator.
 * The selected position is only stored and returned here.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.CouponGoodList;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.link.UrlNavigator;

import java.util.List;

public class CouponGoodsAdapter extends BaseAdapter {

    private Context context;
    private List<CouponGoodList> goods;
    private int selectedPosition;
    private boolean notified = false;

    public CouponGoodsAdapter(Context context, List<CouponGoodList> data) {
        goods = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
        return goods != null ? goods.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return goods != null ? goods.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CouponGoodsViewHolder couponGoodsViewHolder;
        View view;
        // The holder kept in the tag lets recycled rows skip the findViewById lookups.
        if (convertView == null) {
            couponGoodsViewHolder = new CouponGoodsViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_coupon_goods, null);
            couponGoodsViewHolder.nameText = (TextView) view.findViewById(R.id.tv_name);
            couponGoodsViewHolder.image = (SimpleDraweeView) view.findViewById(R.id.riv_surface);
            couponGoodsViewHolder.nowPriceText = (TextView) view.findViewById(R.id.tv_now_price);
            couponGoodsViewHolder.oldPriceText = (TextView) view.findViewById(R.id.tv_old_price);
            couponGoodsViewHolder.momentsText = (TextView) view.findViewById(R.id.tv_moments_text);
            view.setTag(couponGoodsViewHolder);
        } else {
            couponGoodsViewHolder = (CouponGoodsViewHolder) convertView.getTag();
            view = convertView;
        }

        // A position past the list end returns the row unfilled, keeping whatever the recycled
        // view last showed.
        if (goods.size() > position) {
            FrescoHelper.loadUrl(goods.get(position).getStrImages(),couponGoodsViewHolder.image);
            // A null name clears the reused row's previous text.
            couponGoodsViewHolder.nameText.setText(
                    TextUtils.isEmpty(goods.get(position).getStrGoodsName()) ? "" : goods.get(position).getStrGoodsName());
            // Prices are shown as the raw number through string concatenation, with no currency or
            // decimal formatting.
            couponGoodsViewHolder.nowPriceText.setText("" + goods.get(position).getnPrice());
            couponGoodsViewHolder.oldPriceText.setText("" + goods.get(position).getnOPrice());
            // Adds strike-through to the existing paint flags.
            couponGoodsViewHolder.oldPriceText.getPaint().setFlags(
                    couponGoodsViewHolder.oldPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // A new listener is set on every bind so a recycled row opens the URL of its current
            // item. The item is looked up by position at click time.
            couponGoodsViewHolder.momentsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlNavigator.navigate(context, goods.get(position).getStrUrl());
                }
            });
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Every call passes through, so later data changes redraw.
        notified = true;
        super.notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Plain field holder for one row's views, kept in the row's tag.
     */
    public static class CouponGoodsViewHolder {
        TextView nameText;
        SimpleDraweeView image;
        TextView nowPriceText;
        TextView oldPriceText;
        TextView momentsText;
    }
}
