package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.IdNamePair;

import java.util.List;

/**
 * CameraDialog适配器
 *
 */
public final class CameraDialogAdapter extends BaseAdapter {

    private Context context;
    private List<IdNamePair> items;

    /**
     * 创建一个CameraDialog适配器
     *
     * @param context 上下文
     * @param items   所有选项
     */
    public CameraDialogAdapter(Context context, List<IdNamePair> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the IdNamePair.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        // Views are not cached in a holder. The text view is looked up on every bind.
        IdNamePair pair = items.get(position);
        if (itemView == null) {
            itemView = View.inflate(context, R.layout.item_camera_dialog, null);
            // Keep the layout's default text color for rows whose id is -1.
            itemView.setTag(((TextView) itemView.findViewById(R.id.item_dialog_text)).getTextColors());
        }
        TextView textView = (TextView) itemView.findViewById(R.id.item_dialog_text);
        //change text color
        int pairId = pair.getId();
        // The pair's id is used directly as a text color. An id of -1 uses the layout's default
        // color.
        if (pairId != -1) {
            textView.setTextColor(pairId);
        } else {
            textView.setTextColor((ColorStateList) itemView.getTag());
        }
        // The last option is always drawn gray, overriding any color taken from its id.
        if (position == getCount() - 1) {
            textView.setTextColor(context.getResources().getColor(R.color.text_top_gray));
        }

        textView.setText(pair.getName());
        return itemView;
    }
}
