/*
 * Stand-in for the Qupai video recorder SDK (com.duanqu.qupai.asset), which no registry serves:
 * the asset store over the app's assets. The stand-in recorder has no editor, so it holds nothing.
 */
package com.duanqu.qupai.asset;

import android.content.res.AssetManager;

import com.duanqu.qupai.codec.JsonCodec;

public class AssetRepositoryImpl implements AssetRepository {
	public AssetRepositoryImpl(AssetManager assets, JsonCodec json) {
	}
}
