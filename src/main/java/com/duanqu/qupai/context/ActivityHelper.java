/*
 * Activity helpers for KitKat and later. They replace the configuration's screen sizes with the
 * display's real size in dp, and turn on sticky immersive fullscreen when the window gains focus.
 * attachBaseContext reads the given context's configuration and hands it to applyConfiguration,
 * which builds the adjusted copy through getConfiguration. On older versions, nothing is changed
 * and getConfiguration returns its input.
 */
package com.duanqu.qupai.context;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.duanqu.qupai.common.DisplayUtils;

public final class ActivityHelper {

    public static void attachBaseContext(
            final Activity activity,
            final Context context
    ) {
        final Configuration configuration = context.getResources().getConfiguration();

        applyConfiguration(activity, configuration);
    }

    public static void onWindowFocusChanged(
            final Activity activity,
            final boolean hasFocus
    ) {
        // The immersive flags need KitKat.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;

        // Flags are set only when focus is gained; losing focus leaves them as they are.
        if(hasFocus){
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static Configuration getConfiguration(
            final Context activity,
            final Configuration resources
    ) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return resources;

        final WindowManager wm = (WindowManager)
                activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        final DisplayMetrics metrics = new DisplayMetrics();

        // getRealMetrics includes system decoration areas such as the navigation bar, so the sizes
        // cover the whole display.
        wm.getDefaultDisplay().getRealMetrics(metrics);

        // Works on a copy so the passed configuration stays untouched.
        final Configuration configuration = new Configuration(resources);

        final float width = DisplayUtils.getPixelValue(TypedValue.COMPLEX_UNIT_DIP, metrics,
                metrics.widthPixels);
        final float height = DisplayUtils.getPixelValue(TypedValue.COMPLEX_UNIT_DIP, metrics,
                metrics.heightPixels);

        final int widthDp = Math.round(width);
        final int heightDp = Math.round(height);

        configuration.screenWidthDp = widthDp;
        configuration.screenHeightDp = heightDp;
        // The smallest width is the shorter side; for example, 360 and 640 give 360.
        configuration.smallestScreenWidthDp = Math.min(widthDp, heightDp);

        return configuration;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void applyConfiguration(
            final Activity activity,
            final Configuration resources
    ) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;

        // applyOverrideConfiguration throws once the activity's resources have been created, so
        // this call has to happen early, as attachBaseContext does.
        activity.applyOverrideConfiguration(getConfiguration(activity, resources));
    }
}
