/*
 * Binds ShareExperience entries in a recycler list. Each row shows a picture, a topic, view and
 * comment counts and a relative creation time. The picture size is computed once in the
 * constructor from getStoredScreenWidth() and applied to every row. Picture taps are passed on by
 * position to a listener set through setOnPictureClickListener.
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
 * Recycler adapter for ShareExperience rows. It sizes each picture from getStoredScreenWidth() and reports
 * picture taps by position.
 */
public class ShareExperienceAdapter extends CustomRecyclerAdapter<ShareExperience> {

    private OnPictureClickListener clickListener;
    private double imageWidth = 0;
    private int imageHeight = 0;

    public ShareExperienceAdapter(Context context, List<ShareExperience> list, int resId) {
        super(context, list, resId);

        MiracleApp applicationContext = (MiracleApp) context.getApplicationContext();

        // Width is 146/556 of getStoredScreenWidth(), and height keeps a 170:113 ratio. For example, 1112
        // gives a width of 292 and a height of 292 * 113 / 170 = 194 after truncation.
        imageWidth = 146 * MiracleApp.getStoredScreenWidth() / 556;
        imageHeight = (int) (imageWidth * 113/170);
    }

    @Override
    public void convert(ViewHolder holder, final ShareExperience item, final int position) {
        // A null item binds nothing, so its recycled row keeps whatever content it showed last.
        if (item!=null) {

            SimpleDraweeView imageView = holder.getView(R.id.listitem_iv_pic);
            // The cast requires the picture's parent in the row layout to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.width = (int)imageWidth;
            layoutParams.height =  imageHeight;
            imageView.setLayoutParams(layoutParams);
            FrescoHelper.loadUrl(item.getStrPhoto(),imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after binding still receives
                    // taps, and with none set the tap is ignored.
                    if (clickListener != null){
                        clickListener.onPictureClick(position);
                    }
                }
            });

            TextView topic = holder.getView(R.id.listitem_share_experience_tv_topic);
            TextView talk = holder.getView(R.id.listitem_talk);
            TextView view = holder.getView(R.id.listitem_view);
            TextView time = holder.getView(R.id.listitem_time);
            topic.setText(item.getStrTopic());
            // The counts are converted to strings so that setText does not treat them as resource
            // ids.
            view.setText(item.getnClickCount()+"");
            talk.setText(item.getnCommentCount()+"");
            // Current time in whole seconds, the unit passed to describeRelativeTime together with
            // nCreatetime.
            int currentTime = (int) (System.currentTimeMillis()/1000l);
            time.setText(DateTimeUtils.describeRelativeTime(currentTime,item.getnCreatetime()));

            RelativeLayout shareExperience = holder.getView(R.id.item_layout);
        }
    }

    public void setOnPictureClickListener(OnPictureClickListener listener){
        this.clickListener = listener;
    }

    /**
     * Receives the adapter position of the row whose picture was tapped.
     */
    public interface OnPictureClickListener{
        public void onPictureClick(int position);
    }
}
