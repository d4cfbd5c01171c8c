/*
 * Stand-in for AndFix's PatchManager (com.alipay.euler.andfix), which no registry serves. Hot-fixing
 * methods needs AndFix's native code, so this stand-in only keeps the patch files: addPatch copies
 * one into the app's files ("apatch"), removeAllPatch deletes them, init drops them when the app's
 * version changed, and loadPatch applies nothing.
 */
package com.alipay.euler.andfix.patch;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PatchManager {
	private final File patchDir;
	private final SharedPreferences prefs;

	public PatchManager(Context context) {
		patchDir = new File(context.getFilesDir(), "apatch");
		prefs = context.getSharedPreferences("_andfix_", Context.MODE_PRIVATE);
	}

	public void init(String appVersion) {
		patchDir.mkdirs();
		if (!appVersion.equals(prefs.getString("version", null))) {
			removeAllPatch();
			prefs.edit().putString("version", appVersion).apply();
		}
	}

	public void loadPatch() {
	}

	public void addPatch(String path) throws IOException {
		File source = new File(path);
		if (!source.isFile()) {
			throw new IOException("no patch at " + path);
		}
		patchDir.mkdirs();
		InputStream in = new FileInputStream(source);
		OutputStream out = new FileOutputStream(new File(patchDir, source.getName()));
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	public void removeAllPatch() {
		File[] files = patchDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
