/*
 * Fills ranking rows from ArrUserRankList entries for a CommonAdapter list and opens a user page
 * when a row is tapped. bindItem turns the rank, nickname, agency name and fan count into text,
 * loads the photo with FrescoHelper and picks a badge background by rank. It also attaches a
 * RankingClickListener that holds the row's position. That listener reads the entry back from the
 * adapter's datas list and starts SubActivity with the user id, the nickname and a fragment id in
 * a Bundle.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.ArrUserRankList;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.CommonViewHolder;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class TalentRankingAdapter extends CommonAdapter {

    public TalentRankingAdapter(Context context, List datas, int layoutId) {
        super(context, datas, layoutId);
    }

    public void bindItem(CommonViewHolder viewHolder, ArrUserRankList arrUserRankList, int groupPos) {

        // Ranks above 999 show as "999+" and others as their number, so 1200 gives "999+" and 42
        // gives "42".
        String strRank = String.valueOf(arrUserRankList.getnRank() > 999 ? "999+" : arrUserRankList.getnRank());
        String strNickName = String.valueOf(arrUserRankList.getStrNickName());
        String strOpusSchoolName = String.valueOf(arrUserRankList.getStrAgencyName());
        String strOpusFavourites = String.valueOf(arrUserRankList.getnFan());

        SimpleDraweeView avatar = (SimpleDraweeView) viewHolder.getView(R.id.fragitem_talent_ranking_img_avatar);
        ImageView integral = (ImageView) viewHolder.getView(R.id.fragitem_talent_ranking_day_iv_integral);
        TextView ranking = (TextView) viewHolder.getView(R.id.fragitem_talent_ranking_day_ranking_num);
        TextView nickname = (TextView) viewHolder.getView(R.id.fragitem_talent_ranking_day_tv_nickname);
        TextView orgName = (TextView) viewHolder.getView(R.id.fragitem_talent_ranking_tv_school_name);
        TextView favourites = (TextView) viewHolder.getView(R.id.fragitem_talent_ranking_day_tv_integral);
        LinearLayout showInfo = (LinearLayout) viewHolder.getView(R.id.fragitem_talent_ranking_llyt_all);

        // The same fan icon is set on every row whatever the rank.
        integral.setImageResource(R.drawable.ic_fan);

        ranking.setText(TextUtils.isEmpty(strRank) ? "" : strRank);

        nickname.setText(TextUtils.isEmpty(strNickName) ? "" : strNickName);

        orgName.setText(TextUtils.isEmpty(strOpusSchoolName) ? "" : strOpusSchoolName);

        favourites.setText(TextUtils.isEmpty(strOpusFavourites) ? "0" : strOpusFavourites);

        FrescoHelper.loadUrl(arrUserRankList.getStrPhoto(), avatar);

        // Ranks 3 and below get the yellow badge, and any rank above 3 gets the gray one.
        if (arrUserRankList.getnRank() > 3) {

            ranking.setBackgroundResource(R.drawable.bg_corner_gray_talent);

        } else {

            ranking.setBackgroundResource(R.drawable.bg_corner_yellow_talent);

        }

        // A new listener on each bind replaces the one left on a recycled row, so taps use the
        // current position.
        showInfo.setOnClickListener(new RankingClickListener(groupPos));

    }

    private class RankingClickListener implements View.OnClickListener {

        int position;

        public RankingClickListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // Acts only when the tapped view is the row layout this listener was attached to.
            if (v.getId() == R.id.fragitem_talent_ranking_llyt_all) {

                Intent intent = new Intent();
                intent.setClass(context, SubActivity.class);
                Bundle bundle = new Bundle();
                // The entry is fetched from datas at click time by the stored position, so it
                // reflects the list as it is at that moment.
                bundle.putInt("rcuserid", ((ArrUserRankList) datas.get(position)).getnUserID());
                bundle.putString("rcname", ((ArrUserRankList) datas.get(position)).getStrNickName());
                // SubActivity reads the id, the name and the FragmentID value under these exact
                // keys, so the receiving side must use the same names.
                bundle.putInt("FragmentID", 44);
                intent.putExtras(bundle);
                context.startActivity(intent);


            }
        }

    }

    @Override
    public void convertView(CommonViewHolder holder, Object o, int groupPos) {
        bindItem(holder, (ArrUserRankList) o, groupPos);
    }
}
