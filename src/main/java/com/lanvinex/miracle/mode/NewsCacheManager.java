package com.lanvinex.miracle.mode;

import com.lanvinex.miracle.event.ListenerRegistry;
import com.lanvinex.miracle.mode.listener.DataUpdateListener;
import com.lanvinex.miracle.model.User;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The search results kept under USER_SEARCH, NEWS_SEARCH and CLUBACTIVITY, and the listeners told
 * when a user shown in them changed (updateUser passes the id and the changed User).
 */
public class NewsCacheManager extends ListenerRegistry<DataUpdateListener> {

    private static final NewsCacheManager INSTANCE = new NewsCacheManager();

    public static NewsCacheManager getInstance() {
        return INSTANCE;
    }

    public static final String USER_SEARCH = "user_search";
    public static final String NEWS_SEARCH = "news_search";
    public static final String CLUBACTIVITY = "club_activity";

    private final Map<String, CacheData<?>> cache = new ConcurrentHashMap<String, CacheData<?>>();

    /** The entry kept under the key, or null when there is none. */
    public CacheData<?> getCacheData(String key) {
        return cache.get(key);
    }

    public void updateUser(int id, User user) {
        for (DataUpdateListener listener : listeners) {
            listener.update(id, user);
            listener.onDataUpdate(user);
        }
    }
}
