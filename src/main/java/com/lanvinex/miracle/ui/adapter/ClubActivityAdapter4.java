/*
 * Binds club activities into two-column cards showing the school, the participant count, the
 * theme, the organiser, a cover picture, a logo and a status label. The status comes from
 * comparing the item's current time with its start and end times, which picks both a label and a
 * text colour. The constructor computes card sizes once from the stored screen width. bindItem
 * applies the picture size and loads both images through FrescoHelper. A tap anywhere on the
 * content block reaches the optional listener with the bound position.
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

public class ClubActivityAdapter4 extends CustomRecyclerAdapter<ClubActivity> {

    private OnItemClickListener listener;
    private List<Discovery> discoveries;
    /**
     * Text shown in place of null or empty strings.
     */
    private final String placeholder = "";
    private double itemWidth = 0;
    private int picHeight = 0;
    private int logoHeight = 0;

    public void setDiscoveries(List<Discovery> discoveries) {
        this.discoveries = discoveries;
    }

    public ClubActivityAdapter4(Context context, List<ClubActivity> items, int itemRes) {
        super(context, items, itemRes);
        MiracleApp app = (MiracleApp) context.getApplicationContext();
        int mScreenWidth = app.getStoredScreenWidth();
        int padding = context.getResources().getDimensionPixelSize(R.dimen.item_space);
        // The screen width minus three item_space gaps, halved for two columns. A width of 1080
        // and padding of 30 give 495.0.
        itemWidth = (mScreenWidth - padding - padding - padding) / 2.0;
        // Cover pictures are taller than they are wide, at 210:297. For example, 495.0 * 297 / 210
        // is about 700.07, which is truncated to 700.
        picHeight = (int) (itemWidth * 297 / 210);
        logoHeight = (int) (itemWidth * 174 / 293);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onClick(int pos);
    }


    @Override
    public void bindItem(CustomRecyclerAdapter<ClubActivity>.ClickableListAdapter holder, ClubActivity item, final int pos) {
        final LinearLayout llytContent = (LinearLayout) holder.findViewById(R.id.item_club_act_llyt_content);
        // Visibility is set to VISIBLE on every bind, so a recycled holder always shows its
        // content block.
        llytContent.setVisibility(View.VISIBLE);
        llytContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(pos);
                }
            }
        });
        TextView schoolName = (TextView) holder.findViewById(R.id.item_club_act_tv_school_name);
        TextView person = (TextView) holder.findViewById(R.id.item_club_act_tv_person);
        TextView state = (TextView) holder.findViewById(R.id.tv_state_item_club_activity);
        TextView theme = (TextView) holder.findViewById(R.id.item_club_act_tv_theme);
        TextView unionName = (TextView) holder.findViewById(R.id.item_club_act_tv_union_name);
        SimpleDraweeView pic = (SimpleDraweeView) holder.findViewById(R.id.item_club_act_iv_pic);
        SimpleDraweeView logo = (SimpleDraweeView) holder.findViewById(R.id.item_club_act_civ_logo);

        String sAgencyName = item.getStrAgencyname();
        int numPerson = item.getnNumber();
        String sTheme = item.getStrName();
        String sUnionName = item.getStrOrganiserName();
        String sPic = item.getStrImg();
        String logoUrl = item.getStrPhoto();
        int nowTime = item.getnCurrentTime();
        int Stime = item.getStrEstart();
        long Etime = item.getStrEend();
        int bgColor = R.color.bg_top_bar;
        String sState = "";
        // There are three states. Before the start time the item is recruiting. After the end time
        // it has ended and gets a different text colour. Anything from start to end, both
        // included, is in progress. With a start of 100 and an end of 200, now 99 gives
        // recruiting, now 200 still gives in progress, and now 201 gives ended.
        if (nowTime < Stime) {
            sState = context.getResources().getString(R.string.union_recruiting);
        } else if (nowTime > Etime) {
            bgColor = R.color.text_black_talent;
            sState = context.getResources().getString(R.string.union_end);
        } else {
            sState = context.getResources().getString(R.string.union_ing);
        }

        // The click listener is already attached when this early return happens. A layout without
        // the school-name view therefore still passes taps on but shows no data.
        if (schoolName == null) {
            return;
        }
        schoolName.setText(TextUtils.isEmpty(sAgencyName) ? placeholder : String.valueOf(sAgencyName));
        // The participant count is shown as it is, including 0.
        person.setText(String.valueOf(numPerson));
        theme.setText(TextUtils.isEmpty(sTheme) ? placeholder : sTheme);
        unionName.setText(TextUtils.isEmpty(sUnionName) ? placeholder : sUnionName);
        state.setText(sState);
        state.setTextColor(context.getResources().getColor(bgColor));

        RelativeLayout.LayoutParams lpManager = (RelativeLayout.LayoutParams) pic.getLayoutParams();
        lpManager.width = (int) itemWidth;
        lpManager.height = picHeight;
        pic.setLayoutParams(lpManager);
        // A gray fill replaces the previous picture of a recycled holder before the new URL is
        // loaded.
        pic.setImageResource(R.color.bg_line_gray);
        FrescoHelper.loadUrl(sPic, pic);

        FrescoHelper.loadUrl(logoUrl, logo);
    }


}
