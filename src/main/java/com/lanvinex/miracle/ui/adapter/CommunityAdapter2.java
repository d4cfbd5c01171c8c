/*
 * Binds Community records into list rows. Each row shows organisation and school names, activity,
 * follower and member counts, the logo, a star rating and a summary. Binding goes through
 * convertView, which casts each item and calls bindCommunity.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Community;
import com.lanvinex.miracle.util.CommonViewHolder;
import com.lanvinex.miracle.util.PhoneNumberValidator;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class CommunityAdapter2 extends CommonAdapter {
    /**
     * This field hides the inherited context; both are set to the same object in the constructor.
     */
    private Context context;
    private List<Community> communities;

    public CommunityAdapter2(Context context, List communities, int layoutId) {
        super(context, communities, layoutId);
        this.context = context;
        this.communities = communities;
    }

    @Override
    public void convertView(CommonViewHolder holder, Object community, int position) {
        Community community1 = (Community) community;
        bindCommunity(holder, community1, position);
    }

    public void bindCommunity(CommonViewHolder holder, Community community, int position) {
        TextView organizationsName =  (TextView) holder.getView(R.id.frag_community_page_tv_community_name);
        TextView school = (TextView)holder.getView(R.id.frag_community_page_tv_school_name);
        TextView activityCout = (TextView) holder.getView(R.id.frag_community_page_tv_community_act);
        TextView focus = (TextView) holder.getView(R.id.frag_community_page_tv_community_focus);
        TextView memberNumber = (TextView) holder.getView(R.id.frag_community_page_tv_community_member);
        SimpleDraweeView icon = (SimpleDraweeView) holder.getView(R.id.item_club_info_iv);
        RatingBar barStar = (RatingBar) holder.getView(R.id.frag_club_info_ratingBar);
        TextView summaryInfo = (TextView) holder.getView(R.id.frag_community_page_tv_community_content);
        // Null names and photo are skipped, so the view keeps whatever it showed for the item
        // bound before it.
        if (community.getStrOrganizationName() != null) {
            organizationsName.setText(community.getStrOrganizationName());
        }
        if (community.getStrAgencyName() != null) {
            school.setText(community.getStrAgencyName());
        }
        // Prepending "" turns the counts into text, so setText is not given a number.
        activityCout.setText(""+community.getNActivityCount());
        focus.setText("" + community.getNFollowCount());
        memberNumber.setText(""+community.getNOrganizationMemberCount());
        if (community.getStrOrganizationPhoto() != null) {
            FrescoHelper.attachController(icon, FrescoHelper.buildController(community.getStrOrganizationPhoto()));
        }
        // The star value is only parsed when it is non-null and passes isNumeric; e.g. "4" gives a
        // rating of 4.
        if (community.getNStar() != null && PhoneNumberValidator.isNumeric(community.getNStar())) {
            barStar.setRating(Integer.valueOf(community.getNStar()));
        }
        // The condition is only true for a null summary, which then shows the default text; an
        // empty string is set as is and shows a blank summary.
        if (community.getStrOrganizationSummary() == null && TextUtils.isEmpty(community.getStrOrganizationSummary())) {
            summaryInfo.setText(context.getResources().getString(R.string.community_summary));
        }else {
            summaryInfo.setText(community.getStrOrganizationSummary());
        }
    }
}
