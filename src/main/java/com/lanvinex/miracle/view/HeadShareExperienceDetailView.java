/*
 * Builds a vertical stack in code with these rows in order: a bold title, a 16:9 picture hidden
 * until a photo URL arrives, a layout for the topic's content parts, and the hot comments caption,
 * hidden until setCommentTvVisable(true). setData sets the title and picture on every call. It
 * rebuilds the content parts only for the first page, or while none have been added, with one
 * image view per "img" part and one text view for any other type. Sizes are given in dp and
 * converted by screen density. Widths come from the screen width less the side padding.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.ShareExperienceTopic;
import com.lanvinex.miracle.model.TopicContent;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

/**
 * Header of an article's comment list: the article's title, picture and content (its "text" and
 * "img" parts in order), then the hot comments caption.
 */
public class HeadShareExperienceDetailView extends LinearLayout {

    private final TextView titleText;
    private final SimpleDraweeView photoView;
    private final LinearLayout contentLayout;
    private final TextView commentText;
    /**
     * Must be set before contentWidth is used, because contentWidth subtracts it once for each
     * side.
     */
    private final int padding;

    public HeadShareExperienceDetailView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        padding = dp(15);
        setPadding(padding, padding, padding, 0);

        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        addView(titleText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        photoView = new SimpleDraweeView(context);
        photoView.setVisibility(GONE);
        // Sized from the screen width because the view has not been measured yet; a 1080 px screen
        // with 45 px padding gives 990 wide and 990 * 9 / 16 = 556 tall.
        LayoutParams photoParams = new LayoutParams(LayoutParams.MATCH_PARENT, contentWidth() * 9 / 16);
        photoParams.topMargin = dp(10);
        addView(photoView, photoParams);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(VERTICAL);
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        commentText = new TextView(context);
        commentText.setText(R.string.classmate_hot_comment);
        commentText.setPadding(0, dp(15), 0, dp(10));
        commentText.setVisibility(GONE);
        addView(commentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        // Truncates toward zero; 15 at density 1.5 gives 22.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private int contentWidth() {
        return getResources().getDisplayMetrics().widthPixels - 2 * padding;
    }

    public void setCommentTvVisable(boolean visible) {
        commentText.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Shows the topic. The content parts are built when first is true (the first page of
     * comments); later pages bring the same topic and leave them as they are.
     */
    public void setData(ShareExperienceTopic topic, boolean first) {
        titleText.setText(topic.getStrTopic());
        if (!TextUtils.isEmpty(topic.getStrPhoto())) {
            photoView.setVisibility(VISIBLE);
            FrescoHelper.loadUrl(topic.getStrPhoto(), photoView);
        } else {
            photoView.setVisibility(GONE);
        }
        // When the parts are still empty, a later page builds them as well.
        if (!first && contentLayout.getChildCount() > 0) {
            return;
        }
        // Clears earlier parts so that reloading the first page does not add them twice.
        contentLayout.removeAllViews();
        List<TopicContent> contents = topic.getArrContent();
        if (contents == null) {
            return;
        }
        for (TopicContent content : contents) {
            // Null entries and parts with no value add nothing.
            if (content == null || content.getStrValue() == null) {
                continue;
            }
            View view;
            LayoutParams params;
            if ("img".equals(content.getStrType())) {
                SimpleDraweeView image = new SimpleDraweeView(getContext());
                FrescoHelper.loadUrl(content.getStrValue(), image);
                // Wider pictures are scaled down to the content width, keeping their shape.
                int width = Math.min(content.getnWidth() > 0 ? content.getnWidth() : contentWidth(), contentWidth());
                // With a content width of 990, a 1200x800 picture becomes 990 wide and 990 * 800 /
                // 1200 = 660 tall. A 600x400 picture keeps 600x400. A part with no width gets
                // 990x556.
                int height = content.getnWidth() > 0 ? width * content.getnHeight() / content.getnWidth() : width * 9 / 16;
                params = new LayoutParams(width, height);
                view = image;
            } else {
                TextView text = new TextView(getContext());
                text.setText(content.getStrValue());
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                view = text;
            }
            // Every part, text or image, sits 10 dp below the one before it.
            params.topMargin = dp(10);
            contentLayout.addView(view, params);
        }
    }
}
