/*
 * Stand-in for the Qupai video recorder SDK (com.duanqu.qupai.asset), which no registry serves:
 * the store of the editor's assets (music, effects). The stand-in recorder has no editor.
 */
package com.duanqu.qupai.asset;

public interface AssetRepository {
}
