/*
 * Binds plain strings into rows of a BaseItemAdapter by setting each one as the text of
 * shake_spinner_item_text.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.util.CommonViewHolder;

import java.util.List;

/**
 * 摇一摇setting 搜索条件的data adapter
 *
 */
public class ShakeSpinnerAdapter extends BaseItemAdapter {
    public ShakeSpinnerAdapter(Context context, List datas, int itemLayout) {
        super(context, datas, itemLayout);
    }

    @Override
    public void convertView(CommonViewHolder vh, Object item, int position) {
        // Every item must be a String; any other type throws ClassCastException.
        String yearString = (String) item;
        bindText(vh, yearString, position);
    }

    public void bindText(CommonViewHolder vh, String yearString, int position) {
        TextView qua = (TextView) vh.getView(R.id.shake_spinner_item_text);
        qua.setText(yearString);
    }
}
