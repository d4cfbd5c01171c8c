/*
 * Binds GalleryPhoto items into square thumbnail cells for a CommonAdapter list, with each side a
 * third of the screen width. isDrawable separates bundled drawables from files on disk and picks
 * the image URI scheme, the scale type and whether the delete button shows. Taps on that button go
 * to the base class's multiClickListener along with the item's position.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixrinia.gallery.model.GalleryPhoto;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.util.CommonViewHolder;

import java.util.List;

public class GalleryAdapter extends CommonAdapter{
    private String filePrefix = "file://";
    private String drawablePrefix = "res:///";
    private int screenWidth;

    public GalleryAdapter(Context context, List datas, int layoutId) {
        super(context, datas, layoutId);

        WindowManager wm=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics=new DisplayMetrics();
        // The screen width is read once from the default display and reused for every cell.
        wm.getDefaultDisplay().getMetrics(outMetrics);

        screenWidth = outMetrics.widthPixels;
    }

    public void bindItem(CommonViewHolder viewHolder,GalleryPhoto galleryPhoto,final int groupPos){
        if (galleryPhoto == null){
            // A null item leaves the recycled cell as it was.
            return;
        }
        viewHolder.getView(R.id.cb_gallery_item).setVisibility(View.GONE);
        ImageView iv = (ImageView)viewHolder.getView(R.id.iv_gallery_item);
        iv.setScaleType(galleryPhoto.isDrawable() ? ImageView.ScaleType.CENTER : ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams params = iv.getLayoutParams();

        // Width and height both use the same third of the screen width, e.g. 1080 / 3 = 360
        // pixels, and integer division drops any remainder.
        params.width = screenWidth / 3;
        params.height = screenWidth / 3;
        iv.setLayoutParams(params);

        ImageView delBtn = (ImageView)viewHolder.getView(R.id.iv_gallery_delete);
        if (galleryPhoto.isDrawable()) {
            viewHolder.setImageUrl(R.id.iv_gallery_item, drawablePrefix + galleryPhoto.getPath());
            delBtn.setVisibility(View.GONE);
        } else{
            viewHolder.setImageUrl(R.id.iv_gallery_item, filePrefix + galleryPhoto.getPath());
            delBtn.setVisibility(View.VISIBLE);
        }

        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional, and with none set, taps on delete are ignored.
                if (multiClickListener != null) {
                    multiClickListener.onItemViewClick(v,groupPos);
                }
            }
        });

    }

    @Override
    public void convertView(CommonViewHolder holder, Object o, int groupPos) {
        bindItem(holder,(GalleryPhoto)o,groupPos);
    }
}
