/*
 * Binds one ranked community per list row: rank number, avatar, name and school, then either an
 * experience bar or a sponsorship bar depending on mode, and optionally an apply tag. convertView
 * casts each item to Community and hands it to bindView, which looks up the row's views through
 * the holder and fills them. setMode and setShowApplyTag only change fields that bindView reads,
 * so they take effect on rows bound after the call.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.impl.community.CommunityRankListFragment;
import com.lanvinex.miracle.model.Community;
import com.lanvinex.miracle.util.CommonViewHolder;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class CommunityRankAdapter2 extends CommonAdapter  {
    /**
     * These view fields only hold the row being bound; bindView reassigns every one from the
     * holder before reading it, so nothing carries over between rows.
     */
    private TextView tvRankNum;
    private SimpleDraweeView imgAvatar;
    private TextView tvCommunityName, tvCommunitySchool, tvExp, tvSponsorship;
    private ProgressBar pbExp;
    private LinearLayout llytExp;
    private RelativeLayout rlytWallet;
    private View viewTag;
    private View rlytItem;
    /**
     * When false, bindView leaves the apply tag and the row background untouched.
     */
    private boolean showApplyTag = true;
    /**
     * Compared with CommunityRankListFragment.PAGE_POWER: a match shows experience, and any other
     * value shows sponsorship. It holds 0 until setMode is called.
     */
    private int mode;

    @Override
    public void convertView(CommonViewHolder holder, Object o, int position) {
        bindView(holder, (Community) o, position);
    }

    public CommunityRankAdapter2(Context context, List data, int layoutId) {
        super(context, data, layoutId);
    }

    public void bindView(CommonViewHolder holder, Community item, int position) {
        tvRankNum = (TextView) holder.getView(R.id.item_community_rank_tv_rank_num);
        imgAvatar = (SimpleDraweeView) holder.getView(R.id.item_community_rank_img_avatar);
        tvCommunityName = (TextView) holder.getView(R.id.item_community_rank_tv_community_name);
        tvCommunitySchool = (TextView) holder.getView(R.id.item_community_rank_tv_community_school);
        pbExp = (ProgressBar) holder.getView(R.id.frag_community_pb_exp);
        tvExp = (TextView) holder.getView(R.id.item_community_rank_tv_community_exp);
        tvSponsorship = (TextView) holder.getView(R.id.item_community_rank_tv_sponsorship);
        rlytWallet = (RelativeLayout) holder.getView(R.id.item_community_rank_rlyt_wallet);
        llytExp = (LinearLayout) holder.getView(R.id.item_community_rank_llyt_community_exp);
        viewTag = holder.getView(R.id.item_community_rank_view_tag);
        rlytItem = holder.getView(R.id.item_community_rank_rlyt_item);

        String communityName = item.getStrOrganizationName();
        int rankNum = item.getNRanking();
        String imgUrl = item.getStrOrganizationPhoto();
        String school = item.getStrAgencyName();
        int expMax = item.getNTotalExp();
        int exp = item.getNNowExp();
        int sponsorship = item.getNSponsorship();
        int sponsorShipTotal = item.getnTotalSponsorship();
        item.getNIsAdmin();
        int applyStatus = item.getNApplyStatus();
        // Ranks above three are grey; three or below use the top-bar colour, and that includes 0
        // and negative ranks.
        int rankNumColor = rankNum > 3 ? R.color.gray_40 : R.color.bg_top_bar;

        // Ranks outside 1..999 all display as "999+", so 1000 and 0 both do, while 42 shows as
        // "42".
        String rankNumText = rankNum > 999 || rankNum < 1 ? "999+" : String.valueOf(rankNum);
        tvRankNum.setText(TextUtils.isEmpty(rankNumText) ? "" : rankNumText);
        tvRankNum.setTextColor(context.getResources().getColor(rankNumColor));
        FrescoHelper.attachController(imgAvatar, FrescoHelper.buildController(imgUrl));
        tvCommunityName.setText(TextUtils.isEmpty(communityName) ? "" : communityName);
        tvCommunitySchool.setText(TextUtils.isEmpty(school) ? "" : school);

        // Progress is a whole percent from integer division, on the 0..100 scale the bar is given.
        int progress = 100;
        if (mode == CommunityRankListFragment.PAGE_POWER) {
            // A current value at or past a non-zero maximum is capped at 100.
            if (exp >= expMax && expMax != 0) {
                progress = 100;
            } else {
                // Example: exp 30 of expMax 120 gives 30*100/120 = 25. A zero maximum or a
                // non-positive exp gives 0 instead of dividing by zero.
                progress = exp > 0 && expMax != 0 ? exp * 100 / expMax : 0;
            }
            // Only one of the two blocks is visible at a time. INVISIBLE rather than GONE keeps
            // the hidden block's space in the layout, so rows line up in both modes.
            llytExp.setVisibility(View.VISIBLE);
            rlytWallet.setVisibility(View.INVISIBLE);
            pbExp.setProgress(progress);
            tvExp.setText(String.valueOf(exp));
        }else {
            if (sponsorship >= sponsorShipTotal && sponsorShipTotal != 0) {
                progress = 100;
            } else {
                progress = sponsorship > 0 && sponsorShipTotal != 0 ? sponsorship * 100 / sponsorShipTotal : 0;
            }
            llytExp.setVisibility(View.INVISIBLE);
            rlytWallet.setVisibility(View.VISIBLE);
            tvSponsorship.setText(String.valueOf(sponsorship));
            pbExp.setProgress(progress);
        }

        if (showApplyTag) {
            viewTag.setVisibility(applyStatus == 1 ? View.VISIBLE : View.INVISIBLE);
            // Rows with apply status 1 get the tag and a flat gray background, and all others get
            // the selector background, so a recycled row is reset either way.
            rlytItem.setBackgroundResource(applyStatus == 1 ? R.color.gray_50 : R.drawable.selector_item_bg);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setShowApplyTag(boolean showApplyTag) {
        this.showApplyTag = showApplyTag;
    }
}
