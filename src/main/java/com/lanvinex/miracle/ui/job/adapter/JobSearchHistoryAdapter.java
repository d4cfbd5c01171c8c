package com.lanvinex.miracle.ui.job.adapter;

import android.content.Context;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.ui.adapter.SearchHistoryAdapter;

import java.util.List;

/**
 * The job search keywords used before, all rows shown; the delete icon of a row goes to
 * onDeleteHistory with its position.
 */
public class JobSearchHistoryAdapter extends SearchHistoryAdapter {

    @SuppressWarnings("unchecked")
    public JobSearchHistoryAdapter(Context context, List<String> history, HistoryItemListener listener) {
        super(context, (List) history, R.layout.listitem_search_history, listener::onDeleteHistory);
        setExpanded(true);
    }

    public interface HistoryItemListener {
        void onDeleteHistory(int position);
    }
}
