/*
 * A single-line EditText that draws a fixed label, read from a styled attribute, at its left edge
 * and shifts the typed text right to make room. init reads the label, sets left padding to the
 * estimated label width plus two px_32 margins, and copies text size and colour into labelPaint.
 * onDraw then draws the label vertically centred before the normal EditText drawing.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.CustomAttrs;

public class LabelEditText extends EditText {

    private String label;

    private Paint labelPaint;
    /**
     * 标签文字基准点,用于绘制居中
     */
    private float labelBaseLine;

    public LabelEditText(Context context) {
        super(context);
        init(context, null);
    }

    public LabelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LabelEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    int defaultPadding = 0;

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, CustomAttrs.LabelEditTextAttrs.labelEdittext);
        label = ta.getString(0);
        ta.recycle();
        defaultPadding = (int) context.getResources().getDimension(R.dimen.px_32);
        // Label width is estimated as character count × text size. A 4-character label at text
        // size 40 with margin m gives 160 + 2m of left padding, and the label is drawn starting
        // one margin in.
        setPadding((int) (label.length() * getTextSize()) +
                defaultPadding + defaultPadding, 0, 0, 0);

        labelPaint = new Paint();
        labelPaint.setTextSize(getTextSize());
        labelPaint.setColor(getCurrentTextColor());
        setSingleLine();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Computed once on first draw, when the measured height is known. A value of 0 means not
        // yet computed.
        if (labelBaseLine == 0) {
            Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
            // Height 100, font top -40, bottom 10: 50 + 25 - 10 = 65, which centres the glyph box
            // on the view. The height is halved with integer division.
            labelBaseLine = (getMeasuredHeight() / 2) + ((fontMetrics.bottom - fontMetrics.top) / 2) - fontMetrics.bottom;
        }

        // Adding getScrollX keeps the label fixed on screen when the field's text scrolls
        // horizontally.
        canvas.drawText(label, 0 + defaultPadding + getScrollX(), labelBaseLine, labelPaint);
        super.onDraw(canvas);

    }
}
