/*
 * Lets the user type a job search keyword or pick one from a stored history, then opens a
 * SubActivity result screen with that keyword. The history is read from preferences when the view
 * is built, edited in memory while shown, and written back on pause and when cleared through the
 * footer. The search button, the keyboard send or Enter action and a tap on a history row all go
 * through search, which puts new keywords at the top.
 */
package com.lanvinex.miracle.fragment.impl;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.job.adapter.JobSearchHistoryAdapter;
import com.lanvinex.miracle.util.KeyboardUtils;
import com.lanvinex.miracle.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class JobSearchFragment extends AbstractFragment implements
        OnItemClickListener, OnEditorActionListener,
        JobSearchHistoryAdapter.HistoryItemListener {
    /**
     * Extra name under which a keyword is read back by a caller.
     */
    public static final String SEARCH_KEY_WORD = "search_key_word";
    private ListView historyList;
    /**
     * In-memory history backing the adapter, newest first; position i in the list is
     * history.get(i).
     */
    private List<String> history = new ArrayList<String>();
    private EditText keyWordInput;

    public static JobSearchFragment newInstance(Bundle bundle) {
        JobSearchFragment jobSearchFragment = new JobSearchFragment();
        jobSearchFragment.setArguments(bundle);
        return jobSearchFragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
            Bundle bundle) {
        setPageFunction(getString(R.string.job_search_page));
        contentView = inflater.inflate(R.layout.job_search_fragment, container,
                false);
        keyWordInput = (EditText) contentView.findViewById(R.id.et_key_word);
        historyList = (ListView) contentView
                .findViewById(R.id.lv_search_history);

        TextView topBarTitle = (TextView) contentView
                .findViewById(R.id.tv_top_bar_title);
        topBarTitle.setText(getString(R.string.job_search));

        // The footer sits after the rows, so its list position equals history.size(), which
        // onItemClick relies on.
        View foot = LayoutInflater.from(mContext).inflate(
                R.layout.foot_job_search_histort, null);
        historyList.addFooterView(foot);
        // Saved history is loaded once per view creation.
        history.addAll(PreferenceUtil.getStringList(mContext,
                R.string.job_search_history));
        JobSearchHistoryAdapter adapter = new JobSearchHistoryAdapter(
                getActivity().getApplicationContext(),
                history,
                this);
        historyList.setAdapter(adapter);
        return contentView;
    }

    @Override
    public void setListeners() {
        historyList.setOnItemClickListener(this);
        this.contentView.findViewById(R.id.bt_search).setOnClickListener(this);
        this.contentView.findViewById(R.id.bt_top_bar_back)
                .setOnClickListener(this);
        keyWordInput.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                KeyboardUtils
                        .hideSoftInput(getActivity().getApplicationContext(), keyWordInput);
                popBack();
                break;
            case R.id.bt_search:
                search(keyWordInput.getText().toString());
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles either the send action or an Enter key event. The event may be null for editor
        // actions, hence the check. For a key event only the key-down starts the search.
        if (actionId == EditorInfo.IME_ACTION_SEND
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                search(keyWordInput.getText().toString());
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDeleteHistory(int pos) {
        // Removal is only in memory and is saved on the next onPause.
        history.remove(pos);
        notifyAdapter(historyList);
        updateHistoryVisibility();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the footer sits right after the last history entry and clears the history
        if (position == history.size()) {
            // Clearing is saved at once and hides the list, footer included.
            history.clear();
            PreferenceUtil.saveStringList(mContext, R.string.job_search_history, history);
            historyList.setVisibility(View.GONE);
        } else {
            search(history.get(position));
        }
    }

    /**
     * An empty history hides the whole list, footer included.
     */
    private void updateHistoryVisibility() {
        historyList.setVisibility(history.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing saves any added or removed entries.
        PreferenceUtil.saveStringList(mContext, R.string.job_search_history, history);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateHistoryVisibility();
    }

    private void search(String searchFilter) {
        KeyboardUtils
                .hideSoftInput(getActivity().getApplicationContext(), keyWordInput);
        // New non-empty keywords go first; e.g. ["java","sales"] plus "cook" becomes
        // ["cook","java","sales"], while "sales" again keeps the order. Empty text is not stored
        // but still opens the result screen.
        if(!TextUtils.isEmpty(searchFilter) && !history.contains(searchFilter)){
            history.add(0,searchFilter);
        }
        notifyAdapter(historyList);
        Bundle bundle = new Bundle();
        // Opens SubActivity with fragment ID 46 and the keyword as search_filter, without waiting
        // for a result.
        bundle.putInt("FragmentID", 46);
        bundle.putString("search_filter", searchFilter);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(mContext, SubActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        keyWordInput = null;
        historyList = null;
        // History was already saved in onPause, so it is cleared and released here.
        history.clear();
        history = null;
    }

}
