/*
 * Keeps an int progress and maps it to what the button shows. setProgress swaps the text among the
 * idle text, the complete text and none, then invalidates. onDraw adds an arc over the normal
 * button drawing only while the value lies strictly between 0 and 100. The constructor reads both
 * texts and the arc colour from attributes, falling back to the button's own text and text colour.
 * In indeterminate mode onDraw keeps scheduling redraws, so the arc turns without further calls.
 */
package com.lanvinex.miracle.view.progressbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanvinex.miracle.R;

/**
 * Button that shows the state of the work it starts through its progress: 0 is idle and shows the
 * idle text, 100 is complete and shows the complete text, anything between hides the text and
 * draws a progress arc instead. In indeterminate mode the arc spins rather than showing the value.
 */
public class CircularProgressButton extends Button {

    private static final int IDLE = 0;
    private static final int COMPLETE = 100;

    private int mProgress = IDLE;
    private boolean mIndeterminateProgressMode = false;
    private CharSequence mIdleText;
    private CharSequence mCompleteText;
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private float mStartAngle = 0f;

    public CircularProgressButton(Context context) {
        this(context, null);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int indicatorColor = getCurrentTextColor();
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressButton, defStyle, 0);
            mIdleText = a.getString(R.styleable.CircularProgressButton_cpb_textIdle);
            mCompleteText = a.getString(R.styleable.CircularProgressButton_cpb_textComplete);
            indicatorColor = a.getColor(R.styleable.CircularProgressButton_cpb_colorIndicator, indicatorColor);
            a.recycle();
        }
        // Without cpb_textIdle the text set in layout becomes the idle text, and without
        // cpb_textComplete the complete text equals the idle text.
        if (mIdleText == null) {
            mIdleText = getText();
        }
        if (mCompleteText == null) {
            mCompleteText = mIdleText;
        }
        setText(mIdleText);
        mArcPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 3dp, so at density 2 it is 6 pixels.
        mArcPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mArcPaint.setColor(indicatorColor);
    }

    public void setIndeterminateProgressMode(boolean indeterminateProgressMode) {
        mIndeterminateProgressMode = indeterminateProgressMode;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Values below 0 or above 100 are stored but leave the text as it was, and onDraw draws no arc
     * for them.
     */
    public void setProgress(int progress) {
        mProgress = progress;
        if (progress == IDLE) {
            setText(mIdleText);
        } else if (progress == COMPLETE) {
            setText(mCompleteText);
        } else if (progress > IDLE && progress < COMPLETE) {
            setText("");
        }
        invalidate();
    }

    private boolean isInProgress() {
        return mProgress > IDLE && mProgress < COMPLETE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isInProgress()) {
            return;
        }
        float stroke = mArcPaint.getStrokeWidth();
        // Half the shorter side less one stroke keeps the arc inside the view; for example 200x60
        // with a 6px stroke gives radius 24, centred at (100, 30).
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mArcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        if (mIndeterminateProgressMode) {
            canvas.drawArc(mArcBounds, mStartAngle, 90f, false, mArcPaint);
            // Each frame moves the quarter arc 8 degrees and asks for the next frame about 16 ms
            // later, until progress leaves the range.
            mStartAngle = (mStartAngle + 8f) % 360f;
            postInvalidateDelayed(16);
        } else {
            // The sweep starts at the top and grows clockwise with progress, so 25 gives 90
            // degrees.
            canvas.drawArc(mArcBounds, -90f, 360f * mProgress / COMPLETE, false, mArcPaint);
        }
    }
}
