/*
 * Binds one row of a ranking list with a rank badge, the name and, for the first ten rows, a
 * counter from the model. Only the first row shows the header view and its line.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.CampusRankingModel;

import java.util.List;

/**
 * @Description 排行榜adapter
 */
public class CampusRankingAdapter extends CustomRecyclerAdapter<CampusRankingModel> {


    public CampusRankingAdapter(Context context, List<CampusRankingModel> data , int layout) {
        super(context, data, layout);

    }

    @Override
    public void convertView(CustomRecyclerAdapter<CampusRankingModel>.ViewHolder holder, CampusRankingModel data, int position) {
        // Both views are set on every bind, visible at position 0 and gone elsewhere, so a
        // recycled first row leaves no header on other rows.
        holder.findView(R.id.ritem_campus_ranking_view).setVisibility(position == 0?View.VISIBLE:View.GONE);
        holder.findView(R.id.ritem_campus_ranking_line).setVisibility(position == 0?View.VISIBLE:View.GONE);
        // The rank is position plus one, so position 0 shows "1" and 998 shows "999", while 999
        // and beyond show "999+".
        if(position < 999) {
            ((TextView) holder.findView(R.id.ritem_campus_ranking_ranking_num)).setText((position + 1)+"");
        }else{
            ((TextView) holder.findView(R.id.ritem_campus_ranking_ranking_num)).setText("999+");
        }
        // Positions 0 to 2 get the pink badge and every later row the yellow one.
        if(position < 3){
            holder.findView(R.id.ritem_campus_ranking_ranking_num).setBackgroundResource(R.drawable.bg_corner_pink_11);
        }else if(position>=3){
            holder.findView(R.id.ritem_campus_ranking_ranking_num).setBackgroundResource(R.drawable.bg_corner_yellow_talent);
        }
        // Only the first ten rows show the number block with the school's count of moments.
        if((position - 10) < 0){
            holder.findView(R.id.ritem_campus_ranking_num_llyt).setVisibility(View.VISIBLE);
            ((TextView)holder.findView(R.id.ritem_campus_ranking_tv_number)).setText(data.getNCounter()+"");
        }else{
            holder.findView(R.id.ritem_campus_ranking_num_llyt).setVisibility(View.GONE);
        }
       ((TextView)holder.findView(R.id.ritem_campus_ranking_ranking_name)).setText(data.getStrAgentName());
    }
}
