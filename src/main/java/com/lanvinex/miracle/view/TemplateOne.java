/*
 * Card template that gives its own picture id and adds the picture with match-parent width and
 * height, so the photo covers the whole card with no margin or neighbour.
 */
package com.lanvinex.miracle.view;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;

/**
 * Post card template with the photo over the whole card.
 */
public class TemplateOne extends AbsTemplateView {

    public TemplateOne(Context context) {
        super(context);
    }

    @Override
    protected int getPictureId() {
        return R.id.iv_pc_template_one_bg;
    }

    @Override
    protected void addPicture(SimpleDraweeView picture) {
        addView(picture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
