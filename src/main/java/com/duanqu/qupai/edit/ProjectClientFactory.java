/*
 * Supplies ProjectClient instances by pulling one object from each of six providers and passing
 * them to ProjectClientModule.provideProjectClient. The module does the real construction; this
 * class only gathers the dependencies and rejects a null result.
 */
package com.duanqu.qupai.edit;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.codec.JsonCodec;
import com.duanqu.qupai.orch.SoundFactory;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.stage.SceneFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProjectClientFactory implements Factory<ProjectClient> {
  /**
   * Module whose provider method builds the client; it is held so that get() can call it.
   */
  private final ProjectClientModule module;

  private final Provider<ProjectConnection> connProvider;

  private final Provider<AssetRepository> repoProvider;

  private final Provider<SceneFactory.SceneClient> scene_clientProvider;

  private final Provider<SoundFactory.SoundClient> sound_clientProvider;

  private final Provider<VideoSessionCreateInfo> infoProvider;

  private final Provider<JsonCodec> jsonProvider;

  public ProjectClientFactory(
      ProjectClientModule module,
      Provider<ProjectConnection> connProvider,
      Provider<AssetRepository> repoProvider,
      Provider<SceneFactory.SceneClient> scene_clientProvider,
      Provider<SoundFactory.SoundClient> sound_clientProvider,
      Provider<VideoSessionCreateInfo> infoProvider,
      Provider<JsonCodec> jsonProvider) {
    this.module = module;
    this.connProvider = connProvider;
    this.repoProvider = repoProvider;
    this.scene_clientProvider = scene_clientProvider;
    this.sound_clientProvider = sound_clientProvider;
    this.infoProvider = infoProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public ProjectClient get() {
    // Each get() asks every provider again, so whether the connection, repository and the rest are
    // shared depends on how those providers are scoped.
    ProjectClient result = module.provideProjectClient(
        connProvider.get(), repoProvider.get(), scene_clientProvider.get(), sound_clientProvider.get(), infoProvider.get(), jsonProvider.get());
    // A null result is turned into an immediate NullPointerException here instead of being handed
    // to the caller.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  /**
   * Static shortcut for the constructor, returning the instance typed as the Factory interface.
   */
  public static Factory<ProjectClient> create(
      ProjectClientModule module,
      Provider<ProjectConnection> connProvider,
      Provider<AssetRepository> repoProvider,
      Provider<SceneFactory.SceneClient> scene_clientProvider,
      Provider<SoundFactory.SoundClient> sound_clientProvider,
      Provider<VideoSessionCreateInfo> infoProvider,
      Provider<JsonCodec> jsonProvider) {
    return new ProjectClientFactory(module, connProvider, repoProvider, scene_clientProvider, sound_clientProvider, infoProvider, jsonProvider);
  }
}
