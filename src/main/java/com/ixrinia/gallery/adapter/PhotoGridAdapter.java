/*
 * Fills a three-column photo picker grid. The constructor reads the screen width once, and
 * convertView then sizes and fills each recycled cell from one GalleryPhoto. Drawable items and
 * file items set every view state they differ on, so a reused cell never keeps the look of its
 * previous item.
 */
package com.ixrinia.gallery.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrinia.gallery.model.GalleryPhoto;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.ui.adapter.CommonAdapter;
import com.lanvinex.miracle.util.CommonViewHolder;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

/**
 * 多图选择的图块适配器: 每格为屏宽三分之一的正方形, 相机项居中显示图标且没有勾选框,
 * 勾选框的点击交给multiClickListener
 * 
 */
public class PhotoGridAdapter extends CommonAdapter<GalleryPhoto> {
	private String filePrefix = "file://";
	private int screenWidth;

	public PhotoGridAdapter(Context context, List<GalleryPhoto> datas, int layoutId) {
		super(context, datas, layoutId);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Read once at construction, so a later change of display width is not seen by cells bound
		// afterwards.
		screenWidth = dm.widthPixels;
	}

	@Override
	public void convertView(CommonViewHolder holder, GalleryPhoto photo, final int position) {
		SimpleDraweeView imageView = holder.getView(R.id.iv_gallery_item);
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// Integer division: a 1080 px screen gives 360 px cells, and 1081 px also gives 360.
		params.width = screenWidth / 3;
		params.height = screenWidth / 3;
		imageView.setLayoutParams(params);
		holder.getView(R.id.iv_gallery_delete).setVisibility(View.GONE);
		CheckBox check = holder.getView(R.id.cb_gallery_item);
		// Drawable items carry their resource id as decimal text in path, so a non-numeric path
		// here throws NumberFormatException.
		if (photo.isDrawable()) {
			imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER);
			FrescoHelper.loadResource(Integer.parseInt(photo.getPath()), imageView);
			check.setVisibility(View.GONE);
			// Clears any listener left by a file item that used this recycled check box.
			check.setOnClickListener(null);
			return;
		}
		// Set on every bind because a recycled cell may still have the CENTER type from a drawable
		// item.
		imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
		holder.setImageUrl(R.id.iv_gallery_item, filePrefix + photo.getPath());
		check.setVisibility(View.VISIBLE);
		// Taken from the model, so a recycled check box shows this item's state.
		check.setChecked(photo.isSelected());
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (multiClickListener != null) {
					// position is captured per bind, so a click reports the item currently shown
					// in this cell.
					multiClickListener.onItemViewClick(v, position);
				}
			}
		});
	}
}
