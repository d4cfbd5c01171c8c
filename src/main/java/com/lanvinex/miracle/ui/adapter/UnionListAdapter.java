/*
 * Lists union activities with a photo, a name and a status label, and passes taps on the row
 * layout to the shared listener with the row position. It reuses the item_union_list row layout,
 * and UnionListHolder caches its child views in the row tag.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.OnListClickListener;
import com.lanvinex.miracle.model.UnionActivity;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class UnionListAdapter extends ClickableListAdapter {

    private Context context;
    private List<UnionActivity> activities;

    public UnionListAdapter(Context context, List<UnionActivity> activities) {
        this.context = context;
        this.activities = activities;
    }

    @Override
    public void setListener(OnListClickListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return activities == null ? 0 : activities.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UnionListHolder holder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_union_list, null);
            holder = new UnionListHolder();
            holder.photo = (SimpleDraweeView) convertView.findViewById(R.id.img_item_union_photo);
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_union_name);
            holder.state = (TextView) convertView.findViewById(R.id.tv_item_union_state);
            holder.divider = convertView.findViewById(R.id.view_item_union_divider);
            holder.clickableLayout = convertView.findViewById(R.id.rl_item_union);
            // The label's drawables are cleared once at inflation, and nothing later sets them, so
            // recycled rows never show them.
            holder.state.setCompoundDrawables(null, null, null, null);
            convertView.setTag(holder);
        } else {
            holder = (UnionListHolder) convertView.getTag();
        }

        UnionActivity activity = activities.get(position);


        holder.name.setText(activity.getStrActivityName());

        // Status 2 shows union_apply, 6 union_ing and 4 union_end. Any other value clears the
        // label.
        switch (activity.getnActivityStatus()) {

            case 2:
                holder.state.setText(context.getResources().getString(R.string.union_apply));
                break;
            case 6:
                holder.state.setText(context.getResources().getString(R.string.union_ing));
                break;
            case 4:
                holder.state.setText(context.getResources().getString(R.string.union_end));
                break;
            default:
                // The empty default clears text left on a recycled row by another status.
                holder.state.setText("");
                break;
        }

        FrescoHelper.loadUrl(activity.getStrActivityPhoto(), holder.photo);

        // Only clickableLayout gets a listener; it captures the final position, so a tap reports
        // the row bound last.
        holder.clickableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onListClick(view, position);
            }
        });

        // The divider is hidden only under the last row; with 4 rows, only position 3 hides it.
        holder.divider.setVisibility(
                position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    private static class UnionListHolder {
        private SimpleDraweeView photo;
        private TextView name;
        private TextView state;
        private View divider;
        private View clickableLayout;

    }
}
