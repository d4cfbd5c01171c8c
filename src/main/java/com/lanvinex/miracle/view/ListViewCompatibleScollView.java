/*
 * A ListView that measures to the full height of all its rows, so it can sit inside a ScrollView
 * without being cut short.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * @description ScrollView中兼容ListView显示
 */
public class ListViewCompatibleScollView extends ListView {

    public ListViewCompatibleScollView(Context context) {
         super(context);
    }

    public ListViewCompatibleScollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewCompatibleScollView(Context context, AttributeSet attrs,
                    int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         // With AT_MOST and a very large size that still fits the 30 bits a MeasureSpec keeps for
         // size, ListView measures every row and takes the sum of their heights as its own.
         heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
            View.MeasureSpec.AT_MOST);
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
