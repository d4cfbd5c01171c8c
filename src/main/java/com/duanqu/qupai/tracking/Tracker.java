/*
 * Base tracking hook that UI code calls on lifecycle, click, check, touch and visibility events;
 * the hooks here are empty defaults for subclasses. Trackers chain through a parent: onCreate and
 * sendEvent forward to the parent before acting, so a reported event travels up the chain.
 * setVisibility is the one helper with logic: it applies a change to a view and fires
 * onVisibilityChange only when the value differs.
 */
package com.duanqu.qupai.tracking;

import android.app.Fragment;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import java.util.HashMap;
import java.util.Map;

public class Tracker implements CompoundButton.OnCheckedChangeListener {

    private final Tracker parent;

    public Tracker(Tracker parent) { this.parent = parent; }

    public Tracker() { this(null); }



    public void track(int what, Object arg) { }

    public void onCreate(Fragment host) {
        if(null != parent)
            parent.onCreate(host);
    }

    public final void onClick(View view) { onClick(view, null); }

    public void onClick(View view, Object arg) {

    }

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean checked) {

    }

    /**
     * View是否被选中
     */
    public void onActivatedChange(View view){

    }

    public void onResume(){

    }

    public void onPause(){

    }

    public void onDestroy(){

    }

    public void onDoubleTap(View view){}


    public void setVisibility(View view, int visibility) {
        int oldVisibility = view.getVisibility();
        if(oldVisibility == visibility)
            return;

        view.setVisibility(visibility);

        // Runs after the view has changed and only when the value actually differed, so an
        // unchanged visibility never triggers the callback.
        onVisibilityChange(view, oldVisibility, visibility);
    }

    public void onTouch(){

    }

    public void onVisibilityChange(View view, int oldVisibility, int visibility) {

    }
    public final void track(int what) { this.track(what, null);}

    public void sendEvent(String event , Context context) {
        Log.e("event",event);
        // With the base implementation the parent also calls EventReporter, so an event from a
        // tracker with one ancestor is reported once per level, unless a subclass overrides
        // sendEvent.
        if (null != parent)
            parent.sendEvent(event,context);
        EventReporter.onEvent(event, context);
    }


    public void sendEvent(String event, Object param, Context context) {
        Log.e("event",event + param);
        if (null != parent)
            parent.sendEvent(event,param,context);
        // The param is stored under the key "duration" in the map passed to EventReporter.
        Map map = new HashMap();
        map.put("duration",param);
        EventReporter.onEvent(event,map,context);
    }

}
