/*
 * Lays out club activity cards in a two-column grid. Each card shows the school, headcount, theme,
 * organiser, an image, a logo and a status label. The constructor works out a card width from the
 * stored screen width and item spacing, and bindView applies that size to each card's image. The
 * status label is chosen by comparing the item's current time with its start and end times. A
 * click on a card's content area reports the position to the listener set through setListener.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.ClubActivity;
import com.lanvinex.miracle.model.Discovery;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class ClubActivityAdapter extends CustomRecyclerAdapter<ClubActivity> {

    /**
     * Stands in for empty or null strings so that recycled rows never keep old text.
     */
    private final String emptyText = "";
    private List<Discovery> discoveries;
    private double itemWidth = 0D;
    private int itemImageHeight = 0;
    private int itemCoverHeight = 0;

    private OnItemClickListener listener;

    public ClubActivityAdapter(Context context, List<ClubActivity> data, int layoutResId) {
        super(context, data, layoutResId);
        MiracleApp instance = (MiracleApp) context.getApplicationContext();
        int screenWidth = MiracleApp.getStoredScreenWidth();
        int dimen = context.getResources().getDimensionPixelSize(R.dimen.item_space);
        // Three item spaces are taken off: two outer edges and one gap. With a 1080 px screen and
        // 30 px spacing, (1080 - 90) / 2 = 495. The image height is then 495 * 297 / 210 = 700,
        // and the cover height is 495 * 174 / 293 = 293.
        itemWidth = (screenWidth - dimen - dimen - dimen) / 2.0D;
        itemImageHeight = (int) (itemWidth * 297 / 210);
        itemCoverHeight = (int) (itemWidth * 174 / 293);
    }

    @Override
    public void bindView(CustomRecyclerAdapter<ClubActivity>.ClickableListAdapter holder, ClubActivity item, final int position) {
        LinearLayout contentLayout = (LinearLayout) holder.getView(R.id.item_club_act_llyt_content);
        contentLayout.setVisibility(View.VISIBLE);
        // The final position is captured when the row is bound. With no listener set, the click
        // does nothing.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        TextView schoolNameView = (TextView) holder
                .getView(R.id.item_club_act_tv_school_name);
        TextView personView = (TextView) holder.getView(R.id.item_club_act_tv_person);
        TextView stateView = (TextView) holder
                .getView(R.id.tv_state_item_club_activity);
        TextView themeView = (TextView) holder.getView(R.id.item_club_act_tv_theme);
        TextView unionNameView = (TextView) holder
                .getView(R.id.item_club_act_tv_union_name);
        SimpleDraweeView imageView = (SimpleDraweeView) holder
                .getView(R.id.item_club_act_iv_pic);
        SimpleDraweeView unionLogoView = (SimpleDraweeView) holder
                .getView(R.id.item_club_act_civ_logo);

        String strAgencyname = item.getStrAgencyname();
        int nNumber = item.getnNumber();
        String strName = item.getStrName();
        String strOrganiserName = item.getStrOrganiserName();
        String strImg = item.getStrImg();
        String strPhoto = item.getStrPhoto();
        int nCurrentTime = item.getnCurrentTime();
        int nEstart = item.getStrEstart();
        long nEend = item.getStrEend();

        String state;
        int color = R.color.bg_top_bar;
        // A current time equal to the start or the end counts as ongoing. Only the ended state
        // changes the colour from the default.
        if (nCurrentTime < nEstart) {
            state = context.getResources().getString(R.string.union_before);
        } else if (nCurrentTime > nEend) {
            state = context.getResources().getString(R.string.union_end);
            color = R.color.text_black_talent;
        } else {
            state = context.getResources().getString(R.string.union_ing);
        }


        // A layout without the school-name view returns here, before any text, size or image is
        // set.
        if (schoolNameView == null) return;

        schoolNameView.setText(TextUtils.isEmpty(strAgencyname) ? emptyText
                : strAgencyname);

        personView.setText(String.valueOf(nNumber));

        themeView.setText(TextUtils.isEmpty(strName) ? emptyText : strName);

        unionNameView
                .setText(TextUtils.isEmpty(strOrganiserName) ? emptyText
                        : strOrganiserName);

        stateView.setText(state);
        stateView.setTextColor(context.getResources().getColor (color));
        // The cast requires the image's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
                .getLayoutParams();

        params.width = (int) itemWidth;
        params.height = itemImageHeight;
        imageView.setLayoutParams(params);
        // The gray colour is set first, so the old picture is not shown while the new URL loads.
        imageView.setImageResource(R.color.bg_line_gray);
        FrescoHelper.loadUrl(strImg, imageView);
        FrescoHelper.loadUrl(strPhoto, unionLogoView);
    }

    /**
     * Only stores the list; bindView does not read it.
     */
    public void setDiscoveries(List<Discovery> discoveries) {
        this.discoveries = discoveries;
    }

    /**
     * Passing null makes card clicks do nothing.
     */
    public void setListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
