/*
 * Listens for package-replaced broadcasts and calls InstallListener.onPackageReplaced when the
 * replaced package is named com.lanvinex.miracle. Broadcasts for other actions or other packages
 * are ignored.
 */
package com.lanvinex.miracle.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvinex.miracle.sql.model.FileDownDao;
import com.lanvinex.miracle.util.Logger;

public class DeleteApkReceiver extends BroadcastReceiver {

    private Context context;
    private String apkPath;
    private FileDownDao fileDao;
    private InstallListener listener;

    public DeleteApkReceiver(Context context, InstallListener listener) {
        this.context = context;
        this.listener = listener;
        Logger.error("onReceive", "onReceive");

    }

    public DeleteApkReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.error("onReceive", "onReceive11");
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            // For this broadcast the data URI uses the package: scheme, so its scheme-specific
            // part is the package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            if(packageName.equals("com.lanvinex.miracle")){
                Logger.error("", "覆盖安装成功");
                listener.onPackageReplaced();
            }
        }

    }

    public interface InstallListener {
        void onPackageReplaced();
    }
}
