/*
 * Subclass of ImageLoadListener that only passes its three constructor arguments to the
 * superclass.
 */
package com.lanvinex.miracle.util;

import android.content.Context;
import android.view.View;

/**
 * 同ImageLoadListener
 */
public class LoadingImageListener extends ImageLoadListener {

    public LoadingImageListener(Context context, boolean fadeIn, View loadingView) {
        super(context, fadeIn, loadingView);
    }
}
