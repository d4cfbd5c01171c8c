/*
 * A LinearLayout that shows a message from view_custom_toast like a toast, fading in and then
 * straight out. showView plays a FadeIn through the YoYo library. Its end callback starts
 * hideView's FadeOut, whose end callback sets the view GONE and clears isVisable. isVisable is
 * static and shared by every instance, so while one is showing, showView on any instance does
 * nothing. DelayedRunnable calls hideView only while the context it weakly holds is still alive.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.lanvinex.miracle.R;

import java.lang.ref.WeakReference;

/**
 * @description Toast View
 */
public class ListTripsView extends LinearLayout {

    /**
     * Length of each fade, so one full show lasts about 4 s.
     */
    private static int ANIMATION_TIME = 2000;

    private Context context;
    private TextView tvInfo;

    /**
     * Set when a fade-in starts and cleared only after the fade-out ends.
     */
    private static boolean isVisable;

    private static int DELAY_TIME = 1000;

    private static Handler handler;

    public ListTripsView(Context context) {
        super(context);
        this.context = context;
        onCreate();
    }


    public ListTripsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        onCreate();
    }

    public ListTripsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        onCreate();
    }


    public void onCreate(){
        // Inflates the layout as children of this view, so tvInfo can be found on the next line.
        inflate(context, R.layout.view_custom_toast, this);
        tvInfo = (TextView) findViewById(R.id.tv_custom_content);
        handler = new Handler();
    }

    public void setTextInfo(String info){
        // A null message or a missing TextView leaves the current text as it is.
        if(info == null || tvInfo == null){
            return;
        }
        tvInfo.setText(info);
    }

    public void showView(){
        if(!isVisable){
            isVisable = true;
            setVisibility(VISIBLE);
            Techniques techniques = Techniques.FadeIn;
            YoYo.with(techniques).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The fade-out starts as soon as the fade-in ends, with no pause in between.
                    hideView();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).duration(ANIMATION_TIME).playOn(this);
        }
    }


    private void hideView() {
        Techniques techniques = Techniques.FadeOut;
        YoYo.with(techniques).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Clearing the flag only after the view is GONE keeps showView from restarting
                // mid-fade.
                setVisibility(GONE);
                isVisable = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).duration(ANIMATION_TIME).playOn(this);
    }

    private class DelayedRunnable implements Runnable{
        /**
         * Holds the context weakly so a pending run does not keep it alive. Once it has been
         * collected, run does nothing.
         */
        private WeakReference<Context> contextWeakReference;
        public DelayedRunnable(Context context){
            this.contextWeakReference = new WeakReference<Context>(context);
        }

        @Override
        public void run() {
            if(contextWeakReference.get() != null){
                hideView();
            }
        }
    }
}
