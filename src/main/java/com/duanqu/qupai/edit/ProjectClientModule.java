/*
 * Declares how the editor gets its ProjectClient and sound client. The client is built from the
 * injected connection, repository, scene client, sound client and codec, then given the output
 * limits of the video session.
 */
package com.duanqu.qupai.edit;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.dagger.PerFragment;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.codec.JsonCodec;
import com.duanqu.qupai.orch.SoundFactory;
import com.duanqu.qupai.orch.android.AndroidSoundClient;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.stage.SceneFactory;

import dagger.Module;
import dagger.Provides;

@Module
public class ProjectClientModule {


    @Provides
    @PerFragment
    ProjectClient provideProjectClient(
            ProjectConnection conn,
            AssetRepository repo,
            SceneFactory.SceneClient scene_client,
            SoundFactory.SoundClient sound_client,
            VideoSessionCreateInfo info,
            JsonCodec json) {
        ProjectClient client = new ProjectClient(
                conn,
                repo,
                scene_client,
                sound_client,
                json
        );
        // Applied after construction, these replace the constructor's default duration of 8 and
        // the zero frame rate and size. The constructor's first change notice is unaffected, since
        // no listener exists yet.
        client.setDurationLimit(info.getOutputDurationLimit());
        client.setVideoFramerate(info.getOutputVideoFramerate());
        client.setVideoSize(info.getVideoWidth(), info.getVideoHeight());

        return client;
    }


    @Provides
    @PerFragment
    SoundFactory.SoundClient provideSoundProjectFactoryClient (AndroidSoundClient impl) {
        return impl;
    }
}
