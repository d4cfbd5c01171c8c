/*
 * Lists the device's contacts, loaded on a background task, and returns the tapped one to the
 * caller as EXTRA_SELECT_CONTACT with RESULT_OK. onCreate calls initViews before initData:
 * setListener needs loadingDialog and the list view already created, and initData needs the list
 * view for the adapter. loadContacts shows the loading dialog and runs LoadContactsTask, whose
 * result is copied into the same list the adapter holds. Cancelling the dialog or destroying the
 * activity cancels an unfinished task.
 */
package com.lanvinex.miracle.activity.impl;

import android.content.DialogInterface;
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
import com.lanvinex.miracle.ui.adapter.ContactAdapter2;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.util.ContactUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择发帖联系人页面
 */
public class SelectContactActivity extends BaseUMActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ViewInitializer {
    public static final String EXTRA_SELECT_CONTACT = "select_contact";

    private LoadingDialog loadingDialog;
    private ListView contactListView;

    /**
     * The same instance is handed to the adapter and is refilled in place rather than replaced, so
     * notifyDataSetChanged shows the new rows.
     */
    private List<Contact> contacts;
    private ContactAdapter2 contactAdapter;
    private LoadContactsTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_contact_activity);
        setPageFunction(getResources().getString(R.string.select_contact_page));
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        loadingDialog = new LoadingDialog(this);
        contactListView = (ListView) findViewById(R.id.lv);
        findViewById(R.id.top_bar).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_top_bar_title)).setText(R.string.post_select_contact);
        RefreshLoadLayout p2rv = (RefreshLoadLayout) findViewById(R.id.p2rv);
        // Pull-to-refresh and load-more are both turned off, so the list is only filled by the
        // single load from initData.
        p2rv.setEnabled(false);
        p2rv.setLoadDataEnable(false);
        p2rv.setViewOnScrollListener(new RefreshLoadOnScrollListener(p2rv));
        setListener();
    }

    @Override
    public void initData() {
        contacts = new ArrayList<Contact>();
        contactAdapter = new ContactAdapter2(this, contacts);
        contactListView.setAdapter(contactAdapter);
        loadContacts();
    }

    @Override
    public void setListener() {
        ((TextView) findViewById(R.id.bt_top_bar_back)).setOnClickListener(this);
        contactListView.setOnItemClickListener(this);
        // Cancelling the loading dialog also cancels a task that has not finished.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                    loadTask.cancel(true);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv:
                Intent data = new Intent();
                // position indexes contacts directly, which matches the adapter because both share
                // one list.
                data.putExtra(EXTRA_SELECT_CONTACT, contacts.get(position));
                setResult(RESULT_OK, data);
                // The result is set before onBackPressed, so the caller receives it when this
                // screen closes.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;
        }

    }

    /**
     * 加载联系人数据
     */
    private void loadContacts() {
        // 先判断开异步异步线程是否已执行完成，未完成则取消
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }

        // The dialog is shown before the task starts and is dismissed in updateContacts once
        // results arrive.
        loadingDialog.show();
        loadTask = new LoadContactsTask();
        loadTask.execute();
    }

    @Override
    protected void onDestroy() {
        // Fields are nulled after dismissing the dialog, and the task is cancelled with interrupt,
        // so AsyncTask skips onPostExecute and updateContacts never touches the nulled fields.
        if (loadingDialog.isShowing()) loadingDialog.dismiss();
        loadingDialog = null;
        contactListView = null;
        contacts = null;
        contactAdapter = null;
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = null;
        super.onDestroy();
    }

    /**
     * 异步加载联系人数据
     */
    private class LoadContactsTask extends AsyncTask<String, Integer, List<Contact>> {

        @Override
        protected List<Contact> doInBackground(String... params) {
            // Runs on the AsyncTask worker thread; the params are passed along but queryContacts
            // does not use them.
            return queryContacts(params);
        }

        @Override
        protected void onPostExecute(List<Contact> result) {
            // Runs on the UI thread, where the dialog and adapter may be touched.
            updateContacts(result);
        }

        /**
         * 查询所有联系人数据
         */
        protected List<Contact> queryContacts(String... params) {
            List<Contact> contactList = ContactUtil.getContacts(SelectContactActivity.this);
            return contactList;
        }

        /**
         * 更新显示联系信息
         */
        protected void updateContacts(List<Contact> contactList) {
            // The dialog is dismissed first, so it also closes when nothing was found.
            loadingDialog.dismiss();
            // With a null or empty result only a toast is shown and the previous list contents
            // stay as they were.
            if (contactList == null || contactList.size() <= 0) {
                ToastUtil.showToast(SelectContactActivity.this, R.string.contacts_no_people);
                return;
            }

            contacts.clear();
            contacts.addAll(contactList);
            contactAdapter.notifyDataSetChanged();

            super.onPostExecute(contactList);
        }
    }

}
