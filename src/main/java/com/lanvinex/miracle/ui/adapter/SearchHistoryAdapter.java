/*
 * Shows search history entries and can collapse the list to its first two rows. bindSearchItem
 * fills a String entry and wires its delete icon to DeleteListener with the row position. It then
 * hides rows from position 2 onward unless expanded is set. setExpanded only stores the flag, so
 * rows change on their next bind.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.util.CommonViewHolder;
import com.lanvinex.miracle.util.Logger;

import java.io.Serializable;
import java.util.List;

public class SearchHistoryAdapter extends CommonAdapter {
    /**
     * While false, only positions 0 and 1 stay visible; with five entries, three are hidden.
     */
    private boolean expanded = false;
    private DeleteListener deleteListener;
    /**
     * These view fields are overwritten on every bind and refer only to the row bound last.
     */
    private RelativeLayout itemLayout;
    private ImageView deleteIcon;
    private TextView titleView;

    @Override
    public void convertView(CommonViewHolder holder, Object item, int position) {
        bindSearchItem(holder, (Serializable)item, position);
    }

    public SearchHistoryAdapter(Context context, List<Serializable> datas, int layoutId, DeleteListener deleteListener) {
        super(context, datas, layoutId);
        this.deleteListener = deleteListener;
    }

    public void bindSearchItem(CommonViewHolder holder, Serializable item, final int position) {
        Logger.debug("data", "position=" + position);

        itemLayout = (RelativeLayout)holder.getView(R.id.item_search_history);

        // String
        if (item instanceof String) {
            // Only String items get text, forced visibility and a delete listener. Other
            // Serializable items leave the layout as the recycled view had it.
            String data = String.valueOf(item);
            holder.setText(R.id.listitem_search_history_tv_content, TextUtils.isEmpty(data) ? "" : data);

			itemLayout.setVisibility(View.VISIBLE);

            deleteIcon = (ImageView)holder.getView(R.id.listitem_search_history_iv_del);
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onDelete fires only when the clicked view's id is the delete icon. The
                    // listener from the constructor is called without a null check.
                    if (v.getId() == R.id.listitem_search_history_iv_del) {
                        deleteListener.onDelete(position);
                    }
                }
            });
        }

        // 根据情况决定item是否显示
        if (expanded) {
            itemLayout.setVisibility(View.VISIBLE);
        } else if (position >= 2) {
            itemLayout.setVisibility(View.GONE);
            Logger.debug("data", "gone=" + position);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Call notifyDataSetChanged or otherwise rebind afterwards for rows to show or hide.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Receives the position of the row whose delete icon was tapped.
     */
    public static interface DeleteListener {
        public void onDelete(int location);
    }

}
