/*
 * Holds no options of its own; it returns the cached default set that DisplayOptions builds once
 * on first use.
 */
package com.lanvinex.miracle.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 带占位图的图片显示参数, 同DisplayOptions.getDefaultOptions
 */
public class ImageOptions {

    public static DisplayImageOptions getPlaceholderOptions() {
        return DisplayOptions.getDefaultOptions();
    }
}
