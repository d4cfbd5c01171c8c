/*
 * Lists text options in a dialog, inflating item_camera_dialog per row and coloring the last
 * option gray and every other one black.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvinex.miracle.R;

import java.util.List;

public final class CameraDialogAdapter2 extends BaseAdapter {

    private Context context;
    private List<String> items;

    public CameraDialogAdapter2(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the string; callers read the text from their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_camera_dialog, null);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.item_dialog_text);

        // The color is set on every row because views are recycled; with three items only position
        // 2 is gray, and a single item is gray.
        if (position == getCount() - 1)
            textView.setTextColor(context.getResources().getColor(R.color.text_top_gray));
        else
            textView.setTextColor(context.getResources().getColor(R.color.label_black));

        textView.setText(items.get(position));

        return convertView;
    }
}
