/*
 * Shows Classify choices in a GridView as square cells, each with a name, a picture loaded through
 * FrescoHelper and a "new" badge. A newly inflated cell registers a one-time pre-draw listener
 * that sets the cell's height to its measured width. Recycled cells keep that height and are only
 * rebound with the new item's data.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.sql.model.Classify;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class SelectClassifyAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Classify> classifies;
    private Context context;
    private int count;
    private GridView gridView;

    private static class ViewHolder {
        private TextView nameText;
        private SimpleDraweeView picImage;
        private ImageView newIcon;
        private RelativeLayout selectLayout;
    }

    public SelectClassifyAdapter(Context context, List<Classify> classifies, GridView gridView) {
        this.context = context;
        this.classifies = classifies;
        inflater = LayoutInflater.from(context);
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        return classifies == null ? 0 : classifies.size();
    }

    @Override
    public Object getItem(int position) {
        return classifies == null ? null : classifies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with a null parent, so the layout_* attributes on the layout's root are
            // ignored.
            convertView = inflater.inflate(R.layout.item_select_classify, null);
            viewHolder = new ViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.classify_text);
            viewHolder.picImage = (SimpleDraweeView) convertView.findViewById(R.id.classify_pic);
            viewHolder.newIcon = (ImageView) convertView.findViewById(R.id.icon_new);
            viewHolder.selectLayout = (RelativeLayout) convertView.findViewById(R.id.select_layout);
            // make the item square once its width is known
            viewHolder.selectLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int height = viewHolder.selectLayout.getMeasuredWidth();
                    viewHolder.selectLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    AbsListView.LayoutParams params = (AbsListView.LayoutParams) viewHolder.selectLayout.getLayoutParams();
                    params.height = height;
                    viewHolder.selectLayout.setLayoutParams(params);
                    return false;
                }
            });
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) viewHolder.selectLayout.getLayoutParams();

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nameText.setText(classifies.get(position).getName());
        FrescoHelper.loadUrl(classifies.get(position).getPic(), viewHolder.picImage);
        // Here only 0 hides the badge, and any other value shows it. In ClassifyGridAdapter, by
        // contrast, only 1 shows it.
        if (classifies.get(position).getIsnew() == 0) {
            viewHolder.newIcon.setVisibility(View.GONE);
        } else {
            viewHolder.newIcon.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
