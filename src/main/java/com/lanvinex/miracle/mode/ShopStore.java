package com.lanvinex.miracle.mode;

import com.lanvinex.miracle.event.ProgressEvent;

import de.greenrobot.event.EventBus;

/**
 * Tells the second-hand item lists that items changed: update posts a ProgressEvent with the value
 * (100 after a delete), which the lists reload on.
 */
public class ShopStore {

    private static final ShopStore INSTANCE = new ShopStore();

    public static ShopStore getInstance() {
        return INSTANCE;
    }

    public void update(int progress) {
        EventBus.getDefault().post(new ProgressEvent(progress));
    }
}
