/*
 * Shows the device's contacts in a list and returns the tapped one to the caller. onCreate
 * inflates the layout, initViews finds the views and binds listeners, and initData creates the
 * list and adapter and then starts the first load. LoadContactsTask fetches the contacts through
 * ContactUtil on a background thread. On the UI thread it refills the contacts list that the
 * adapter reads. A loading dialog is shown before each load and dismissed when the task posts its
 * result. onDestroy cancels an unfinished task and drops the view and data references.
 */
package com.lanvinex.miracle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMActivity;
import com.lanvinex.miracle.model.Contact;
import com.lanvinex.miracle.ui.adapter.ContactListAdapter;
import com.lanvinex.miracle.ui.base.BackPressListener;
import com.lanvinex.miracle.util.ContactUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class SelectContactActivity extends BaseUMActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BackPressListener {

    /**
     * Extra key under which onItemClick puts the chosen Contact in the result Intent; the caller
     * must read the extra with this same key.
     */
    public static final String SELECT_CONTACT_KEY = "select_contact";

    private ListView contactListView;

    /**
     * The same list object is handed to contactAdapter, so showContacts changes its contents in
     * place instead of assigning a new list.
     */
    private List<Contact> contacts;

    private ContactListAdapter contactAdapter;

    private LoadingDialog loadingDialog;

    /**
     * The latest load, kept so that a newer loadContacts call or onDestroy can cancel it while it
     * is still pending or running.
     */
    LoadContactsTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_contact_activity);
        // initViews must run before initData, because initData sets the adapter on contactListView
        // and loadContacts shows loadingDialog, and both are created in initViews.
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        // Created before bindListeners runs at the end of this method, because bindListeners
        // attaches a cancel listener to the dialog.
        loadingDialog = new LoadingDialog(this);
        contactListView = (ListView) findViewById(R.id.lv);

        findViewById(R.id.top_bar).setVisibility(View.VISIBLE);
        TextView topBarTitle = (TextView) findViewById(R.id.tv_top_bar_title);
        topBarTitle.setText(R.string.post_select_contact);

        PullToRefreshView pview = (PullToRefreshView) findViewById(R.id.p2rv);
        // Both pull gestures are turned off, so the list is loaded only once, from initData.
        pview.setEnablePullTorefresh(false);
        pview.setEnablePullLoadMoreDataStatus(false);
        bindListeners();
    }

    @Override
    public void initData() {
        contacts = new ArrayList<Contact>();
        contactAdapter = new ContactListAdapter(this, contacts);
        contactListView.setAdapter(contactAdapter);

        loadContacts();
    }

    @Override
    public void bindListeners() {
        findViewById(R.id.bt_top_bar_back).setOnClickListener(this);
        contactListView.setOnItemClickListener(this);
        loadingDialog.setOnCancelListener(new OnLoadingCancelListener(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only clicks from the list with id lv are handled. position is used directly as an index
        // into contacts, the list the adapter was built on.
        switch (parent.getId()) {
            case R.id.lv:
                Intent intent = new Intent();
                Contact contact = contacts.get(position);
                intent.putExtra(SELECT_CONTACT_KEY, contact);
                // The result is set before onBackPressed closes the activity, so the caller
                // receives RESULT_OK with the contact.
                setResult(Activity.RESULT_OK, intent);
                onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                onBackPressed();
        }
    }

    /**
     * doInBackground runs queryContacts off the UI thread, and onPostExecute passes the list to
     * showContacts on the UI thread.
     */
    class LoadContactsTask extends AsyncTask<String, Integer, List<Contact>> {
        @Override
        protected List<Contact> doInBackground(String... params) {
            return queryContacts(params);
        }

        @Override
        protected void onPostExecute(List<Contact> contacts) {
            showContacts(contacts);
        }

        protected List<Contact> queryContacts(String... params) {
            return ContactUtil.getContacts(SelectContactActivity.this);
        }

        /**
         * The dialog is dismissed in every case. A null or empty result only shows a toast and
         * keeps whatever the list already holds. Otherwise the shared list's contents are replaced
         * and the adapter is notified.
         */
        protected void showContacts(List<Contact> contacts) {
            loadingDialog.dismiss();
            if (contacts == null || contacts.size() <= 0) {
                ToastUtil.showToast(SelectContactActivity.this, R.string.contacts_no_people);
            } else {
                SelectContactActivity.this.contacts.clear();
                SelectContactActivity.this.contacts.addAll(contacts);
                SelectContactActivity.this.contactAdapter.notifyDataSetChanged();
                super.onPostExecute(contacts);
            }
        }
    }

    private void loadContacts() {
        // An unfinished earlier task is cancelled so that two loads do not both refill the list; a
        // cancelled AsyncTask does not reach onPostExecute.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        // Shown before execute; showContacts dismisses it when the result arrives.
        loadingDialog.show();
        loadTask = new LoadContactsTask();
        loadTask.execute();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog window is not left attached to a destroyed activity.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        contactListView = null;
        contacts = null;
        contactAdapter = null;
        // Cancelling an unfinished task keeps onPostExecute from running showContacts against the
        // fields that were just set to null.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = null;
        super.onDestroy();
    }
}
