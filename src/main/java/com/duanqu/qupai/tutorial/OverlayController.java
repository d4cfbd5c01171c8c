/*
 * Creates overlays on demand by integer id, caches them in a SparseArray and registers each new
 * one with the OverlayManager. Subclasses supply the overlays by overriding onCreateOverlay, and
 * they reach the activity and shared preferences through the protected getters.
 */
package com.duanqu.qupai.tutorial;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.duanqu.qupai.widget.overlay.Overlay;
import com.duanqu.qupai.widget.overlay.OverlayManager;

public class OverlayController {
    private OverlayManager overlayManager;
    private SharedPreferences prefs;
    private Activity activity;

    private static final String PREF_SAVE_COMPLETION_TIP = "com.duanqu.qupai.tutorial.RecordTutorial.SAVE_COMPLETION_TIP";
    private final SparseArray<Overlay> overlayList = new SparseArray<Overlay>();

    protected SharedPreferences getPrefs(){
        return prefs;
    }


    protected Activity getActivity(){
        return activity;
    }

    public OverlayController(Activity activity, OverlayManager overlayManager, SharedPreferences prefs) {
        this.activity = activity;
        this.overlayManager = overlayManager;
        this.prefs = prefs;
    }

    /**
     * A call with an id already cached returns early, so each overlay is created and added to the
     * manager once.
     */
    public void addOverlay(int id) {
        Overlay overlay = overlayList.get(id);
        if(overlay != null)
            return;

        overlay = onCreateOverlay(id);

        overlayList.put(id, overlay);

        overlayManager.addOverlay(overlay);
    }

    public Overlay findOverlay(int id) { return overlayList.get(id); }

    /**
     * The base version creates nothing; subclasses map each id to its overlay.
     */
    protected Overlay onCreateOverlay(int id) { return null; }
}
