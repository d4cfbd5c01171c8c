/*
 * Connects Subscription objects to the miraclelog rows of LogDatabase. On read, it fetches a page
 * of SaveItems and parses each row's stored JSON back into a Subscription. On write, it turns each
 * subscription into a SaveItem that is keyed by its news id and carries the whole object as JSON.
 * saveItem then chooses insert, update or delete from the item's status and whether the id is
 * already stored. One shared instance holds one LogDatabase for its lifetime.
 */
package com.lanvinex.miracle.db;

import android.content.Context;
import android.util.Log;

import com.lanvinex.miracle.db.model.SaveItem;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.nets.ResultParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 操作动态列表缓存的工具类
 */
public class MomentCacheManager {

    private Context context;
    private LogDatabase logDb;

    private static final String TAG = "MomentListUtil";
    private static MomentCacheManager instance;
    private boolean logEnabled = true;


    private MomentCacheManager(Context context) {
        this.context = context;
        if (logDb == null) {
            logDb = LogDatabase.getInstance(this.context);
        }
    }

    /**
     * The context passed by the first call is the one used for the whole lifetime of the shared
     * instance.
     */
    public static MomentCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new MomentCacheManager(context);
        }

        return instance;
    }

    public List<Subscription> getSubscriptions(int currentPage, int everyPageCount, int classFilter, int topicId) {
        List<SaveItem> items = this.logDb.getLogs(currentPage,everyPageCount,classFilter,topicId);

        // A null page from getLogs (empty or failed) is passed on as null.
        if (items == null)
            return null;

        return toSubscriptions(items);
    }


    public void saveSubscriptions(List<Subscription> subscriptions) {
        List<SaveItem> items = toSaveItems(subscriptions);

        if ((items == null) || (items.size() <= 0))
            return;

        // Items are saved one at a time, in list order. Each one does its own existence check and
        // opens and closes the database on its own.
        for (int i = 0; ; i++) {

            if (i >= items.size())
                return;

            saveItem(items.get(i));
        }
    }

    /**
     * 存储一条动态
     *
     * @param subscription
     */
    public void saveSubscription(Subscription subscription) {

        SaveItem saveItem = toSaveItem(subscription);

        saveItem(saveItem);
    }

    /**
     * 按状态处理: 2为更新, 1为新增, 3为删除
     */
    private void saveItem(SaveItem saveItem) {

        logDebug(TAG + saveItem.getnSaveID());

        boolean b = this.logDb.hasItems(saveItem.getnSaveID());

        // Status 2 updates a stored id, status 1 inserts a new id, and status 3 deletes a stored
        // id. Any other combination is only logged. Example: status 2 for an id not yet stored
        // writes nothing.
        if ( b && saveItem.getnNewsStatus() == 2)
            this.logDb.updateLog(saveItem);
        else if ( !b  && saveItem.getnNewsStatus() == 1)
            this.logDb.insertLog(saveItem);
        else if ( b && saveItem.getnNewsStatus() == 3)
            this.logDb.deleteLog(saveItem);
        else {
            logDebug( TAG + saveItem.toString());
        }
    }

    private List<Subscription> toSubscriptions(List<SaveItem> saveItems) {

        if ((saveItems == null) || (saveItems.size() <= 0))
            return null;

        List<Subscription> subscriptions = new ArrayList<Subscription>();

        Iterator<SaveItem> iterator = saveItems.iterator();
        while (iterator.hasNext()) {
            // Rows keep the newest-first order from getLogs. Only strjson is used to rebuild each
            // subscription.
            Subscription subscription = ResultParser.fromJson(Subscription.class, iterator.next().getStrJson());
            subscriptions.add(subscription);
        }

        return subscriptions;
    }

    private List<SaveItem> toSaveItems(List<Subscription> subscriptions) {

        if ((subscriptions == null) || (subscriptions.size() <= 0))
            return null;

        List<SaveItem> saveItems = new ArrayList<SaveItem>();

        for (Subscription subscription : subscriptions) {
            SaveItem saveItem = toSaveItem(subscription);
            saveItems.add(saveItem);
        }

        return saveItems;
    }

    private SaveItem toSaveItem(Subscription subscription) {

        SaveItem saveItem = new SaveItem();

        // The news id becomes the save id that hasItems, updateLog and deleteLog match on.
        saveItem.setnSaveID(subscription.getnNewsID());
        saveItem.setnTime(subscription.getnTime());
        saveItem.setnNewsStatus(subscription.getnNewsStatus());
        // The whole subscription is serialized, so reading it back needs no other column.
        saveItem.setStrJson(ResultParser.toJson(subscription));
        saveItem.setnTopic(subscription.getnTopicID());
        saveItem.setnClass(subscription.getnClass());

        return saveItem;
    }


    private void logDebug(String message) {
        // Messages are written at verbose level only while logEnabled is true, and it starts out
        // true.
        if (this.logEnabled)
            Log.v(TAG, message);
    }
}
