/*
 * Builds LayoutParams of a caller-chosen class, MATCH_PARENT wide and with a height derived from
 * the screen width and a height-to-width ratio, through a lazily created instance.
 */
package com.lanvinex.miracle.util;

import android.view.ViewGroup;

import com.lanvinex.miracle.app.MiracleApp;

/**
 * 按宽高比生成占满屏幕宽度的布局参数
 */
public class LayoutParamsUtil {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static LayoutParamsUtil instance;

    private LayoutParamsUtil() {
    }

    public static LayoutParamsUtil getInstance() {
        if (instance == null) {
            instance = new LayoutParamsUtil();
        }
        return instance;
    }

    /**
     * @param cls   布局参数类型, 需有(int width, int height)构造方法
     * @param ratio 高度与宽度之比
     */
    public <T extends ViewGroup.LayoutParams> T createLayoutParams(Class<T> cls, float ratio) {
        int width = MiracleApp.getScreenWidth();
        // The cast truncates: width 1080 and ratio 0.75 give 810, while width 1081 gives 810.75,
        // stored as 810. The width only sets the height; the params themselves use MATCH_PARENT.
        int height = (int) (width * ratio);
        try {
            return cls.getConstructor(int.class, int.class).newInstance(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } catch (Exception e) {
            // Any reflection failure, whether a missing constructor or one that throws, becomes an
            // IllegalArgumentException with the cause attached.
            throw new IllegalArgumentException(cls.getName() + " has no (int, int) constructor", e);
        }
    }

    public <T extends ViewGroup.LayoutParams> T getLayoutParams(Class<T> cls, float ratio) {
        return createLayoutParams(cls, ratio);
    }
}
