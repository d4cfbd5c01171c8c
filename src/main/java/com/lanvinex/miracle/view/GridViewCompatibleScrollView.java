package com.lanvinex.miracle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * GridView that shows all its rows at their full height, for use inside a ScrollView or a list
 * row, like ListViewCompatibleScollView does for lists.
 */
public class GridViewCompatibleScrollView extends GridView {

    public GridViewCompatibleScrollView(Context context) {
        super(context);
    }

    public GridViewCompatibleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewCompatibleScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size makes the grid measure every row; shifting by 2 keeps the
        // size within MeasureSpec's size bits.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
