/*
 * Picks a text size so a StaticLayout of one CharSequence fits a pixel height, by bisecting the
 * size between 0 and that height. The setters and the paint from getPaint shape every layout, and
 * each trial writes its size into the shared TextPaint, so the paint keeps the last size tried.
 * The three public methods run the same search and differ in wrap width, in treating extra lines
 * as too large, or in ellipsizing the text afterwards.
 */
package com.duanqu.qupai.android.text;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

public final class FittingTextLayout {

    /**
     * Returned by getPaint, so typeface and other paint settings can be set here before laying
     * out.
     */
    private final TextPaint _Paint = new TextPaint();
    private boolean _IncludeFontPadding = true;
    private float _LineSpacingAdd = 0;
    private float _LineSpacingMultiplier = 1;
    private Layout.Alignment _Alignment = Layout.Alignment.ALIGN_CENTER;
    private CharSequence _Text;

    public FittingTextLayout() {
    }

    public TextPaint getPaint() { return _Paint; }

    public void setText(CharSequence chars) { _Text = chars; }

    public CharSequence getText() { return _Text; }

    public void setIncludeFontPadding(boolean flag) { _IncludeFontPadding = flag; }

    public void setLineSpacing(float add, float mult) {
        _LineSpacingAdd = add;
        _LineSpacingMultiplier = mult;
    }

    public void setAlignment(Layout.Alignment alignment) { _Alignment = alignment; }

    private StaticLayout getLayout(float textSize, int width) {
        _Paint.setTextSize(textSize);
        // StaticLayout takes the multiplier before the added spacing, the reverse of
        // setLineSpacing's argument order.
        return new StaticLayout(_Text, _Paint, width, _Alignment, _LineSpacingMultiplier, _LineSpacingAdd, _IncludeFontPadding);
    }

    private StaticLayout getLayout(float textSize, int width, CharSequence chars) {
        _Paint.setTextSize(textSize);
        return new StaticLayout(chars, _Paint, width, _Alignment, _LineSpacingMultiplier, _LineSpacingAdd, _IncludeFontPadding);
    }

    public StaticLayout layoutSingleLine(int width, int height, TextUtils.TruncateAt truncateAt) {

        // Text size is searched in pixels from 0 up to the box height; with height 100 the first
        // try is 50, and a layout 120 px tall moves maxSize to 50 so the next try is 25.
        float minSize = 0, maxSize = height;

        StaticLayout ret;

        float size = (minSize + maxSize) / 2;
        while (true) {
            // An unbounded width keeps the text on one line, so only its height decides the size
            // here.
            ret = getLayout(size, Integer.MAX_VALUE);

            // Float midpoints eventually land on an end of the range; reaching minSize ends the
            // search at the largest size last seen to be shorter than height, or at 0.
            if (size == minSize) {
                break;
            }
            if (size == maxSize) {
                // The midpoint rounded up to maxSize, which was too tall, so one more pass lays
                // out at minSize and then stops.
                size = minSize;
                continue;
            }
            int h = ret.getHeight();
            if (h < height) {
                minSize = size;
                size = (minSize + maxSize) / 2;
            } else if (h > height) {
                maxSize = size;
                size = (minSize + maxSize) / 2;
            } else {
                break;
            }
        }

        // The search layout is discarded; the text is ellipsized to width using _Paint at the
        // chosen size, then laid out again at that width.
        return getLayout(size, width, TextUtils.ellipsize(_Text, _Paint, width, truncateAt));
    }

    public StaticLayout layoutInside(int width, int height) {
        float minSize = 0, maxSize = height;

        StaticLayout ret;

        float size = (minSize + maxSize) / 2;
        while (true) {
            ret = getLayout(size, width);

            if (size == minSize) {
                break;
            }
            if (size == maxSize) {
                size = minSize;
                continue;
            }
            int h = ret.getHeight();
            if (h < height) {
                minSize = size;
                size = (minSize + maxSize) / 2;
            } else if (h > height) {
                maxSize = size;
                size = (minSize + maxSize) / 2;
            } else {
                break;
            }
        }

        return ret;
    }

    public StaticLayout layoutInsideSingleLine(int width, int height) {
        float minSize = 0, maxSize = height;

        StaticLayout ret;

        float size = (minSize + maxSize) / 2;
        while (true) {
            ret = getLayout(size, width);

            if (size == minSize) {
                break;
            }
            if (size == maxSize) {
                size = minSize;
                continue;
            }
            // Wrapping onto a second line counts as too large even when the height would fit.
            if (ret.getLineCount() > 1) {
                maxSize = size;
                size = (minSize + maxSize) / 2;
                continue;
            }
            int h = ret.getHeight();
            if (h < height) {
                minSize = size;
                size = (minSize + maxSize) / 2;
            } else if (h > height) {
                maxSize = size;
                size = (minSize + maxSize) / 2;
            } else {
                break;
            }
        }

        return ret;
    }
}
