/*
 * Lays out classmate-module tiles two to a row, each an image sized from the stored screen width
 * and loaded through FrescoHelper. The constructor computes one width and one height for all
 * tiles. bindItem applies that size to each bound tile and passes image taps to an optional
 * listener by position.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.ClassmateModule;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

/**
 * 同学会模块适配器
 */
public class ClassmateModuleAdapter extends CustomRecyclerAdapter<ClassmateModule> {


    private OnItemClickListener listener;
    private double itemWidth = 0;
    private int itemHeight = 0;
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    public ClassmateModuleAdapter(Context context, List<ClassmateModule> items, int itemRes) {
        super(context, items, itemRes);
        MiracleApp app = (MiracleApp) context.getApplicationContext();
        int mScreenWidth = app.getStoredScreenWidth();
        int padding = context.getResources().getDimensionPixelSize(R.dimen.item_space);
        // Three item_space gaps (left, middle and right) are taken from the screen width, and the
        // rest is split between two columns. With a width of 1080 and padding of 30, this gives
        // (1080 - 90) / 2.0 = 495.0.
        itemWidth = (mScreenWidth - padding - padding - padding) / 2.0;
        // The height keeps a 305:203 width-to-height ratio. For example, 495.0 * 203 / 305 is
        // about 329.46, which is truncated to 329.
        itemHeight = (int) (itemWidth * 203 / 305);
    }

    @Override
    public void bindItem(CustomRecyclerAdapter<ClassmateModule>.ClickableListAdapter holder, ClassmateModule item, final int pos) {

        SimpleDraweeView img = (SimpleDraweeView) holder.findViewById(R.id.item_classmate_iv);

        // The cast requires the image's parent in the item layout to be a LinearLayout. The size
        // is set again on every bind, so a recycled holder always gets the computed size.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img.getLayoutParams();
        lp.width = (int) itemWidth;
        lp.height = itemHeight;
        img.setLayoutParams(lp);
        FrescoHelper.loadUrl(item.getStrPhoto(), img);

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so a listener set after binding still receives
                // clicks. pos is the position captured when this holder was bound.
                if (listener != null) {
                    listener.onItemClick(pos);
                }
            }
        });
    }

}
