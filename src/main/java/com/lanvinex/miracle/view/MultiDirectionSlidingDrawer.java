package com.lanvinex.miracle.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanvinex.miracle.R;

/**
 * Panel that slides down into view from above its own top edge. Its child named by the msd_handle
 * attribute closes it when tapped; once closed, the close listener is told.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {

    private static final long DURATION = 250;

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    private final int handleId;
    private boolean opened = false;
    private OnDrawerCloseListener onDrawerCloseListener;

    public MultiDirectionSlidingDrawer(Context context) {
        this(context, null);
    }

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int id = View.NO_ID;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
            id = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_msd_handle, View.NO_ID);
            a.recycle();
        }
        handleId = id;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View handle = handleId == View.NO_ID ? null : findViewById(handleId);
        if (handle != null) {
            handle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateClose();
                }
            });
        }
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        this.onDrawerCloseListener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void animateOpen() {
        opened = true;
        // A close still running is dropped without telling the listener.
        animate().setListener(null);
        animate().cancel();
        // Before the first layout the height is unknown, and the drawer just appears.
        setTranslationY(-getHeight());
        animate().translationY(0).setDuration(DURATION).start();
    }

    public void animateClose() {
        if (!opened) {
            return;
        }
        opened = false;
        animate().cancel();
        animate().translationY(-getHeight()).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onDrawerCloseListener != null) {
                    onDrawerCloseListener.onDrawerClosed();
                }
            }
        }).start();
    }
}
