/*
 * Shows organizations with a photo, a name and a status label. Clicks on the photo, and on the
 * label when the status is joinable, go to the listener together with the row position.
 * OrganizationHolder caches a row's views in its tag, plus the compound drawables the label had
 * when first inflated. Status 0 puts those drawables back, so they reappear on a row last used for
 * another status. Statuses 1, 2 and 3 clear them.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.OnListClickListener;
import com.lanvinex.miracle.model.Organization;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

/**
 * 分类部门列表
 */
public class OrganizationListAdapter extends ClickableListAdapter {

    private List<Organization> organizations;
    private Context context;

    public OrganizationListAdapter(Context context, List<Organization> organizations) {
        this.context = context;
        this.organizations = organizations;
    }

    @Override
    public void setListener(OnListClickListener listener) {
        // The click handlers read listener at click time, so a listener set after rows are bound
        // is still used.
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
        // A null list counts as empty, so no rows are built.
        return organizations == null ? 0 : organizations.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrganizationHolder holder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_union_list, null);
            holder = new OrganizationHolder();
            holder.photo = (SimpleDraweeView) convertView.findViewById(R.id.img_item_union_photo);
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_union_name);
            holder.state = (TextView) convertView.findViewById(R.id.tv_item_union_state);
            // Captured once at inflation, before any status clears them; reading them later from a
            // reused row could return nulls left by status 1 to 3.
            holder.stateDrawables = holder.state.getCompoundDrawables();
            holder.divider = convertView.findViewById(R.id.view_item_union_divider);
            convertView.setTag(holder);
        } else {
            holder = (OrganizationHolder) convertView.getTag();
        }

        Organization organization = organizations.get(position);

        String organizationName = organization.getStrOrganizationName();
        String organizationPhoto = organization.getStrOrganizationPhoto();

        // A null or empty name shows an empty string, which overwrites any name from a recycled
        // row.
        holder.name.setText(TextUtils.isEmpty(organizationName) ? "" : organizationName);
        FrescoHelper.loadUrl(organizationPhoto, holder.photo);

        // A value outside 0 to 3 matches no case and leaves the label's text, color and drawables
        // from the previous row bound to this view.
        final int status = organization.getnStatus();
        switch (status) {
            case 0:
                holder.state.setText(context.getResources().getString(R.string.group_add));
                holder.state.setCompoundDrawables(holder.stateDrawables[0], holder.stateDrawables[1],
                        holder.stateDrawables[2], holder.stateDrawables[3]);
                holder.state.setTextColor(context.getResources().getColor(R.color.text_publish_green));
                break;
            case 1:
                holder.state.setText(context.getResources().getString(R.string.checking));
                holder.state.setCompoundDrawables(null, null, null, null);
                holder.state.setTextColor(context.getResources().getColor(R.color.text_color_red));
                break;
            case 2:
                holder.state.setText(context.getResources().getString(R.string.joined));
                holder.state.setCompoundDrawables(null, null, null, null);
                holder.state.setTextColor(context.getResources().getColor(R.color.text_publish_gray));
                break;
            case 3:
                holder.state.setText(context.getResources().getString(R.string.no_pass));
                holder.state.setCompoundDrawables(null, null, null, null);
                holder.state.setTextColor(context.getResources().getColor(R.color.text_publish_gray));

                break;
        }

        // Only status 0 forwards the tap. The status is captured at bind time, so a tap uses the
        // value from the last bind.
        holder.state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null && status == 0)
                    listener.onListClick(view, position);
            }
        });

        // Photo taps are forwarded for every status.
        holder.photo.setOnClickListener(new View.OnClickListener() {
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

    private static class OrganizationHolder {
        private SimpleDraweeView photo;
        private TextView name;
        private TextView state;
        private Drawable[] stateDrawables;
        private View divider;
    }
}
