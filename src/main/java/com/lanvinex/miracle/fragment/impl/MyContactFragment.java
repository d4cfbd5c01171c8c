/*
 * Shows the user's contacts in a list built from a local SQLite contact table, and keeps that
 * table in step with the server. On first use a dialog asks whether to sync. If the user confirms,
 * ContactSyncThread produces the phone contacts as JSON, which is posted to
 * "Friend.synchronizationContacts". Then "Friend.getUserContacts" is fetched and its data is
 * written onto matching SQLite rows by phone number. Database reads and writes run on a shared
 * executor, and their results reach the UI through SyncMessageHandler, keyed by a code in arg1. A
 * repeating ten-minute timer limits how often a server sync can start, and follow events from
 * EventBus update single rows.
 */
package com.lanvinex.miracle.fragment.impl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.contact.ContactSyncThread;
import com.lanvinex.miracle.contact.sort.ContactNameComparator;
import com.lanvinex.miracle.event.PayloadEvent;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.Contacts;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.sql.DaoMasterManager;
import com.lanvinex.miracle.sql.DaoSession;
import com.lanvinex.miracle.sql.model.Contact;
import com.lanvinex.miracle.sql.model.ContactDao;
import com.lanvinex.miracle.ui.adapter.ContactAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.FileUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.Dialog;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Executor;

public class MyContactFragment extends AbstractFragment implements AdapterView.OnItemClickListener {
    private static String TAG = "TAG_MyContactFragment";
    /**
     * These codes travel in Message.arg1, but the handler switches on the literal numbers 1, 3, 4,
     * 5 and 6. Changing a constant therefore needs the matching case changed too.
     */
    private static int SYNCHRONOUS_SUCCESS = 1;
    private static int SYNCHRONOUS_FAIL = 2;
    private static int SYNCHRONOUS_NULL = 3;
    private static int UPDATE_SUCCESS = 4;
    private static int SELECT_SUCCESS = 5;
    private static int ATTENTION_SUCCESS = 6;
    private Executor executor = FileUtil.getExecutor();
    private ContactSyncThread scThread = null;
    /**
     * Cleared after loadData starts a server sync, and set back to true only by timeRunnable, so
     * at most one sync starts per timer period.
     */
    private boolean isCanPostServer = true; //10分钟内不能重复访问
    /**
     * 10 * 60 * 1000 = 600000 ms, which is ten minutes between throttle resets.
     */
    private int DELAYED_TIME = 10 * 60 * 1000;
    private Handler timeHandler;  //定时器，延时10分钟
    private Runnable timeRunnable;
    private ContactDao contactDao;
    private DaoSession daoSession;


    private RefreshLoadLayout p2rvMyContact;
    private ListView lvMyContact;
    private ContactAdapter contactAdapter;
    /**
     * Replaced by the server's contact list in getUserContacts and read by updateContactsInSQLite
     * on the executor.
     */
    private List<Contacts> ContactsList;
    /**
     * This is the adapter's backing list, so it is only ever cleared and refilled, never
     * reassigned. Synced contacts come first, then personal ones.
     */
    private List<Contact> itemDataList;
    private List<Contact> itemLocalDataList;//个人通讯录
    private List<Contact> itemSyDataList;//从服务器端取的手机通讯录

    private Dialog tipsDialog;
    private LoadingDialog loadingDialog;

    private SyncMessageHandler handler;

    private final int curPageSize = 10;
    private int curPage = 1;
    private boolean isSynchronousContact = false; //是否已经同步手机通讯录
    /**
     * Gate for loadData. It stays false until a sync succeeds or the preference says contacts were
     * already synced.
     */
    private boolean isCanLoadData = false;
    
    public static MyContactFragment getInstance(Bundle bundle) {
        MyContactFragment contactFragment = new MyContactFragment();
        contactFragment.setArguments(bundle);
        return contactFragment;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setPageFunction(getString(R.string.contact_info_page));
        contentView = inflater.inflate(R.layout.my_contact_fragment, container, false);
        EventBus.getDefault().register(this);

        p2rvMyContact = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv_my_contact);
        lvMyContact = (ListView) contentView.findViewById(R.id.lv_my_contact);
        TextView tvMyContact = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        tvMyContact.setText(getResources().getStringArray(R.array.message_center)[0]);
        loadingDialog = new LoadingDialog(mContext);
        p2rvMyContact.setEnabled(false);
        p2rvMyContact.setLoadDataEnable(false);
        // Must run after lvMyContact is found, because Instance attaches the adapter to it.
        Instance();

