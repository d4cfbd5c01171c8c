/*
 * Keeps one shared patch manager for the app and feeds it hot-fix patch files from a dex folder on
 * external storage. init must run first: it stores the context that the lazily built manager
 * needs, starts the manager with the app version name and loads its patches. loadPatches and
 * importAndApplyPatch unpack zip archives into the dex/patch folder and hand each .apatch file
 * found there to the manager, replacing the patches it held. When loadPatches finds neither a zip
 * nor a patch folder, a background task clears the patch cache database instead.
 */
package com.lanvinex.miracle.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.euler.andfix.patch.PatchManager;
import com.lanvinex.miracle.db.PatchCacheDatabase;

import java.io.File;
import java.io.IOException;

public class PatchManagerUtil {
	/**
	 * Shared by every method here; applyPatchDir and importAndApplyPatch use it directly, so init
	 * or getPatchManager must have run before them.
	 */
	private static PatchManager patchManager;
	/**
	 * Set only by init and read by getPatchManager and DbInitTask.
	 */
	private static Context appContext;

	public static void init(Context context) {
		appContext = context;
		// Builds the manager right after appContext is set, since getPatchManager needs that
		// context.
		getPatchManager();
		// Fallback used when the package lookup below fails.
		String versionName = "1.0.0";
		try {
			versionName = context.getApplicationContext().getPackageManager()
					.getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		patchManager.init(versionName);
		try {
			patchManager.loadPatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static PatchManager getPatchManager() {
		// appContext is only set by init, so init must run before the first call.
		if (patchManager == null)
			patchManager = new PatchManager(appContext.getApplicationContext());
		return patchManager;
	}

	public static void loadPatches() {
		// 获取本地路径下的dex
		// 遍历本地的缓存
		String basePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "examplevendor"
				+ File.separator + "dex";
		File baseFile = new File(basePath);
		if (!baseFile.exists()) {
			return;
		}
		File[] files = baseFile.listFiles();
		if (files == null) {
			return;
		}
		// One pass over the folder sets hasZip for a zip whose name contains "miracle" and
		// hasPatchDir for a non-empty "patch" subfolder.
		boolean hasZip = false;
		boolean hasPatchDir = false;
		String fileName = "";
		File dirFile = null;
		// 有zip包时 直接解压到dex/patch
		for (File file : files) {
			String folderFilePath = file.getAbsolutePath();
			Logger.info("folderFilePath", folderFilePath + "   " + file.getPath());
			if (!file.isDirectory()) {
				if (file.getAbsolutePath().endsWith(".zip") && file.getName().contains("miracle")) {
					// When several such zips exist, the last one listed wins because fileName is
					// overwritten.
					fileName = file.getName();
					hasZip = true;
				}
			} else if (file.getName().equals("patch") && file.listFiles().length > 0) {
				// dex文件加载
				applyPatchDir(file);
				// The existing patch folder is applied at once during the scan, before any zip is
				// handled.
				dirFile = file;
				hasPatchDir = true;
			}
			Logger.info("folderFilePath_fileName", fileName);
		}
		// 当有指定zip包时
		if (hasZip) {
			// With a zip present, the old patch folder is emptied first so only the zip's contents
			// are applied afterwards; without a folder, its path is built here.
			if (dirFile != null) {
				if (dirFile.listFiles().length > 0) {
					for (File oldFile : dirFile.listFiles()) {
						oldFile.delete();
					}
				}
			} else {
				dirFile = new File(basePath + File.separator + "patch");
			}
			// 确保目录存在
			FileUtil.ensureDirectory(basePath + File.separator + "patch");
			// 将zip包解压到dex/patch
			FileUtil.unzipFile(new File(basePath + File.separator + fileName), dirFile.getAbsolutePath());
			// 执行 修复
			applyPatchDir(dirFile);
		}
		// 当没有zip包和dex文件时 执行删除数据库中content
        if (!hasZip && !hasPatchDir)
    		FileUtil.getExecutor().execute(new DbInitTask());
	}

    /**
     * Runs on the executor thread and gives that thread a Looper for the database work, then posts
     * a quit and enters loop(), so loop() handles the quit and run() returns instead of blocking
     * the thread.
     */
    private static class DbInitTask implements Runnable {

        @Override
        public void run() {
            // Looper.prepare throws if the thread already has a Looper, hence the check.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            PatchCacheDatabase.getInstance(appContext).deletePatchContent();
            final Looper looper = Looper.myLooper();
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    looper.quit();
                }
            });
            Looper.loop();
        }
    }

	/**
	 * Applies each .apatch file directly inside dirFile, not in subfolders; the manager's earlier
	 * patches are removed once, just before the first .apatch is added, so a folder without any
	 * leaves them in place.
	 */
	public static void applyPatchDir(File dirFile) {
		if (!dirFile.exists()) {
			return;
		}
		File[] files = dirFile.listFiles();
		if (files == null) {
			return;
		}
		boolean isPatchInit = true;
		for (File file : files) {
			String folderFilePath = file.getAbsolutePath();
			if (folderFilePath.endsWith(".apatch")) {
				if (isPatchInit) {
					patchManager.removeAllPatch();
					isPatchInit = false;
				}
				Logger.info("endsWith", ".apatch");
                try {
                    // A file that fails to load is logged and the loop moves on to the next.
                    patchManager.addPatch(file.getAbsolutePath());
                    Logger.info("endsWith", ".apatch");
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.info("endsWith", ".apatch" + e.toString());
                }
            }
		}
	}

	/**
	 * Extracts the archive at path into dex/patch without emptying it first, then applies the
	 * .apatch files there the same way applyPatchDir does.
	 */
	public static void importAndApplyPatch(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		if (!file.exists()) {
			return;
		}

		String basePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "examplevendor"
				+ File.separator + "dex" + File.separator + "patch";
		File dirFile = new File(basePath);
		FileUtil.unzipFile(path, basePath);
		// Reached after unzipping; if extraction left no directory, nothing is applied.
		if (!dirFile.isDirectory()) {
			return;
		}
		File[] files = dirFile.listFiles();
		if (files == null) {
			return;
		}
		boolean isPatchInit = true;
		for (File tempFile : files) {
			String folderFilePath = tempFile.getAbsolutePath();
			Logger.info("folderFilePath", folderFilePath + "   " + tempFile.getPath());
			if (folderFilePath.endsWith(".apatch")) {
				if (isPatchInit) {
					patchManager.removeAllPatch();
					isPatchInit = false;
				}
				try {
					patchManager.addPatch(tempFile.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
