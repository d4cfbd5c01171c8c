/*
 * Card template that insets the picture by equal margins on every side, leaving a border of the
 * card showing around it.
 */
package com.lanvinex.miracle.view;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;

/**
 * Post card template with the photo inside a white border.
 */
public class TemplateTwo extends AbsTemplateView {

    public TemplateTwo(Context context) {
        super(context);
    }

    @Override
    protected int getPictureId() {
        return R.id.iv_pc_template_two_bg;
    }

    @Override
    protected void addPicture(SimpleDraweeView picture) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The margins sit on the picture's own params, so the picture still matches the card's
        // size but shrinks inside it by the margin on each side.
        params.setMargins(dp(12), dp(12), dp(12), dp(12));
        addView(picture, params);
    }
}
