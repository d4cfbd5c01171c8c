/*
 * Binds outstanding-classmate records into RecyclerView rows built from a caller-supplied layout,
 * through the convert hook of CustomRecyclerAdapter. The constructor derives row and photo sizes
 * once from the stored screen width, and each bind applies them to the row and photo views before
 * Fresco loads the photo. The ranking number and like count are shown only when the adapter was
 * created with hasRanking. Row taps and like taps are forwarded by bound position to listeners
 * registered through the two setters; with no listener set, taps do nothing.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.OutStandingClassmate;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

/**
 * ClassmateListAdapter 优秀同学列表适配器
 *
 */
public class ClassmateListAdapter extends CustomRecyclerAdapter<OutStandingClassmate> {

    /**
     * Pixel sizes for the photo, held as doubles but cast to int when applied in convert.
     */
    private double photoWidthRatio = 0;
    private double photoHeightRatio = 0;

    /**
     * Set once from the constructor's hasRanking flag; it controls both the ranking number and the
     * like count view.
     */
    private boolean showRanking;

    private int itemHeight = 0;

    private ClassmateListAdapterListener itemClickListener;
    private OnLikeClickListener likeClickListener;

    public ClassmateListAdapter(Context context, List<OutStandingClassmate> dataList, int itemLayout, boolean hasRanking) {
        super(context, dataList, itemLayout);

        MiracleApp miracleApp = (MiracleApp) context.getApplicationContext();
        int screenWidth = miracleApp.getStoredScreenWidth();

        // Row height is 137 per 320 of screen width with integer division, so a 720 px screen
        // gives 137*720/320 = 308.
        itemHeight = 137 * screenWidth / 320;

        // The width is computed in int before widening: 122*720/488 = 180 on a 720 px screen, and
        // the height is then 180*1.375 = 247.5, applied as 247.
        photoWidthRatio = 122 * screenWidth / 488;
        photoHeightRatio = photoWidthRatio * 1.375;

        showRanking = hasRanking;
    }

    @Override
    public void convert(CustomRecyclerAdapter<OutStandingClassmate>.ViewHolder viewHolder, final OutStandingClassmate model, final int position) {
        SimpleDraweeView classmate_iv = (SimpleDraweeView) viewHolder.getView(R.id.item_classmate_outstanding_iv);
        TextView name_tv = (TextView) viewHolder.getView(R.id.outstanding_name);
        TextView job_tv = (TextView) viewHolder.getView(R.id.outstanding_job);
        TextView ward_tv = (TextView) viewHolder.getView(R.id.outstanding_ward);
        RelativeLayout outstanding_classmate_layout = (RelativeLayout) viewHolder.getView(R.id.outstanding_layout);

        TextView rangking_tv = (TextView) viewHolder.getView(R.id.outstanding_ranking_num);
        TextView like_num_tv = (TextView) viewHolder.getView(R.id.outstanding_like_num);

        name_tv.setText(model.getStrRealname());
        job_tv.setText(model.getStrCareer());
        ward_tv.setText(model.getStrHonor());
        // Ranks are 1-based list positions, so the first row shows 1; the value does not come from
        // the model.
        rangking_tv.setText(position + 1 + "");
        like_num_tv.setText("" + model.getnUppercount());

        rangking_tv.setVisibility(showRanking ? View.VISIBLE : View.GONE);

        like_num_tv.setVisibility(showRanking ? View.VISIBLE : View.GONE);

        // A status of 0 picks the plain like icon, and any other status picks the pressed icon.
        Drawable voteIcon = context.getResources().getDrawable(
                model.getnAlumniUpperStatus() == 0 ? R.drawable.like_icon : R.drawable.like_icon_press);

        like_num_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, voteIcon, null);

        // The casts require the photo to sit inside a RelativeLayout and outstanding_layout to be
        // the row root that RecyclerView lays out; otherwise they throw ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) classmate_iv.getLayoutParams();

        lp.height = (int) photoHeightRatio;
        lp.width = (int) photoWidthRatio;
        classmate_iv.setLayoutParams(lp);

        RecyclerView.LayoutParams itemLp = (RecyclerView.LayoutParams) outstanding_classmate_layout.getLayoutParams();
        itemLp.height = itemHeight;
        outstanding_classmate_layout.setLayoutParams(itemLp);

        FrescoHelper.loadUrl(model.getStrPhoto(), classmate_iv);

        // The listener reports the position captured at bind time, not one looked up at click
        // time.
        outstanding_classmate_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(position);
                }
            }
        });

        like_num_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Taps are forwarded only while the status is 0, so a classmate whose status is
                // non-zero cannot be liked again from this row.
                if (likeClickListener != null && model.getnAlumniUpperStatus() == 0) {
                    likeClickListener.onLikeClick(position);
                }
            }
        });
    }


    public void setOnItemClickListener(ClassmateListAdapterListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnLikeClickListener(OnLikeClickListener likeClickListener){
        this.likeClickListener = likeClickListener;
    }

    public interface OnLikeClickListener{
        public void onLikeClick(int position);
    }

    public interface ClassmateListAdapterListener {
        public void onClick(int classmatePosition);
    }
}
