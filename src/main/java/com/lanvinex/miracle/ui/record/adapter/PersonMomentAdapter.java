/*
 * Lists a person's moments, one Subscription per row. getView fills a cached PersonMomentHolder
 * with the topic wrapped in # marks, the content text, day, month and year labels worked out from
 * the current time, a type button whose label, background colour and left icon follow the
 * subscription's type code, and the first image if one exists. The three type icons are loaded
 * once in the constructor and shared by every row. The list is held by reference, and a null list
 * counts as empty.
 */
package com.lanvinex.miracle.ui.record.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.ImageList;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class PersonMomentAdapter extends BaseAdapter {

    private Context context;
    private List<Subscription> subscriptions;
    private LayoutInflater inflater;

    /**
     * Ordered by type code 0, 1, 2, the same order getView uses to pick from typeIcons.
     */
    private int[] typeIconIds = {R.drawable.icon_moment_comment, R.drawable.icon_moment_vote, R.drawable.icon_moment_punch};

    private Drawable[] typeIcons = new Drawable[3];

    public PersonMomentAdapter(Context context, List<Subscription> subscriptions) {

        this.context = context;
        this.subscriptions = subscriptions;
        inflater = LayoutInflater.from(context);

        // Each icon is loaded once here; the loop runs over typeIcons and indexes typeIconIds, so
        // both arrays must keep the same length.
        for (int i = 0; i < typeIcons.length; i++) {
            typeIcons[i] = context.getResources().getDrawable(typeIconIds[i]);
        }
    }

    @Override
    public int getCount() {
        if (subscriptions != null) {
            return subscriptions.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (subscriptions != null) {
            return subscriptions.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PersonMomentHolder holder;
        if (convertView == null) {

            holder = new PersonMomentHolder();
            convertView = inflater.inflate(R.layout.item_person_moment, parent, false);

            holder.picView = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
            holder.dayView = (TextView) convertView.findViewById(R.id.tv_day);
            holder.monthView = (TextView) convertView.findViewById(R.id.tv_month);
            holder.yearView = (TextView) convertView.findViewById(R.id.tv_year);

            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.detailView = (TextView) convertView.findViewById(R.id.tv_detail);
            holder.typeButton = (Button) convertView.findViewById(R.id.bt_type);

            convertView.setTag(holder);
        } else {
            holder = (PersonMomentHolder) convertView.getTag();
        }

        Subscription subscription = subscriptions.get(position);

        String strTitle = subscription.getStrTopic();

        // indexOf returns -1 when there is no #, so "run" becomes "#run#", while "a#b" is shown
        // unchanged; getStrTopic must not return null here.
        if (strTitle.indexOf("#") <= -1) {
            strTitle = "#" + strTitle + "#";
        }

        holder.titleView.setText(strTitle);
        holder.detailView.setText(subscription.getStrContent());

        // Current time in whole seconds, cast to int for DateTimeUtils, which compares it with
        // getnTime to fill the three date views.
        final long now = System.currentTimeMillis() / 1000;
        DateTimeUtils.setRelativeDateLabels((int) now, subscription.getnTime(), holder.dayView,
                holder.monthView, holder.yearView);

        Drawable drawable = null;
        // These defaults stay in place for any type code other than 0, 1 or 2.
        int backgoundColorId = 0, textId = 0;


        switch (subscription.getnType()) {

            case 0:
                backgoundColorId = R.color.bg_job_pic_text;
                textId = R.string.job_pic_text;
                drawable = typeIcons[0];
                break;

            case 1:
                backgoundColorId = R.color.bg_job_vote;
                textId = R.string.job_vote;
                drawable = typeIcons[1];
                break;

            case 2:
                backgoundColorId = R.color.bg_job_punch_card;
                textId = R.string.job_punch_card;
                drawable = typeIcons[2];
                break;

        }

        holder.typeButton.setText(textId);

        // Compound drawables need explicit bounds; using the minimum size draws the icon at its
        // natural size, and since the Drawable objects are shared, every row sets the same bounds
        // on them.
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.typeButton.setCompoundDrawables(drawable, null, null, null);
        }

        holder.typeButton
                .setBackgroundColor(context.getResources().getColor(backgoundColorId));

        // Clears the recycled row's previous picture before any load, so a moment without images
        // shows no picture.
        holder.picView.setImageBitmap(null);

        List<ImageList> imageLists = subscription.getImageList();

        if (imageLists != null && imageLists.size() > 0) {
            // Only the first image of the moment is loaded.
            String imageUrl = imageLists.get(0).getStrImageUrl();



            FrescoHelper.loadUrl(imageUrl, holder.picView);
        }

        return convertView;
    }

    private class PersonMomentHolder {

        SimpleDraweeView picView;

        TextView dayView;
        TextView monthView;
        TextView yearView;

        TextView titleView;
        TextView detailView;
        Button typeButton;
    }
}
