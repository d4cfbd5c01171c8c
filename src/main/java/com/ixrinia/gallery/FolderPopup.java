/*
 * Shows a list of photo folders as a two-column grid in a popup window and reports which folder
 * was tapped. The constructor builds the grid, its adapter and the window from the given folder
 * list and size. The caller then sets an item listener and opens the popup with one of the show
 * methods. Each show method refreshes the grid first, so changes made to the shared folder list
 * since the last show appear. A tap closes the window each time, but reaches the listener only
 * when it picks a different position than the last one forwarded.
 */
package com.ixrinia.gallery;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ixrinia.gallery.model.FolderInfo;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.ui.adapter.CommonAdapter;
import com.lanvinex.miracle.util.CommonViewHolder;

import java.util.List;

/**
 * 文件夹窗体
 * 
 */
public class FolderPopup implements AdapterView.OnItemClickListener{
	private PopupWindow popupWindow;
	private Context context;
	private ViewGroup.LayoutParams anchorParams;
	private View contentView;
	private GridView folderGrid;
	private FolderAdapter folderAdapter;
	private List<FolderInfo> folders;
	private AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Position last forwarded to the listener. It starts at 0, so a first tap on position 0 closes
	 * the popup without notifying the listener.
	 */
	private int selectedPosition;

	public FolderPopup(Context context,List<FolderInfo> folders,ViewGroup.LayoutParams anchorParams){
		this.context = context;
		this.folders = folders;
		this.anchorParams = anchorParams;
		// Without a context, no views or window are built.
		if (context != null) {
			initView();
		}
	}
	
	private void initView(){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.multi_photo_layout, null);
		// Reuses the photo page layout and hides its top bar, so only the grid shows.
		contentView.findViewById(R.id.top_multi_photo).setVisibility(View.GONE);
		//文件夹图
		folderGrid = (GridView) contentView.findViewById(R.id.gv_multi_photo);
		folderGrid.setNumColumns(2);
		folderAdapter = new FolderAdapter(context, folders, R.layout.item_file_grid);
		folderGrid.setAdapter(folderAdapter);
		//窗口
		popupWindow = new PopupWindow(context);
		popupWindow.setContentView(contentView);
		configureWindow(popupWindow);
		bindEvents();
	}
	
	private void bindEvents(){
		folderGrid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (itemClickListener != null && selectedPosition != position) {
			selectedPosition = position;
			itemClickListener.onItemClick(parent, view, position, id);
		}
		popupWindow.dismiss();
	}
	
	public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	public void showAtBottom(View anchor){
		folderAdapter.notifyDataSetChanged();
		// Anchored at the bottom centre of the anchor's window and moved by the anchor's bottom
		// edge, in pixels.
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, anchor.getBottom());
	}
	
	public void showBelowAnchor(View anchor){
		folderAdapter.notifyDataSetChanged();
		popupWindow.showAsDropDown(anchor);
	}
	
	private void configureWindow(PopupWindow window){
        window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_gray_with_line));
        window.setWidth(anchorParams.width);
        window.setHeight(anchorParams.height);
        // With a background drawable set, being focusable and outside-touchable lets a touch
        // outside the window close it.
        window.setTouchable(true);
        window.setFocusable(true);
        window.update();
        window.setOutsideTouchable(true);
	}
	
	/**
	 * 文件夹列表适配器
	 * 
	 */
	private class FolderAdapter extends CommonAdapter{
		/**
		 * Text put after each folder's photo count. For example, a count of 12 shows as 12
		 * followed by this text.
		 */
		private String paperText = this.context.getString(R.string.gallery_paper);
		private String fieldPrefix = "file://";
		/**
		 * Screen width in pixels, read once in the constructor.
		 */
		private int display;
		
		@Override
		public void convertView(CommonViewHolder holder, Object item, int position) {
			bindItem(holder, (FolderInfo)item, position);
		}

		public FolderAdapter(Context context, List<FolderInfo> data, int defaultLayout) {
			super(context, data, defaultLayout);
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	        DisplayMetrics dm = new DisplayMetrics();
	        wm.getDefaultDisplay().getMetrics(dm);
	        display = dm.widthPixels;
		}
		
		public void bindItem(CommonViewHolder holder, FolderInfo item,int position){
			ImageView imageView = (ImageView) holder.getView(R.id.iv_file_grid_thumb);
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			// Thumbnails are square, with each side a third of the screen width. For example, 1080
			// px gives 360 px.
			params.width = display/3;
			params.height = display/3;
			imageView.setLayoutParams(params);
			holder.setText(R.id.tv_file_grid_name, item.getName());
			holder.setText(R.id.tv_file_grid_count, item.getCount()+paperText);
			// The cover is a plain file path, so the scheme prefix turns it into a URI the image
			// loader can open.
			holder.setImageUrl(R.id.iv_file_grid_thumb, new StringBuilder().append(fieldPrefix).append(item.getCover()).toString());
		}
	}
}
