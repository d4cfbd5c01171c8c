/*
 * Binds a feed of union activities. Each row shows the organization photo and name, the activity
 * name in hash marks, a relative time, a like count and a like icon that depends on the user's
 * like status. The like button, the photo and the whole layout each pass a tap to
 * ClickableListAdapter's listener with the tapped view and the row position, so the receiver tells
 * them apart by the view. UnionActivityHolder caches each row's child views in the row tag.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.UnionActivity;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class UnionActivityAdapter2 extends ClickableListAdapter {

    private Context context;
    private List<UnionActivity> activities;

    public UnionActivityAdapter2(Context context, List<UnionActivity> activities) {
        this.activities = activities;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return activities == null ? 0 : activities.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the activity.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        UnionActivityHolder holder;

        if (convertView == null) {
            holder = new UnionActivityHolder();

            convertView = View.inflate(context, R.layout.item_union_activity, null);

            holder.layout = convertView.findViewById(R.id.ll_union_activity);
            holder.photo = (SimpleDraweeView) convertView.findViewById(R.id.img_tp_photo);
            holder.picture = (SimpleDraweeView) convertView.findViewById(R.id.img_tp_pic);
            holder.loadingView = convertView.findViewById(R.id.gif_tp_load);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_tp_name);
            holder.subNameText = (TextView) convertView.findViewById(R.id.tv_sub_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_tp_time);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_tp_content);
            holder.likeButton = (Button) convertView.findViewById(R.id.bt_tp_right);
            convertView.setTag(holder);
        } else {
            holder = (UnionActivityHolder) convertView.getTag();
        }

        // The loading view is made visible and the picture cleared before the new image is
        // requested, so a recycled row does not show the previous activity's picture.
        holder.loadingView.setVisibility(View.VISIBLE);
        holder.picture.setImageBitmap(null);

        UnionActivity activity = activities.get(position);

        String organizationName = activity.getStrOrganizationName();
        String activityName = activity.getStrActivityName();
        String organizationPhoto = activity.getStrOrganizationPhoto();
        String activityPhoto = activity.getStrActivityPhoto();
        String goodCount = String.valueOf(activity.getnGoodCount());

        // Current time is divided from milliseconds into whole seconds and cast to int before it
        // is compared with getnTime; 5,000,999 ms becomes 5,000.
        String time = DateTimeUtils.describeRelativeTime(
                (int) (System.currentTimeMillis() / 1000), activity.getnTime());

        holder.timeText.setText(time);

        holder.nameText.setText(organizationName);
        // String concatenation wraps the name, so "Run" shows "#Run#" and a null name shows
        // "#null#".
        holder.subNameText.setText("#" + activityName + "#");
        // The content text repeats the organization name.
        holder.contentText.setText(organizationName);
        holder.likeButton.setText(goodCount);

        int goodStatus = activity.getnUserGoodStatus();
        // Status 1 gives the liked icon; any other value gives the unliked one.
        int id = goodStatus == 1 ? R.drawable.icon_like : R.drawable.icon_no_like;
        Drawable icon = context.getResources().getDrawable(id);
        // setCompoundDrawables draws with the drawable's current bounds, so bounds are set to its
        // minimum size first or the icon would not show.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        holder.likeButton.setCompoundDrawables(icon, null, null, null);

        FrescoHelper.loadUrl(organizationPhoto, holder.photo);
        FrescoHelper.loadUrl(activityPhoto, holder.picture);

        // Each of the three listeners captures the final position, so a tap reports the row bound
        // last to this view.
        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onListClick(view, position);
            }
        });

        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onListClick(view, position);
            }
        });

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onListClick(view, position);
            }
        });

        return convertView;
    }

    /**
     * One row's child views, stored as the row's tag so findViewById runs only when a row is first
     * inflated.
     */
    private static class UnionActivityHolder {
        private SimpleDraweeView photo;
        private SimpleDraweeView picture;
        private View layout;
        private View loadingView;
        private Button extraButton;
        private Button likeButton;
        private TextView nameText;
        private TextView subNameText;
        private TextView timeText;
        private TextView contentText;
    }
}