        // isSynchronousContact has just been read from preferences by Instance. When already
        // synced, only the SQLite copy is loaded here, with no server sync.
        if (!isSynchronousContact) {
            checkContacts(); //弹窗询问 是否同步手机通讯录
        } else {
            loadData(true);
        }
        return contentView;
    }

    /*
加载服务器数据
 */
    private void loadData(boolean isCheckTime) {
        // Does nothing until isCanLoadData is set, for example after the user cancels the sync
        // dialog.
        if (!isCanLoadData) {
            return;
        }
        beforeLoadData(); // 优先使用SQLite数据，无网络状态下直接访问SQLite
        // With isCheckTime true only SQLite is read. For example, a page shown twice within ten
        // minutes starts a server sync the first time and only reads SQLite the second time.
        if (!isCheckTime && isCanPostServer) {
            synchronousContact(); //同步手机通讯录
            isCanPostServer = false;
        }
    }

    public void Instance() {
        daoSession = DaoMasterManager.getInstance().getDaoSession();
        contactDao = daoSession.getContactDao();
        // Same executor as the field initializer, fetched again.
        executor = FileUtil.getExecutor();
        itemSyDataList = new ArrayList<>();
        itemDataList = new ArrayList<>();
        itemLocalDataList = new ArrayList<>();
        ContactsList = new ArrayList<>();

        isSynchronousContact = MiraclePrefs.getBoolean(mContext, R.string.sp_synchronous_contact);
        if (isSynchronousContact) { //已经同步手机通讯录 直接获取服务器数据
            isCanLoadData = true;
        }
        handler = new SyncMessageHandler();
        timeHandler = new Handler();
        // The runnable reposts itself, so the throttle reopens every DELAYED_TIME until onDetach
        // removes it.
        timeRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.error(TAG, "isCanPostServer = true");
                isCanPostServer = true;
                timeHandler.postDelayed(this, DELAYED_TIME);
            }

        };
        timeHandler.postDelayed(timeRunnable, DELAYED_TIME); //延迟十分钟

        // The adapter keeps a reference to itemDataList, which is why case 5 mutates that list in
        // place.
        contactAdapter = new ContactAdapter(mContext, itemDataList, R.layout.item_contact);
        lvMyContact.setAdapter(contactAdapter);
    }


    public void checkContacts() { // 是否同步手机通讯录
        if (!isSynchronousContact) {
            // Cancel leaves isCanLoadData false, so nothing loads. The preference stays false, so
            // the next init asks again.
            Dialog.showContactsDialog(mContext, mContext.getString(R.string.is_synchronous_contact), new Dialog.DialogClickListener() {
                @Override
                public void confirm() {
                    synchronousContact(); //同步手机通讯录
                }

                @Override
                public void cancel() {

                }
            });
        } else {
            isCanLoadData = true;
        }
    }

    public void synchronousContact() {
        // The loading dialog appears only for the first sync; later throttled syncs run without
        // it.
        if (!isSynchronousContact) {
            loadingDialog.show();
        }
        // The callback does not touch the list itself; it hands the JSON to handler so the network
        // post and UI work happen in handleMessage.
        scThread = new ContactSyncThread(mContext, new ContactSyncThread.ContactSyncCallback() {
            @Override
            public void onResult(String jsonString) {
                Logger.error(TAG, "jsonString" + jsonString);
                // The JSON is stored in preferences before the null check, so a null result is
                // saved too.
                MiraclePrefs.putString(mContext, R.string.contact_jsonstring, jsonString);
                // A null JSON leads to case 3, which empties the displayed list.
                if (jsonString == null) {
                    loadingDialog.dismiss();
                    Message msg = handler.obtainMessage();
                    msg.arg1 = SYNCHRONOUS_NULL;
                    msg.obj = jsonString;
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.arg1 = SYNCHRONOUS_SUCCESS;
                    msg.obj = jsonString;
                    handler.sendMessage(msg);
                }
            }
        });
        scThread.start();
    }

    @Override
    public void setOnListener() {
        lvMyContact.setOnItemClickListener(this);
        contentView.findViewById(R.id.bt_top_bar_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Views and lists are nulled so that late callbacks can notice: getUserContacts checks
        // p2rvMyContact, and handler cases 3, 5 and 6 check contactAdapter.
        p2rvMyContact = null;
        lvMyContact = null;
        contactAdapter = null;
        ContactsList = null;
        itemDataList = null;
        itemLocalDataList = null;
        // Stops the repeating throttle timer, and the unregister pairs with the register done in
        // init.
        timeHandler.removeCallbacks(timeRunnable); //移除定时器
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Passes false so a server sync may start, still subject to isCanPostServer.
        if (isVisibleToUser && isSynchronousContact) {
            loadData(false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /*
    加载数据之前 优先使用SQLite数据
     */
    public void beforeLoadData() {
        // The SQLite query runs on the executor, and its lists come back to the UI thread as
        // message 5.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                selectContactsDataFromSQLite();
            }
        });
    }

//跳转至SubActivity
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.error(TAG, "position = " + position);
        // Only rows in the synced block, the first itemSyDataList.size() positions, respond to
        // taps; personal-only rows below them are ignored.
        if (itemSyDataList.size() > position) {
            Intent intent = new Intent();
            intent.setClass(mContext, SubActivity.class);
            Bundle bundle = new Bundle();
            // The long user id is turned into an int through its string form, so an id outside int
            // range makes parseInt throw NumberFormatException.
            bundle.putInt("rcuserid", Integer.parseInt(String.valueOf(itemSyDataList.get(position).getUserid())));
            bundle.putString("rcname", itemSyDataList.get(position).getNickname());
            bundle.putInt("FragmentID", 44);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    public class SyncMessageHandler extends Handler {


        @Override
        public void handleMessage(Message msg) {
            // The dispatch code is read from arg1, not from msg.what.
            int what = msg.arg1;
            switch (what) {
                // Sends the contacts JSON with the current user id, using the long timeout. On
                // success it fetches the server's view of those contacts.
                case 1:
                    String jsonString = (String) msg.obj;
                    TreeMap<String, Serializable> map = new TreeMap<>();
                    map.put("nUserID", String.valueOf(MiracleApp.getUserId(getActivity())));
                    map.put("strContactsJson", jsonString);
                    NetClient.setUseLongTimeout(true);
                    NetClient.postAsync(mContext, "Friend.synchronizationContacts", map, new HttpCallbackAdapter() {
                        @Override
                        public void onSuccess(Result<Object> result) {
                            isCanLoadData = true;
                            getUserContacts();
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            // Failures show feedback only before the first successful sync, so
                            // later background re-syncs fail silently and leave the dialog alone.
                            if (!isSynchronousContact) { // 未同步通讯录
                                ToastUtil.showToast(mContext, R.string.to_contacts_fail);
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(int netCode, String message) {
                            if (!isSynchronousContact) { // 未同步通讯录
                                ToastUtil.showToast(mContext, message);
                                loadingDialog.dismiss();
                            }
                        }
                    }); //同步手机通讯录到服务器
                    break;
                // Reached after SQLite has been updated from the server. Marks the sync done in
                // the field and in preferences, then reloads with isCheckTime true so no further
                // sync is started.
                case 4:
                    loadingDialog.dismiss();

                    if (!isSynchronousContact) {
                        ToastUtil.showToast(mContext, R.string.to_contacts_success);
                        isSynchronousContact = true;
                    }
                    MiraclePrefs.putBoolean(mContext, R.string.sp_synchronous_contact, true); //已同步通讯录
                    loadData(true);
                    break;
                // The object array carries index 0 as personal contacts and index 1 as synced
                // contacts. For example, 3 synced and 5 personal give 8 rows, with setListType(3)
                // marking where the synced block ends.
                case 5:
                    if (contactAdapter == null) {
                        break;
                    }
                    Object[] lists = (Object[]) msg.obj;
                    // Empties the previous result lists before the fields are pointed at the new
                    // query results.
                    clearData();
                    itemLocalDataList = (List<Contact>) lists[0];
                    itemSyDataList = (List<Contact>) lists[1];
                    itemDataList.clear();
                    itemDataList.addAll(itemSyDataList);
                    itemDataList.addAll(itemLocalDataList);
                    contactAdapter.setListType(itemSyDataList.size());
                    contactAdapter.notifyDataSetChanged();
                    break;
                // Sent after a follow event changed one row. This only redraws the current list
                // and does not query SQLite again.
                case 6:
                    if (contactAdapter == null) {
                        break;
                    }
                    contactAdapter.notifyDataSetChanged();
                    break;
                // Reached when contact sync produced no JSON; clears the rows shown.
                case 3:
                    if (contactAdapter == null) {
                        break;
                    }
                    ToastUtil.showToast(mContext, R.string.to_contacts_null);
                    itemDataList.clear();
                    contactAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }


    /**
     * 获取用户通讯录
     */
    private void getUserContacts() {
        TreeMap<String, Serializable> map = new TreeMap<>();
        map.put("nUserID", String.valueOf(MiracleApp.getUserId(getActivity())));
        NetClient.postAsync(mContext, "Friend.getUserContacts", map, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // Skips the update if the fragment has been detached meanwhile.
                if (p2rvMyContact == null)
                    return;
                ContactsList.clear();
                // The field is reassigned here, and the executor task reads it afterwards through
                // updateContactsInSQLite.
                ContactsList = result.getArrContactList(); //从服务器获取数据,更新SQLite对应的数据
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        updateContactsInSQLite(new ContactsUpdateListener() {
                            @Override
                            public void onUpdateComplete() {
                                Message msg = handler.obtainMessage();
                                msg.arg1 = UPDATE_SUCCESS;
                                handler.sendMessage(msg);
                            }

                        });
                    }
                });

            }

            @Override
            public void onFailure(String errorMessage) {
                // Failures dismiss the loading dialog, but no message 4 is sent, so the sync is
                // not marked done.
                ToastUtil.showToast(mContext, errorMessage);
                loadingDialog.dismiss();
            }

            @Override
            public void onError(int netCode, String message) {
                ToastUtil.showToast(mContext, message);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 更新SQLite数据
     */
    private void updateContactsInSQLite(ContactsUpdateListener listener) {
        // Works on a local reference, so a reassignment of the field during the loop has no effect
        // on this pass.
        List<Contacts> contactsList = ContactsList;
        if (contactsList == null) {
            return;
        }
        // Each server contact with a non-empty mobile overwrites every local row with the same
        // telphone. For example, one server entry matching two rows updates both with its
        // relation, photo, nickname, agency name and user id.
        for (Contacts contacts : contactsList) {
            String phone = contacts.getStrMobile();
            if (TextUtils.isEmpty(phone)) {
                continue;
            }
            List<Contact> dbContactsList = contactDao.queryRaw(" where telphone=?", phone);
            if (dbContactsList == null) {
                continue;
            }
            for (Contact dbContact : dbContactsList) {
                dbContact.setState(contacts.getnRelation());
                dbContact.setPhoto(contacts.getStrPhoto());
                dbContact.setNickname(contacts.getStrNickName());
                dbContact.setSchool(contacts.getStrAgencyName());
                dbContact.setUserid((long) contacts.getUserid());
                contactDao.update(dbContact);
            }
        }

        // Called once after all updates, even if no row matched. A null list returns earlier
        // without calling it.
        listener.onUpdateComplete();
    }

    /**
     * 从SQLite获取个人通讯录数据
     */
    private void selectContactsDataFromSQLite() {
        // queryRaw returns new lists below; the fields are swapped in on the UI thread in case 5.
        // State "2" picks the personal-only contacts. Every other state counts as matched on the
        // server. State is written from nRelation and from follow events.
        List<Contact> localDataList = contactDao.queryRaw("where state=?", "2");//取该用户的个人通讯录数据
        // Only the personal list is sorted by name; synced rows keep query order.
        List<Contact> syDataList = contactDao.queryRaw("where state!=?", "2");//取该用户的已经验证通讯录数据
        Collections.sort(localDataList, new ContactNameComparator()); //本地排序

        // Runs an extra full-table query just to log the row count.
        Logger.error(TAG, "allsize() = " + contactDao.queryBuilder().list().size());
        Logger.error(TAG, "itemSyDataList.size() = " + syDataList.size());
        Message msg = handler.obtainMessage();
        msg.arg1 = SELECT_SUCCESS;
        // Packed in this order because case 5 reads index 0 as personal and index 1 as synced.
        msg.obj = new Object[]{localDataList, syDataList};
        handler.sendMessage(msg);
    }

    /**
     * Clears the lists from the previous query before case 5 replaces the fields.
     */
    public void clearData() {
        itemLocalDataList.clear();
        itemSyDataList.clear();
    }

    /**
     * 关注事件监听
     */
    @SuppressWarnings("unused")
    public void onEvent(PayloadEvent event) {
        // The payload is cast to User, so any other payload type throws ClassCastException here.
        // The database update runs on the executor.
        final User user = (User) event.getPayload();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                updateSQLite(user);
            }
        });
    }

    public void updateSQLite(User user) {
        // Uses its own session and DAO locals instead of the fields, so it works even if Instance
        // has not run.
        DaoSession daoSession = DaoMasterManager.getInstance()
                .getDaoSession();
        ContactDao contactDao = daoSession.getContactDao();
        // Returns quietly when the contact table has not been created yet.
        boolean isExist = contactDao.tableExists(daoSession.getDatabase());
        if (!isExist) {
            return;
        }
        // Matches on the user id written by updateContactsInSQLite and changes only the first
        // match.
        List<Contact> dbContactsList = contactDao.queryRaw("where userid=?", user.getnUserID() + ""); //查看该人的个人通讯录是否存在
        if (dbContactsList.size() > 0) {//存在则更新
            Contact dbContact = dbContactsList.get(0);
            dbContact.setState(user.getnUserFollowStatus());
            contactDao.update(dbContact);
            //通讯录数据有改变，通知列表刷新
            Message msg = handler.obtainMessage();
            msg.arg1 = ATTENTION_SUCCESS;
            handler.sendMessage(msg);
        }

    }

    /**
     * Invoked on the executor thread once the SQLite update loop has finished, which is why it
     * only posts a message.
     */
    public interface ContactsUpdateListener {
        public void onUpdateComplete();
    }
}
