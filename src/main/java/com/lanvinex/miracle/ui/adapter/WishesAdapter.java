/*
 * Shows wishes as rows with content text and a tab label. The label's background cycles through
 * four icons by position, and WishesHolder caches a row's two text views in its tag.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Wishes;

import java.util.List;

public class WishesAdapter extends BaseAdapter {
    private static final String TAG = WishesAdapter.class.getSimpleName();
    private List<Wishes> wishes;

    private Context context;
    /**
     * Four tab backgrounds, picked by position modulo the array length.
     */
    private int[] icons = {
            R.drawable.jiyu_icon_one,
            R.drawable.jiyu_icon_two,
            R.drawable.jiyu_icon_three,
            R.drawable.jiyu_icon_four};


    public WishesAdapter(Context context, List<Wishes> wishes) {
        this.context = context;
        this.wishes = wishes;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return wishes == null ? 0 : wishes.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the wish.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        WishesHolder holder;
        if (convertView == null) {
            holder = new WishesHolder();
            convertView = View.inflate(context, R.layout.item_wishes, null);
            holder.content = (TextView) convertView.findViewById(R.id.tv_item_wishes);
            holder.tab = (TextView) convertView.findViewById(R.id.tv_jiyu_title);
            convertView.setTag(holder);
        } else {
            holder = (WishesHolder) convertView.getTag();
        }

        holder.content.setText(wishes.get(i).getStrContent());
        holder.tab.setText(wishes.get(i).getStrTab());
        // 5 % 4 = 1, so position 5 uses the second icon; the modulo keeps every position inside
        // the array.
        holder.tab.setBackgroundResource(icons[i % icons.length]);

        return convertView;
    }

    private class WishesHolder {
        private TextView content;
        private TextView tab;
    }
}
