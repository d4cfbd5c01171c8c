/*
 * Card template that puts the picture in a padded vertical column above an empty view, so the
 * photo takes the upper part and blank space fills the rest.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;

/**
 * Post card template with the photo on the upper three quarters and white space below.
 */
public class TemplateThree extends AbsTemplateView {

    public TemplateThree(Context context) {
        super(context);
    }

    @Override
    protected int getPictureId() {
        return R.id.iv_pc_template_three_bg;
    }

    @Override
    protected void addPicture(SimpleDraweeView picture) {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(dp(12), dp(12), dp(12), dp(12));
        // Zero height with weights 3 and 1 splits the column's inner height 3:1: with 400 px left
        // after padding, the picture gets 300 and the empty view 100.
        column.addView(picture, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 3));
        column.addView(new View(getContext()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
