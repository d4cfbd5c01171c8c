/*
 * Binds RecommendInteresting items into grid cells, each with a name, a photo and a selection
 * check box. The constructor derives itemWidth from the stored screen width. bindInteresting sets
 * the text, check box visibility and image of each recycled cell.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.RecommendInteresting;
import com.lanvinex.miracle.util.CommonViewHolder;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class InterestingAdapter extends CommonAdapter {

    private int itemWidth = 0;

    @Override
    public void convertView(CommonViewHolder holder, Object item, int position) {
        bindInteresting(holder, (RecommendInteresting)item, position);
    }

    public InterestingAdapter(Context context, List datas, int layoutId) {
        super(context, datas, layoutId);
        MiracleApp miracleApp = (MiracleApp)context.getApplicationContext();
        // Half of getStoredScreenWidth minus three 16 px margins. For example, 1080 gives 540 - 48 = 492.
        itemWidth = (int) (MiracleApp.getStoredScreenWidth() * 0.5) - 16 - 16 - 16;
    }

    public void bindInteresting(CommonViewHolder holder, RecommendInteresting interesting, int position) {
        TextView tvName = (TextView)holder.getView(R.id.griditem_recommend_intereting_tv);
        SimpleDraweeView riv = (SimpleDraweeView)holder.getView(R.id.griditem_recommend_intereting_iv);
        CheckBox cb = (CheckBox)holder.getView(R.id.icon_select);
        RelativeLayout root = (RelativeLayout)holder.getView(R.id.item_recommend_intereting);
        // The check box is display only. Because it can't take focus or clicks, touches fall
        // through to the row and the list's item click.
        cb.setFocusable(false);
        cb.setClickable(false);

        // A null name shows empty text, so a recycled row keeps nothing from its previous use.
        if (interesting.getStrName() != null) {
            tvName.setText(interesting.getStrName());
        } else {
            tvName.setText("");
        }

        // nIsSelect 0 hides the check box; any other value shows it.
        if (interesting.getnIsSelect() == 0) {
            cb.setVisibility(View.GONE);
        } else {
            cb.setVisibility(View.VISIBLE);
        }

        // A null photo clears the controller so a recycled cell drops its previous image. An empty
        // string still goes to loadUrl.
        if (interesting.getStrPhoto() != null) {
            FrescoHelper.loadUrl(interesting.getStrPhoto(), riv);
        } else {
            riv.setController(null);
        }
    }
}
