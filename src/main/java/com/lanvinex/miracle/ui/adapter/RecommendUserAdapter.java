/*
 * Binds recommended users into grid cells through CommonAdapter's convertView hook. Each cell
 * shows the user's nickname and photo. Tapping the photo opens that user's profile in SubActivity,
 * except when the user is the one signed in. The constructor computes itemWidth from
 * getStoredScreenWidth().
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.CommonViewHolder;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class RecommendUserAdapter extends CommonAdapter {

    private int itemWidth = 0;

    @Override
    public void convertView(CommonViewHolder holder, Object item, int position) {
        // Every element of the list must be a User, because the cast fails for anything else.
        bindView(holder, (User) item, position);
    }

    public RecommendUserAdapter(Context context, List list, int layoutId) {
        super(context, list, layoutId);

        // The cast requires the application object to be a MiracleApp.
        MiracleApp applicationContext = (MiracleApp) context.getApplicationContext();

        // Half of getStoredScreenWidth(), truncated, minus three 16 offsets. For example, 1080 gives 540 -
        // 48 = 492.
        itemWidth = (int) (MiracleApp.getStoredScreenWidth() * 0.5) - 16 - 16 - 16;
    }

    public void bindView(final CommonViewHolder holder, final User t, final int position) {

        TextView nickName = (TextView) holder.getView(R.id.griditem_recommend_user_tv);
        SimpleDraweeView photo = (SimpleDraweeView) holder.getView(R.id.griditem_recommend_user_iv);
        ImageView selectIcon = (ImageView) holder.getView(R.id.griditem_recommend_user_icon_select);

        // An empty nickname or a null photo clears the recycled view's previous content.
        nickName.setText(TextUtils.isEmpty(t.getStrNickName()) ? "" : t.getStrNickName());
        FrescoHelper.loadUrl(t.getStrPhoto(), photo);

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids are compared as strings, so tapping the signed-in user's own photo does
                // nothing; any other user opens FragmentID 44 with rcuserid and rcname.
                if (!String.valueOf(t.getnUserID()).equals(NetClient.getUserId())) {
                    Intent intent = new Intent();
                    intent.setClass(context, SubActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("rcuserid", t.getnUserID());
                    bundle.putString("rcname", t.getStrNickName());
                    bundle.putInt("FragmentID", 44);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });

    }
}
