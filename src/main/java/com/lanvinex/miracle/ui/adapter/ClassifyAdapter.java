/*
 * Binds Classify records into rows of a CommonAdapter-based list. convertView casts each item and
 * hands it to bindItem, which fills a name label, an image and a selection checkbox that it looks
 * up through the shared CommonViewHolder.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.sql.model.Classify;
import com.lanvinex.miracle.util.CommonViewHolder;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class ClassifyAdapter extends CommonAdapter{

    private int itemWidth = 0;
    public ClassifyAdapter(Context context, List datas, int layoutId) {
        super(context, datas, layoutId);
        // Half the stored screen width minus three 16-pixel margins, so a 1080-wide screen gives
        // 540 - 48 = 492.
        itemWidth = (int) (MiracleApp.getStoredScreenWidth()*0.5)-16-16-16;
    }

    public void bindItem(CommonViewHolder viewHolder,Classify classify,int groupPos){
        TextView tv = (TextView) viewHolder.getView(R.id.griditem_recommend_group_tv);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) viewHolder.getView(R.id.griditem_recommend_group_iv);
        CheckBox iconSelect = (CheckBox)viewHolder.getView(R.id.icon_select);
        // The checkbox only shows state, so it stays unfocusable and unclickable and taps reach
        // the row itself instead of toggling the box.
        iconSelect.setFocusable(false);
        iconSelect.setClickable(false);
        // A null name or picture clears the previous text or image.
        if(classify.getName()!=null){
            tv.setText(classify.getName());
        }else{
            tv.setText("");
        }
        // A null or zero isselected value hides the checkmark, and any other number shows it.
        if(classify.getIsselected()==null||classify.getIsselected()==0){
            iconSelect.setVisibility(View.GONE);
        }else{
            iconSelect.setVisibility(View.VISIBLE);
        }
        if(classify.getPic()!=null){
            FrescoHelper.loadUrl(classify.getPic(),simpleDraweeView);
        }else{
            simpleDraweeView.setImageURI((Uri) null);
        }
    }

    @Override
    public void convertView(CommonViewHolder holder, Object o, int groupPos) {
        bindItem(holder,(Classify) o,groupPos);
    }

}
