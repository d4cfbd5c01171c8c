/*
 * Blocking screen that runs MultiDex.install on a background thread, records completion through
 * MultiDexHelper, then finishes and exits the process. Back presses are swallowed by the empty
 * override, so the user cannot leave while loading runs.
 */
package com.lanvinex.miracle.activity.impl;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.util.MultiDexHelper;

/**
 * @description 加载资源文件的activity
 */
public class LoadResActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.loading_anim, R.anim.loading_anim);
        setContentView(R.layout.activity_load_res);
        new LoadResTask().execute();
    }

    class LoadResTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                MultiDex.install(LoadResActivity.this.getApplication());
                MultiDexHelper.markLoadFinished(LoadResActivity.this.getApplication());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            LoadResActivity.this.finish();
            // Ends this whole process after the activity finishes, not just the activity.
            System.exit(0);
        }
    }

    @Override
    public void onBackPressed() {

    }
}
