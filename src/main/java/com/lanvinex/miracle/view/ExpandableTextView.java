/*
 * Limits the text to maxCollapsedLines lines with an ellipsis at the end, and each click switches
 * between that limit and no limit. The limit comes from the etv_maxCollapsedLines attribute, or is
 * 4 when that attribute is absent or the view is made in code.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lanvinex.miracle.R;

/**
 * Text that shows its first lines only, ending in an ellipsis; a tap shows all of it and another
 * tap folds it again.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {

    private static final int DEFAULT_MAX_COLLAPSED_LINES = 4;

    private int maxCollapsedLines = DEFAULT_MAX_COLLAPSED_LINES;
    /**
     * Starts true to match the limit set in the constructor; onClick flips it first and then sets
     * the limit for the new state.
     */
    private boolean collapsed = true;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
            maxCollapsedLines = a.getInt(R.styleable.ExpandableTextView_etv_maxCollapsedLines,
                    DEFAULT_MAX_COLLAPSED_LINES);
            a.recycle();
        }
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(maxCollapsedLines);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        collapsed = !collapsed;
        // Integer.MAX_VALUE removes the line limit, so every line shows and the ellipsis goes
        // away.
        setMaxLines(collapsed ? maxCollapsedLines : Integer.MAX_VALUE);
    }
}
