/*
 * Dagger module that supplies one Tracker per activity scope, leaving its construction to the
 * session client for that activity.
 */
package com.duanqu.qupai.tracking;

import android.app.Activity;

import com.duanqu.qupai.dagger.PerActivity;
import com.duanqu.qupai.engine.session.SessionClient;

import dagger.Module;
import dagger.Provides;

@Module
public class TrackerModule {

    @Provides @PerActivity
    public Tracker provide(SessionClient client, Activity activity) {
        return client.createTracker(activity);
    }
}
