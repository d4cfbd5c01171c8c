/*
 * Delegates to the AnimUtil singleton and stores no duration of its own. setDuration here
 * therefore also changes the duration for everyone who plays animations through AnimUtil.
 */
package com.lanvinex.miracle.util;

import android.view.View;

import com.daimajia.androidanimations.library.Techniques;

/**
 * 控件动画, 同AnimUtil
 */
public class AnimationHelper {

    private static AnimationHelper instance;

    private AnimationHelper() {
    }

    public static AnimationHelper getInstance() {
        if (instance == null) {
            instance = new AnimationHelper();
        }
        return instance;
    }

    public void setDuration(int duration) {
        AnimUtil.getInstance().setDuration(duration);
    }

    public void play(Techniques technique, View view) {
        AnimUtil.getInstance().play(technique, view);
    }
}
