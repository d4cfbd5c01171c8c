/*
 * Binds each ClubActivity into a card of a two-column recycler list. The constructor computes the
 * card sizes once from the stored screen width and the item_space dimension, and convertView
 * reuses them for every row. convertView looks up the row's views and fills the organisation,
 * participant count, theme and organiser texts. It derives a status label and colour by comparing
 * the activity's current time with its start and end, sizes the main picture, and passes both
 * image URLs to FrescoHelper. Taps on the content area report the bound position to an optional
 * listener set through setItemClickListener.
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

/**
 * Binds club activities into two-column cards sized from MiracleApp.getStoredScreenWidth() and the
 * item_space dimension.
 */
public class ClubActivityAdapter3 extends CustomRecyclerAdapter<ClubActivity> {

    /**
     * Used in place of null or empty strings, so a recycled row's text is overwritten rather than
     * left from the previous item.
     */
    private final String emptyText = "";
    /**
     * Optional; while it is null, taps on the content area do nothing.
     */
    private ItemClickListener itemClickListener;
    /**
     * Kept as a double so the half pixel from the two-column division survives until it is cast
     * for the layout params.
     */
    private double itemWidth = 0;
    private int itemHeight = 0;
    private int pictureHeight = 0;
    private List<Discovery> activities;

    public ClubActivityAdapter3(Context context, List<ClubActivity> discoveries, int mLayoutId) {
        super(context, discoveries, mLayoutId);
        MiracleApp mainApp = (MiracleApp) context.getApplicationContext();
        int screenWidth = MiracleApp.getStoredScreenWidth();
        int space = context.getResources().getDimensionPixelSize(R.dimen.item_space);
        // two columns, separated and surrounded by the item space
        this.itemWidth = (screenWidth - space - space - space) / 2.0;
        // The width keeps its fraction. With a screen width of 720 and a space of 10 it is (720 -
        // 30) / 2 = 345.0, and the height is 345 * 297 / 210 = 487 after truncation.
        this.itemHeight = (int) (itemWidth * 297 / 210);
        // Same width ratio with other constants; with a width of 345.0 it gives 345 * 174 / 293 =
        // 204.88, truncated to 204.
        pictureHeight = (int) (itemWidth * 174 / 293);
    }

    @Override
    public void convertView(ViewHolder holder, ClubActivity activity, final int position) {
        LinearLayout llyt_content = (LinearLayout) holder.getView(R.id.item_club_act_llyt_content);
        llyt_content.setVisibility(View.VISIBLE);
        // A new listener is set on every bind, so a recycled view reports the position of the item
        // it now shows.
        llyt_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener!= null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
        TextView tv_school_name = (TextView) holder.getView(R.id.item_club_act_tv_school_name);
        TextView tv_pass = (TextView) holder.getView(R.id.item_club_act_tv_person);
        TextView theState = (TextView) holder.getView(R.id.tv_state_item_club_activity);
        TextView tv_theme = (TextView) holder.getView(R.id.item_club_act_tv_theme);
        TextView tv_union_name = (TextView) holder.getView(R.id.item_club_act_tv_union_name);
        SimpleDraweeView iv_pic = (SimpleDraweeView) holder.getView(R.id.item_club_act_iv_pic);
        SimpleDraweeView circleImageView_logo = (SimpleDraweeView) holder.getView(R.id.item_club_act_civ_logo);

        String strOrganisationName = activity.getStrAgencyname();
        int nNumber = activity.getnNumber();
        String strName = activity.getStrName();
        String strOrganiserName = activity.getStrOrganiserName();
        String strImg = activity.getStrImg();
        String strPhoto = activity.getStrPhoto();
        int nCurrentTime = activity.getnCurrentTime();
        int strEstart = activity.getStrEstart();
        long strEend = activity.getStrEend();
        String tv_state = "";
        // Default colour for upcoming and running activities; only the ended state switches to
        // text_black_talent.
        int color = R.color.bg_top_bar;
        // Both boundaries count as running: with start 100, end 200 and current 100, neither
        // comparison holds and the in-progress label is chosen.
        if (nCurrentTime < strEstart) {
            tv_state = context.getResources().getString(R.string.union_before);
        } else if (nCurrentTime > strEend) {
            tv_state = context.getResources().getString(R.string.union_end);
            color = R.color.text_black_talent;
        } else {
            tv_state = context.getResources().getString(R.string.union_ing);
        }
        // If the school-name view is not found, the row keeps only the visibility and click
        // listener already set, and no text or image is bound.
        if (tv_school_name == null) {
            return;
        }
        tv_school_name.setText(TextUtils.isEmpty(strOrganisationName) ? emptyText : strOrganisationName);
        tv_pass.setText(String.valueOf(nNumber));
        tv_theme.setText(TextUtils.isEmpty(strName) ? emptyText : strName);
        tv_union_name.setText(TextUtils.isEmpty(strOrganiserName) ? emptyText : strOrganiserName);
        theState.setText(tv_state);
        theState.setTextColor(context.getResources().getColor(color));
        // The cast requires the picture to sit inside a RelativeLayout; any other parent makes it
        // throw ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
        // The double width is truncated here, so 345.5 becomes 345, while the height was already
        // truncated in the constructor.
        layoutParams.width = (int) itemWidth;
        layoutParams.height = itemHeight;
        iv_pic.setLayoutParams(layoutParams);
        // A gray colour is set before the URL load is started.
        iv_pic.setImageResource(R.color.bg_line_gray);
        FrescoHelper.loadUrl(strImg, iv_pic);
        FrescoHelper.loadUrl(strPhoto, circleImageView_logo);
    }

    public void setDiscoveries(List<Discovery> discoveries) {
        this.activities = discoveries;
    }

    /**
     * Passing null stops click reporting.
     */
    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Receives the adapter position captured when the row was bound.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

}
