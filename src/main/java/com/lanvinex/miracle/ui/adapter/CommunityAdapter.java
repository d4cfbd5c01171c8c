/*
 * ListView adapter that shows each Community as a photo and a name in the item_search_user layout.
 * getView inflates the layout once per new row and caches the two views in a CommunityViewHolder
 * stored as the view's tag. When the list hands back a recycled view, the holder is read from the
 * tag and the views are rebound. A null community list is treated as empty by getCount and
 * getItem.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Community;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class CommunityAdapter extends BaseAdapter {

    private List<Community> communities;
    private Context context;

    public CommunityAdapter(Context context, List<Community> communities) {
        this.communities = communities;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list asks for no views.
        return communities != null ? communities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when the whole list is null; an out-of-range position still throws
        // from List.get.
        return communities != null ? communities.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommunityViewHolder holder;
        if (convertView == null) {
            holder = new CommunityViewHolder();
            // Inflated without a parent, so layout params on the XML root are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_user, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.griditem_hot_jobs_tv_job_name);
            holder.photoView = (SimpleDraweeView) convertView.findViewById(R.id.griditem_hot_jobs_riv_job);
            convertView.setTag(holder);
        } else {
            holder = (CommunityViewHolder) convertView.getTag();
        }
        Community community = communities.get(position);
        // A null photo URL skips the load call entirely.
        if (community.getStrOrganizationPhoto() != null) {
            FrescoHelper.loadUrl(community.getStrOrganizationPhoto(),holder.photoView );


        }
        // Null and empty names both end up as an empty string, which clears a recycled row's
        // previous name.
        if (community.getStrOrganizationName() != null) {
            String strName = community.getStrOrganizationName();
            holder.nameView.setText(TextUtils.isEmpty(strName) ? "" : strName);
        } else {
            holder.nameView.setText("");
        }
        return convertView;
    }

    /**
     * Views found once at inflation and reused through the row's tag.
     */
    public static class CommunityViewHolder {
        TextView nameView;
        SimpleDraweeView photoView;
    }

}
