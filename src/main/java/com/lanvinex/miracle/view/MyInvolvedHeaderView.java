/*
 * Header view that inflates its own layout into itself in both constructors and then loads a fixed
 * drawable into the riv_surface image through FrescoHelper.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.util.image.FrescoHelper;

public class MyInvolvedHeaderView extends LinearLayout {
    public MyInvolvedHeaderView(Context context) {
        super(context);
        // The layout must be inflated before init, because init looks up riv_surface among the
        // inflated children.
        inflate(getContext(), R.layout.my_involved_header_view, this);
        init();
    }

    public MyInvolvedHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.my_involved_header_view, this);
        init();
    }

    private void init() {
        SimpleDraweeView surface = (SimpleDraweeView) findViewById(R.id.riv_surface);
        FrescoHelper.loadResource(R.drawable.icon_horse,surface);
    }
}
