/*
 * Fills a three-column picture grid for a single post. The constructor works out the width that
 * the columns share. Each cell's height is set to a third of that width once, when the cell is
 * inflated, so recycled cells keep that height. Every bind paints a placeholder background and
 * then loads the thumbnail URL with Fresco.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.ImageArray;
import com.lanvinex.miracle.util.DensityUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

/**
 * Description: flea market 九宫格图片.
 */
public class PictureGalleryAdapter extends BaseAdapter {

    private Context context;
    private List<ImageArray> pictures;
    private double pictureSize;

    public PictureGalleryAdapter(Context context,List<ImageArray> pictures) {
        this.context = context;
        this.pictures = pictures;
        // Width the three columns share: getStoredScreenWidth() minus 48dp converted to px. For example,
        // 1080 with 48dp at 144px gives 936.
        pictureSize = MiracleApp.getStoredScreenWidth() - DensityUtil.dpToPx(context,48.0F);
    }

    @Override
    public int getCount() {
        // A null picture list gives an empty grid.
        return pictures != null ? pictures.size():0;
    }

    @Override
    public Object getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PictureViewHolder holder;

        if (convertView == null){
            convertView = View.inflate(context, R.layout.listitem_flea_market_lv,null);

            holder = new PictureViewHolder();
            holder.thumbnail = (SimpleDraweeView) convertView.findViewById(R.id.galleryitem_flea_market_gallery_iv);
            ViewGroup.LayoutParams layoutParams = holder.thumbnail.getLayoutParams();
            // Square-ish cells: with 936 px of shared width each cell is 312 px high.
            layoutParams.height = (int) (pictureSize/3);
            holder.thumbnail.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        }else{
            holder = (PictureViewHolder) convertView.getTag();
        }

        ImageArray imageArray = pictures.get(position);

        // The background colour shows until the thumbnail has loaded.
        holder.thumbnail.setBackgroundResource(R.color.bg_pic_background);
        FrescoHelper.loadUrl(imageArray.getStrThumbUrl(),holder.thumbnail);
        return convertView;
    }

    private static class PictureViewHolder{
        SimpleDraweeView thumbnail;
    }
}
