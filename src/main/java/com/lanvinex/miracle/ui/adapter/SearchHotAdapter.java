/*
 * Shows each hot-search string in a single text view per row.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.util.CommonViewHolder;

import java.util.List;

public class SearchHotAdapter extends CommonAdapter {

	public SearchHotAdapter(Context context, List list, int layoutId) {
		super(context, list, layoutId);
	}

	@Override
	public void convertView(CommonViewHolder viewHolder, Object item, int position) {
		// Any item that is not a String throws ClassCastException here.
		bindText(viewHolder, (String) item, position);
	}

	public void bindText(CommonViewHolder viewHolder, String item, int position) {
		/**
		 * 判空处理
		 */
		if (item instanceof String) {
			// A null item fails the instanceof check above, so no text is set.
			String text = item.toString();
			viewHolder.setText(R.id.listitem_search_hot_tv_content, TextUtils.isEmpty(text) ? "" : text);
		}
	}
}
