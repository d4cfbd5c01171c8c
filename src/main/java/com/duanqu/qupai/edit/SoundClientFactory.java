/*
 * Supplies the SoundFactory.SoundClient by taking an AndroidSoundClient from its provider and
 * passing it through ProjectClientModule, which returns it unchanged.
 */
package com.duanqu.qupai.edit;

import com.duanqu.qupai.orch.SoundFactory;
import com.duanqu.qupai.orch.android.AndroidSoundClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SoundClientFactory implements Factory<SoundFactory.SoundClient> {
  private final ProjectClientModule module;

  private final Provider<AndroidSoundClient> implProvider;

  public SoundClientFactory(ProjectClientModule module, Provider<AndroidSoundClient> implProvider) {
    this.module = module;
    this.implProvider = implProvider;
  }

  @Override
  public SoundFactory.SoundClient get() {
    // A null from the module becomes an immediate NullPointerException instead of reaching the
    // caller.
    SoundFactory.SoundClient result = module.provideSoundProjectFactoryClient(implProvider.get());
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<SoundFactory.SoundClient> create(ProjectClientModule module, Provider<AndroidSoundClient> implProvider) {
    return new SoundClientFactory(module, implProvider);
  }
}
