/*
 * Stand-in for the Qupai video recorder SDK (com.duanqu.qupai.workspace), which no registry
 * serves: the editor's project store. The stand-in recorder has no editor, so it holds nothing.
 */
package com.duanqu.qupai.workspace;

import android.content.Context;

import com.duanqu.qupai.codec.JsonCodec;
import com.duanqu.qupai.project.Workspace;

public class WorkspaceImpl implements Workspace {
	public WorkspaceImpl(Context context, JsonCodec json) {
	}
}
