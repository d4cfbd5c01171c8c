/*
 * Stand-in for the Qupai video recorder SDK (com.duanqu.qupai.engine.session), which no registry
 * serves: what a recording session needs from the app (its assets, JSON support, settings,
 * workspace and theme).
 */
package com.duanqu.qupai.engine.session;

import android.content.Context;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.codec.JsonCodec;
import com.duanqu.qupai.project.Workspace;

public abstract class VideoSessionClient {
	public abstract Class<? extends SessionClientCreator> getCreator();

	public abstract AssetRepository getAssetRepository();

	public abstract JsonCodec getJSONSupport();

	public abstract VideoSessionCreateInfo getCreateInfo();

	public abstract Workspace createWorkspace(Context context);

	public abstract int getTheme();
}
