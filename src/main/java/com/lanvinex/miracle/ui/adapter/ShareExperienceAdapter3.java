/*
 * Binds shared-experience topics into cards with a title, the first text section as a preview, and
 * an image loaded through FrescoHelper. The constructor computes one image height from the stored
 * screen width. bindItem applies that height to every card and keeps the width from the item
 * layout.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.ShareExperienceTopic;
import com.lanvinex.miracle.model.TopicContent;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

/**
 * 分享经验适配器
 */
public class ShareExperienceAdapter3 extends CustomRecyclerAdapter<ShareExperienceTopic> {

    private List<ShareExperienceTopic> topics;
    private double screenWidth = 0;
    private int imageHeight = 0;
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    public ShareExperienceAdapter3(Context context, List<ShareExperienceTopic> topics, int itemRes) {
        super(context, topics, itemRes);
        MiracleApp app = (MiracleApp) context.getApplicationContext();
        screenWidth = app.getStoredScreenWidth();
        int mScreenWidth = app.getStoredScreenWidth();
        int padding = context.getResources().getDimensionPixelSize(R.dimen.item_space);
        // Uses the value from getStoredScreenWidth as the width, minus padding on both sides, at a 57:155
        // ratio. Multiplying before the integer division keeps precision. For example, width 1080
        // and padding 30 give 1020 * 57 / 155 = 375.
        imageHeight = 57 * (mScreenWidth - 2 * padding) / 155;
    }

    @Override
    public void bindItem(CustomRecyclerAdapter<ShareExperienceTopic>.ClickableListAdapter holder, ShareExperienceTopic item, final int pos) {
        final SimpleDraweeView img = (SimpleDraweeView) holder.findViewById(R.id.item_classmate_iv);
        TextView title = (TextView) holder.findViewById(R.id.art_title);
        TextView content = (TextView) holder.findViewById(R.id.art_content);

        title.setText(item.getStrTopic());
        // The preview is cleared first, so a recycled card never keeps the previous topic's text
        // when this topic has no text section.
        content.setText("");
        if (item.getArrContent() != null) {
            // Only the first entry whose type is "text" is shown. Null entries are skipped, but
            // every non-null entry checked must have a non-null type, because equals is called on
            // it.
            for (TopicContent temp : item.getArrContent()) {
                if (temp != null && temp.getStrType().equals("text")) {
                    content.setText(temp.getStrValue());
                    break;
                }
            }
        }
        // Only the height is changed. The cast requires the image's parent to be a LinearLayout.
        LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) img.getLayoutParams();
        lay.height = imageHeight;
        img.setLayoutParams(lay);
        FrescoHelper.loadUrl(item.getStrPhoto(), img);
    }
}
