/*
 * Binds ShareExperience entries into recycler rows that show a picture, the topic, view and
 * comment counts, and a relative creation time. The constructor derives the picture size once from
 * the stored screen width, and every row applies it. Taps on the picture and on the whole row both
 * report the bound position to a single optional ExperienceClickListener.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.ShareExperience;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

/**
 * 讨论详细资料
 */
public class ShareExperienceAdapter2 extends CustomRecyclerAdapter<ShareExperience> {

    private double itemWidth = 0;
    private int itemHeight = 0;
    private ExperienceClickListener clickListener;


    public ShareExperienceAdapter2(Context context, List<ShareExperience> shareExperiences, int mLayoutId) {
        super(context, shareExperiences, mLayoutId);

        MiracleApp mainApp = (MiracleApp) context.getApplicationContext();
        // The product and division run in int before widening, so the width is whole: 720 * 146 /
        // 556 = 189. The height is then 189 * 113 / 170 = 125.6, truncated to 125.
        this.itemWidth = MiracleApp.getStoredScreenWidth() * 146 / 556;
        this.itemHeight = (int) (itemWidth * 113 / 170);

    }

    @Override
    public void convertView(ViewHolder holder, ShareExperience shareExperiences, final int position) {
        // A null entry returns before any view is touched, so the row keeps what it showed before.
        if (shareExperiences == null) {
            return;
        }

        SimpleDraweeView iv_pic = (SimpleDraweeView) holder.getView(R.id.listitem_iv_pic);  // 图片
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_pic
                .getLayoutParams();
        layoutParams.width = (int) itemWidth;
        layoutParams.height = itemHeight;
        iv_pic.setLayoutParams(layoutParams);
        FrescoHelper.loadUrl(shareExperiences.getStrPhoto(), iv_pic);
        // The picture and the row container report the same position, captured when the row was
        // bound.
        iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener!=null) {
                    clickListener.onExperienceClick(position);
                }
            }
        });
        TextView tv_topic = (TextView) holder.getView(R.id.listitem_share_experience_tv_topic); // 讨论简介
        TextView tv_talk = (TextView) holder.getView(R.id.listitem_talk); // 评论次数
        TextView tv_view = (TextView) holder.getView(R.id.listitem_view); // 观看次数
        TextView tv_time = (TextView) holder.getView(R.id.listitem_time);  // 讨论时间

        tv_topic.setText(shareExperiences.getStrTopic());
        // Appending to an empty string turns each count into its decimal text.
        tv_view.setText(shareExperiences.getnClickCount() + "");
        tv_talk.setText(shareExperiences.getnCommentCount() + "");
        // The current time is passed in whole seconds, truncated to int, together with the entry's
        // creation time.
        tv_time.setText(DateTimeUtils.describeRelativeTime((int) (System.currentTimeMillis() / 1000), shareExperiences.getnCreatetime()));
        RelativeLayout iv_rl = (RelativeLayout) holder.getView(R.id.item_layout);

        iv_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener!=null) {
                    clickListener.onExperienceClick(position);
                }
            }
        });

    }

    /**
     * A null listener turns off both click paths.
     */
    public void setClickListener(ExperienceClickListener listener) {
        this.clickListener = listener;
    }

    public interface ExperienceClickListener {
        void onExperienceClick(int position);
    }
}
