package com.lanvinex.miracle.view;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

/**
 * Floating action button that hides by sliding down out of sight, by the distance setnHeight gives,
 * and shows by sliding back. isShow tells which of the two it did last.
 */
public class CustomFloatingActionButton extends FloatingActionButton {

    private static final long DURATION = 200;

    private boolean isShow = true;
    private int nHeight = 0;

    public CustomFloatingActionButton(Context context) {
        super(context);
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The distance to slide down when hiding.
     */
    public void setnHeight(int nHeight) {
        this.nHeight = nHeight;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    @Override
    public void show() {
        isShow = true;
        animate().translationY(0).setDuration(DURATION).start();
    }

    @Override
    public void hide() {
        isShow = false;
        int distance = nHeight;
        // Without a distance, the button slides to the bottom of its parent.
        if (distance <= 0 && getParent() instanceof View) {
            distance = ((View) getParent()).getHeight() - getTop();
        }
        animate().translationY(distance).setDuration(DURATION).start();
    }
}
