/*
 * Clickable text span drawn with no underline and an empty click action. The parent's drawing step
 * is not called, so the text also keeps its normal colour rather than a link colour.
 */
package com.lanvinex.miracle.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Description : 无下划线的可点击文字
 */
public class NoLineClickSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
    }
}
