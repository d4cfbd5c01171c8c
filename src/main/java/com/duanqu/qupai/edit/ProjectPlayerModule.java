/*
 * Builds the editor's PlayerControl around a StageHost that can load bitmaps both from app
 * resources and from assets found through the AssetResolver.
 */
package com.duanqu.qupai.edit;

import android.content.Context;

import com.duanqu.qupai.asset.AssetResolver;
import com.duanqu.qupai.dagger.PerFragment;
import com.duanqu.qupai.media.android.PlayerControl;
import com.duanqu.qupai.stage.android.AssetBitmapResolver;
import com.duanqu.qupai.stage.android.ResourceBitmapResolver;
import com.duanqu.qupai.stage.android.StageHost;

import dagger.Module;
import dagger.Provides;

@Module
public class ProjectPlayerModule {

    @Provides
    @PerFragment
    PlayerControl provideProjectPlayerControl(Context ctx, AssetResolver resolver) {

        // The resource resolver is added before the asset resolver, so the builder receives them
        // in that order.
        StageHost host = new StageHost.Builder()
                .addBitmapResolver(new ResourceBitmapResolver(ctx))
                .addBitmapResolver(new AssetBitmapResolver(resolver))
                .get();
        return new PlayerControl(host);
    }
}
