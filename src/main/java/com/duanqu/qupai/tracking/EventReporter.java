/*
 * Collects tracking events in one static list shared by both onEvent overloads. After each
 * addition, the whole list is handed to the TrackUploader singleton.
 */
package com.duanqu.qupai.tracking;

import android.content.Context;

import com.duanqu.qupai.upload.TrackEvent;
import com.duanqu.qupai.upload.TrackUploader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventReporter {
    static List<TrackEvent> events = new ArrayList<>();

    public static void onEvent(String event, Context context) {
        TrackEvent obj = new TrackEvent();
        obj.setName(event);
        obj.setTime(System.currentTimeMillis());
        events.add(obj);
        // The full accumulated list is passed on every call, so earlier events are handed over
        // again with each new one. Once the list holds 10 entries it is cleared right after being
        // passed, so the 10th event is the last one sent before the reset.
        TrackUploader.getInstance().startTrack(events, context);
        if (events.size() >= 10) {
            events.clear();
        }
    }


    public static void onEvent(String event, Map<String, String> params, Context context) {
        TrackEvent obj = new TrackEvent();
        obj.setName(event);
        obj.setTime(System.currentTimeMillis());
        obj.setParams(params);
        events.add(obj);
        TrackUploader.getInstance().startTrack(events, context);
        if (events.size() >= 10) {
            events.clear();
        }

    }
}
