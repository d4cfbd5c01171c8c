/*
 * Static view and window helpers. Three methods write a location into one shared two-int buffer,
 * and getX and getY read that buffer afterwards. A caller must therefore read the values right
 * after the writing call, on the same thread, before any other writer runs. The other methods
 * change a view's z-order, work out an orientation from the configuration and the display
 * rotation, and set an action bar background, adding a refresh step below KitKat.
 */
package com.duanqu.qupai.common;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

public class ViewUtils {

    private static final int INDEX_X = 0;
    private static final int INDEX_Y = 1;

    /**
     * Shared x/y buffer written by setRelativeLocation, setLocationInWindow and
     * setLocationOnScreen, and read by getX and getY.
     */
    private static final int[] TEMP_INT2 = new int[2];

    /**
     * 设置view相对extra的相对位置
     */
    public static void setRelativeLocation(View view, View extra) {
        extra.getLocationInWindow(TEMP_INT2);

        int extra_x = TEMP_INT2[INDEX_X];
        int extra_y = TEMP_INT2[INDEX_Y];

        // This call reuses the buffer, so extra's coordinates had to be copied out first.
        view.getLocationInWindow(TEMP_INT2);

        // Leaves view's offset from extra. For example, view at (300, 500) and extra at (100, 200)
        // store (200, 300).
        TEMP_INT2[0] -= extra_x;
        TEMP_INT2[1] -= extra_y;
    }

    public static int getX() {
        return TEMP_INT2[0];
    }

    public static int getY() {
        return TEMP_INT2[1];
    }

    public static void setLocationInWindow(View view) {
        view.getLocationInWindow(TEMP_INT2);
    }

    public static void setLocationOnScreen(View view) {
        view.getLocationOnScreen(TEMP_INT2);
    }

    public static void bringToFront(View view) {
        view.getParent().bringChildToFront(view);

        // From KitKat on, the parent call is enough. Earlier versions also request a layout and a
        // redraw.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) return;

        view.getParent().requestLayout();
        view.invalidate();
    }

    public static int getNaturalOrientation(Context context) {
        Configuration config = context.getResources().getConfiguration();

        int orientation = config.orientation;

        // An undefined orientation is returned as it is, without checking the rotation.
        if (orientation == Configuration.ORIENTATION_UNDEFINED)
            return orientation;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int rotation = wm.getDefaultDisplay().getRotation();

        // true while the current orientation is landscape
        boolean isNaturalOrientation = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? true : false;

        // For example, landscape at ROTATION_90 gives portrait, and landscape at ROTATION_0 gives
        // landscape.
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                // We are currently in the same basic orientation as the natural orientation
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                // We are currently in the other basic orientation to the natural orientation
                isNaturalOrientation = !isNaturalOrientation;
                break;
        }

        // Determine the orientation
        return isNaturalOrientation ? Configuration.ORIENTATION_LANDSCAPE
                : Configuration.ORIENTATION_PORTRAIT;
    }

    public static void setBackgroundDrawable(ActionBar bar, Drawable drawable) {
        bar.setBackgroundDrawable(drawable);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) return;

        // Below KitKat, the title is cleared and then set back after the background change, so the
        // bar applies its title again.
        CharSequence temp = bar.getTitle();

        bar.setTitle(null);
        bar.setTitle(temp);
    }

}
