/*
 * Dagger factory that builds a Tracker by pulling a SessionClient and an Activity from their
 * providers and passing them to TrackerModule.provide.
 */
package com.duanqu.qupai.tracking;

import android.app.Activity;

import com.duanqu.qupai.engine.session.SessionClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TrackerFactory implements Factory<Tracker> {
  private final TrackerModule module;
  private final Provider<SessionClient> clientProvider;
  private final Provider<Activity> activityProvider;

  public TrackerFactory(TrackerModule module, Provider<SessionClient> clientProvider, Provider<Activity> activityProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.activityProvider = activityProvider;
  }

  @Override public Tracker get() {
    // Both providers are resolved and module.provide is called anew on each get(); reuse within an
    // activity is left to whatever scoping wraps this factory. A null result is rejected because
    // provide is not marked nullable.
    Tracker result = module.provide(clientProvider.get(), activityProvider.get());
    if (result == null) throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    return result;
  }

  public static Factory<Tracker> create(TrackerModule module, Provider<SessionClient> clientProvider, Provider<Activity> activityProvider) {
    return new TrackerFactory(module, clientProvider, activityProvider);
  }
}
