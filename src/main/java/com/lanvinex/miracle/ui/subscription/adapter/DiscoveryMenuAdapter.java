/*
 * Binds a list of DiscoveryFuntion entries to list rows, one row per entry. getView inflates a row
 * once, keeps its child views in a ViewHolder stored as the row's tag, and on every bind fills the
 * name, description, join count, hot marker and image from the entry at that position. Rows are
 * recycled, so each bind sets both the shown and the hidden state of the optional views.
 */
package com.lanvinex.miracle.ui.subscription.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.DiscoveryFuntion;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

/**
 * Description: 功能列表
 */
public class DiscoveryMenuAdapter extends BaseAdapter {

    /**
     * Entries shown, in display order; a null list makes the adapter report no rows.
     */
    private List<DiscoveryFuntion> functions;

    private Context context;
    private int style;

    public DiscoveryMenuAdapter(Context context, List<DiscoveryFuntion> functions, int style) {
        this.context = context;
        this.functions = functions;
        this.style = style;
    }

    @Override
    public int getCount() {
        return functions != null ? functions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available for reuse, so the layout is inflated and
        // its children are looked up once; recycled rows get them back from the tag without
        // calling findViewById again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_discovery_menu, null);
            holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.listitem_discovery_img_function);
            holder.nameView = (TextView) convertView.findViewById(R.id.listitem_discovery_tv_function_name);
            holder.contentView = (TextView) convertView.findViewById(R.id.listitem_discovery_tv_function_content);
            holder.joinNumView = (TextView) convertView.findViewById(R.id.listitem_discovery_tv_function_join_num);
            holder.joinView = (TextView) convertView.findViewById(R.id.listitem_discovery_tv_function_join);
            holder.hotView = (ImageView) convertView.findViewById(R.id.listitem_discovery_img_hot);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DiscoveryFuntion funtion = functions.get(position);

        // Status 1 shows the hot marker and any other value hides it, which also clears a marker
        // left on a recycled row.
        if (funtion.getnStatus() == 1) {
            // 是否火热的
            holder.hotView.setVisibility(View.VISIBLE);
        } else {
            holder.hotView.setVisibility(View.GONE);
        }


        String name = funtion.getStrFunctionName();
        String content = funtion.getStrDescription();
        int joinNum = funtion.getnJoinCount();
        // The ternary mixes a String and an int, so String.valueOf receives an Object: a count of
        // 0 gives "" and 12 gives "12". The empty string is what the check below uses to hide the
        // count.
        String joinNumStr = String.valueOf(joinNum == 0 ? "" : joinNum);
        // Null or empty text is replaced by "" so a recycled row never keeps the previous entry's
        // name or description.
        holder.nameView.setText(TextUtils.isEmpty(name) ? "" : name);
        holder.contentView.setText(TextUtils.isEmpty(content) ? "" : content);


        // The count and its label are hidden together when there are no participants and shown
        // together otherwise.
        if (TextUtils.isEmpty(joinNumStr)) {
            // 设置参与人数不可见
            holder.joinNumView.setVisibility(View.GONE);
            holder.joinView.setVisibility(View.GONE);
        } else {
            holder.joinNumView.setText(joinNumStr);
            holder.joinNumView.setVisibility(View.VISIBLE);
            holder.joinView.setVisibility(View.VISIBLE);
        }


        // The image is requested for the entry's URL on every bind, including on recycled rows.
        FrescoHelper.loadUrl(functions.get(position).getStrImageUrl(), holder.imageView);
        return convertView;
    }

    /**
     * Caches a row's child views so each bind reaches them directly.
     */
    class ViewHolder {

        /**
         * 图片
         */
        SimpleDraweeView imageView;
        /**
         * 功能名
         */
        TextView nameView;
        /**
         * 简介
         */
        TextView contentView;
        /**
         * 参与人数
         */
        TextView joinNumView;

        /**
         * 参与
         */
        TextView joinView;

        /**
         * 是否火热
         */
        ImageView hotView;
    }

}
