/*
 * Supplies the pages of a header carousel, one per Discovery, each with a banner photo and,
 * depending on the data, a join count and a row of follower avatars. instantiateItem builds each
 * page on demand. It inflates the layout, reveals optional views based on the list size and the
 * Discovery's counts, and hides the loading indicator. It then loads the photo through Fresco and
 * wires a tap to open the Discovery's share URL through UrlNavigator. updateData refills the list
 * in place and, with getItemPosition returning POSITION_NONE, makes the ViewPager rebuild all
 * pages.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Discovery;
import com.lanvinex.miracle.util.DensityUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.link.UrlNavigator;
import com.lanvinex.miracle.view.HorizontalListView;

import java.util.List;

public class HeadViewPagerAdapter extends PagerAdapter {

    private List<Discovery> discoveries;
    private LayoutInflater inflater;
    private Context context;

    public HeadViewPagerAdapter(Context context, List<Discovery> discoveries) {
        this.context = context;
        this.discoveries = discoveries;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return discoveries == null ? 0 : discoveries.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.i("instantiateItem", "instantiateItem");
        final Discovery discovery = discoveries.get(position);
        List mHeaderAvatars = discovery.getArrFollowUserList();
        View view = inflater.inflate(R.layout.item_discovery_header_view, container, false);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.iv_discovery_header_view);
        TextView join_num_text = (TextView) view.findViewById(R.id.tv_empty);
        // The tv_empty view is made visible only when the carousel has more than one page; with a
        // single Discovery it keeps its layout default.
        if (discoveries != null && discoveries.size() > 1) {
            join_num_text.setVisibility(View.VISIBLE);
        }

        if (discovery.getnJoinCount() > 0) {
            // Produces text such as "12 " followed by the organization_text5 string; a count of
            // zero or less leaves the join-count view in its layout state.
            String head_join_num_text = discovery.getnJoinCount() + " " + context.getString(R.string.organization_text5);
            TextView mHeadJoinNum = (TextView) view.findViewById(R.id.tv_discovery_header_view_join_num);
            mHeadJoinNum.setVisibility(View.VISIBLE);
            mHeadJoinNum.setText(head_join_num_text);
        }
        // The loading indicator is hidden on every page, whatever the data.
        view.findViewById(R.id.gif_tp_load).setVisibility(View.GONE);

        // the avatar strip is only shown once there are at least seven followers
        if (mHeaderAvatars != null && mHeaderAvatars.size() >= 7) {
            Log.i("mHeaderAvatars", mHeaderAvatars.size() + "");
            HorizontalListView listView = (HorizontalListView) view.findViewById(R.id.item_discovery_header_view_hlv_avatar);
            AvatarAdapter avatarAdapter = new AvatarAdapter(context, mHeaderAvatars);
            // The strip is sized in code to 280 by 40 dp, converted to pixels for the current
            // density. It gets a 16 dp bottom margin and is pinned to the bottom, centered
            // horizontally in its RelativeLayout parent.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(context, 280.0F), DensityUtil.dpToPx
                    (context, 40.0F));
            params.setMargins(0, 0, 0, DensityUtil.dpToPx(context, 16.0F));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            listView.setVisibility(View.VISIBLE);
            listView.setLayoutParams(params);
            listView.setAdapter(avatarAdapter);
        }

        simpleDraweeView.setVisibility(View.VISIBLE);
        simpleDraweeView.setImageBitmap(null);
        FrescoHelper.loadUrl(discovery.getStrPhoto(), simpleDraweeView);
        container.addView(view, 0);
        simpleDraweeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UrlNavigator.navigate(context, discovery.getStrShareUrl());
            }
        });
        return view;
    }

    /**
     * Clears and refills the list held since construction, so the caller's list object is changed
     * as well; notifyDataSetChanged then triggers the page rebuild.
     */
    public void updateData(List<Discovery> ls) {
        discoveries.clear();
        discoveries.addAll(ls);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
