/*
 * WebView subclass that passes every constructor through unchanged and asks for a redraw each time
 * it is measured.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BaseWebView extends WebView {
    public BaseWebView(Context context)
    {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing)
    {
        super(context, attrs, defStyle, privateBrowsing);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Calling invalidate() before measuring makes every layout pass that measures this view
        // also schedule a redraw.
        invalidate();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
