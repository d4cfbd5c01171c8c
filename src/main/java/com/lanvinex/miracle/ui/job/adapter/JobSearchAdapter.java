/*
 * Shows each saved job search as one line in the platform's simple list row, built from its trade,
 * area and salary names.
 */
package com.lanvinex.miracle.ui.job.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.lanvinex.miracle.model.JobSearch;
import com.lanvinex.miracle.ui.adapter.CommonAdapter;
import com.lanvinex.miracle.util.CommonViewHolder;

import java.util.List;

/**
 * The saved job searches, one line each: trade, area and salary of the search.
 */
public class JobSearchAdapter extends CommonAdapter<JobSearch> {

    public JobSearchAdapter(Context context, List<JobSearch> searches) {
        super(context, searches, android.R.layout.simple_list_item_1);
    }

    @Override
    public void convertView(CommonViewHolder holder, JobSearch search, int position) {
        StringBuilder text = new StringBuilder();
        // Empty parts are skipped and the rest joined with two spaces, e.g. trade "IT", empty
        // area, salary "5k" gives "IT  5k"; all empty gives a blank line.
        for (String part : new String[]{search.getStrTradeName(), search.getStrAreaName(), search.getStrSalaryName()}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? "  " : "").append(part);
            }
        }
        holder.setText(android.R.id.text1, text.toString());
    }
}
