/*
 * Applies an absolute text size to text wrapped in a custom size tag when HTML is parsed with this
 * handler. The opening call records where the text starts and the closing call spans from there to
 * the current end, with the single startIndex field carrying state between the two calls.
 */
package com.lanvinex.miracle.util;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;

import org.xml.sax.XMLReader;

/***
 * 自定义改变大小的标签
 */
public class SizeTagHandler implements Html.TagHandler {

    private int textSize;

    private int startIndex;

    public SizeTagHandler(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.toLowerCase().equals("size")) {
            if (opening) {
                startIndex = output.length();
            } else {
                // AbsoluteSizeSpan(int) reads textSize as pixels; the INCLUSIVE_EXCLUSIVE span
                // grows with text inserted at its start but not at its end.
                output.setSpan(new AbsoluteSizeSpan(textSize), startIndex, output.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
