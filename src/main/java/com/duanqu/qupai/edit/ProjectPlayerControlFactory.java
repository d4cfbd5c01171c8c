/*
 * Supplies PlayerControl instances by reading a Context and an AssetResolver from their providers
 * and handing them to ProjectPlayerModule.provideProjectPlayerControl, rejecting a null result.
 */
package com.duanqu.qupai.edit;

import android.content.Context;

import com.duanqu.qupai.asset.AssetResolver;
import com.duanqu.qupai.media.android.PlayerControl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProjectPlayerControlFactory implements Factory<PlayerControl> {
  private final ProjectPlayerModule module;

  private final Provider<Context> contextProvider;

  private final Provider<AssetResolver> resolverProvider;

  public ProjectPlayerControlFactory(
      ProjectPlayerModule module,
      Provider<Context> contextProvider,
      Provider<AssetResolver> resolverProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.resolverProvider = resolverProvider;
  }

  @Override
  public PlayerControl get() {
    // Both providers are read on every get() call, and the module builds a new StageHost and
    // PlayerControl each time.
    PlayerControl result = module.provideProjectPlayerControl(contextProvider.get(), resolverProvider.get());
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<PlayerControl> create(
      ProjectPlayerModule module,
      Provider<Context> contextProvider,
      Provider<AssetResolver> resolverProvider) {
    // Static shortcut for the constructor, returning the instance typed as Factory<PlayerControl>.
    return new ProjectPlayerControlFactory(module, contextProvider, resolverProvider);
  }
}
