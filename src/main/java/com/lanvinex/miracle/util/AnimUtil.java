/*
 * Plays AndroidViewAnimations techniques on views through one lazily created instance. Its
 * duration starts at 500 ms and is shared by every caller, so setDuration affects all later plays.
 * animate and playAnimation do exactly what play does.
 */
package com.lanvinex.miracle.util;

import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

/**
 * 控件动画(AndroidViewAnimations)
 */
public class AnimUtil {

    private static AnimUtil instance;

    private long duration = 500;

    private AnimUtil() {
    }

    public static AnimUtil getInstance() {
        if (instance == null) {
            instance = new AnimUtil();
        }
        return instance;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void play(Techniques technique, View view) {
        YoYo.with(technique).duration(duration).playOn(view);
    }

    public void animate(Techniques technique, View view) {
        play(technique, view);
    }

    public void playAnimation(Techniques technique, View view) {
        play(technique, view);
    }
}
