/*
 * Shows a list of Classify records in a grid, one cell per record, with a picture loaded through
 * FrescoHelper, a name and a "new" badge. The adapter reads the list it was given on every call,
 * so changes to that list appear after the owner calls notifyDataSetChanged. getView reuses
 * recycled cells by keeping their child views in a ViewHolder stored as the view tag.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.sql.model.Classify;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class ClassifyGridAdapter extends BaseAdapter {

    private List<Classify> classifies;
    private int columns;
    private Context context;
    /**
     * Caches the three child views of one cell so that a recycled cell is rebound without
     * repeating the findViewById lookups.
     */
    public static class ViewHolder {
        SimpleDraweeView picImage;
        TextView nameText;
        ImageView newIcon;
    }
    public ClassifyGridAdapter(Context context,List<Classify> classifies) {
        this.classifies = classifies;
        this.context = context;
        // A stored value of 0 becomes 1. Any other stored value is kept as it is.
        columns = MiraclePrefs.getInt(context, R.string.language);
        if (columns == 0){
            columns = 1;
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells instead of failing.
        return classifies != null ? classifies.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return classifies != null ? classifies.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            View view = LayoutInflater.from(context).inflate(R.layout.griditem_hot_jobs, null);
            holder.nameText = (TextView) view.findViewById(R.id.griditem_hot_jobs_tv_job_name);
            holder.picImage = (SimpleDraweeView) view.findViewById(R.id.griditem_hot_jobs_riv_job);
            holder.newIcon = (ImageView) view.findViewById(R.id.icon_new);
            view.setTag(holder);
            convertView = view;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Unlike getCount, this line reads the list without a null check. It is only reached after
        // getCount has reported at least one item.
        Classify classify = classifies.get(position);
        String pic = classify.getPic();
        String name = classify.getName();
        FrescoHelper.loadUrl(pic, holder.picImage);
        holder.nameText.setText(TextUtils.isEmpty(name) ? "" : name);
        // The badge shows only when getIsnew() is exactly 1. A value of 0 or any other value hides
        // it, and GONE also removes its space from the cell.
        holder.newIcon.setVisibility(classify.getIsnew() == 1? View.VISIBLE : View.GONE);
        return convertView;
    }
}
