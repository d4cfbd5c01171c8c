package com.lanvinex.miracle.mode;

import com.lanvinex.miracle.event.ListenerRegistry;
import com.lanvinex.miracle.mode.listener.DataListener;

/**
 * Listeners told when the job data changed: notifyUpdate passes a job position id and its new
 * send state.
 */
public class DataManager extends ListenerRegistry<DataListener> {

    private static final DataManager INSTANCE = new DataManager();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public void notifyUpdate(int positionId, int state) {
        for (DataListener listener : listeners) {
            listener.update(positionId, state);
        }
    }
}
