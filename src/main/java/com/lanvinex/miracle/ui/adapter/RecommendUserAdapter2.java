/*
 * Binds RecommendUser items into grid cells, each showing a nickname, a photo and a selected
 * marker. The constructor computes itemWidth from the stored screen width, and bindUser fills each
 * recycled cell.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.RecommendUser;
import com.lanvinex.miracle.util.CommonViewHolder;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

/**
 * 推荐添加好友的列表
 */
public class RecommendUserAdapter2 extends CommonAdapter {

    private int itemWidth = 0;

    @Override
    public void convertView(CommonViewHolder holder, Object item, int position) {
        bindUser(holder, (RecommendUser)item, position);
    }

    public RecommendUserAdapter2(Context context, List datas, int layoutId) {
        super(context, datas, layoutId);
        MiracleApp miracleApp = (MiracleApp)context.getApplicationContext();
        // Half of getStoredScreenWidth minus three 16 px margins. For example, 1080 gives 540 - 48 = 492.
        itemWidth = (int) (MiracleApp.getStoredScreenWidth() * 0.5) - 16 - 16 - 16;
    }

    public void bindUser(CommonViewHolder holder, RecommendUser user, int position) {
        TextView tv = (TextView)holder.getView(R.id.griditem_recommend_user_tv);
        SimpleDraweeView riv = (SimpleDraweeView)holder.getView(R.id.griditem_recommend_user_iv);
        ImageView cb = (ImageView)holder.getView(R.id.griditem_recommend_user_icon_select);

        // An empty nickname clears a recycled row's earlier text.
        tv.setText(TextUtils.isEmpty(user.getStrNickName()) ? "" : user.getStrNickName());

        // Only nIsSelect == 1 shows the marker; any other value hides it.
        cb.setVisibility(user.getnIsSelect() == 1 ? View.VISIBLE : View.GONE);

        // A null photo URL shows the placeholder.
        FrescoHelper.loadUrl(user.getStrPhoto(), riv);
    }
}
