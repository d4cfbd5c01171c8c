/*
 * Lets the user pick up to a set number of photos from the device's image store, or take one with
 * the camera, and returns the chosen file paths to the caller. A cursor loader queries images
 * newest first. The rows are walked on a background executor, which fills the all-photos list and
 * a map of photos per parent folder name. It then hands the new list to the main thread through
 * the handler and builds the folder list the popup shows. Picking a folder in the popup swaps the
 * grid's contents. Checkbox taps add or remove paths within the limit, and the confirm button or a
 * camera shot ends the activity with the paths as its result.
 */
package com.ixrinia.gallery;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.ixrinia.gallery.adapter.PhotoGridAdapter;
import com.ixrinia.gallery.model.FolderInfo;
import com.ixrinia.gallery.model.GalleryPhoto;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMFragmentActivity;
import com.lanvinex.miracle.util.FileUtil;
import com.lanvinex.miracle.util.StoragePaths;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.image.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 多图选择
 * 
 */
public class MultiPhotoActivity extends BaseUMFragmentActivity implements Handler.Callback,LoaderManager.LoaderCallbacks,View.OnClickListener,OnItemViewClickListener {
	/**
	 * 返回选择的图块
	 */
	public static final String EXTRA_SELECT_PHOTOS = "select_photos";
	/**
	 * 最多可以选择的图块数
	 */
	public static final String EXTRA_MAX_COUNTS = "max_counts";
	public static final int MAX_SIZE = 2048;
	/**
	 * 图片后缀名
	 */
	private final String imageSuffix = ".jpg";
	/**
	 * 最大选择个数
	 */
	private int maxCount = 1;
	/**
	 * 文件夹绑定的所有照片
	 */
	private Map<String, List<GalleryPhoto>> folderMap = new HashMap<String, List<GalleryPhoto>>();
	/**
	 * 所有照片
	 */
	private List<GalleryPhoto> allPhotos = new LinkedList<GalleryPhoto>();
	/**
	 * Backs the grid adapter. It is cleared and refilled on every load and folder switch, and in
	 * the all-photos view index 0 is the camera entry.
	 */
	private List<GalleryPhoto> photos = new LinkedList<GalleryPhoto>();
	/**
	 * Folder entries shown by the popup, whose adapter is given this list. It is filled on the
	 * loading thread.
	 */
	private List<FolderInfo> folders = new LinkedList<FolderInfo>();
	/**
	 * Paths of checked photos in tap order. This list is what gets sent back as the result.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	private PhotoGridAdapter photoAdapter;
	private GridView photoGrid;
	/**
	 * Created on the main thread, so messages sent to it from the loading thread are handled
	 * there.
	 */
	private Handler handler = new Handler(this);
	private Button backButton;
	private TextView rightText;
	private TextView titleText;
	private FolderPopup folderPopup;
	/**
	 * 相机拍照结果文件
	 */
	private File cameraFile;
	/**
	 * Only the file path column is read when loading. Rows are sorted by modified date, newest
	 * first.
	 */
	private static final String[] PROJECTION = { MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED };

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onCursorLoaded(loader,(Cursor) data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_photo_layout);
		setPageFunction(getString(R.string.multi_gallery));
		initViews();
		initListeners();
	}

	private void initViews() {
		// Defaults to 1 when the caller gives no limit.
		maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNTS, 1);
		// The camera output name is fixed once per activity: the current time in milliseconds plus
		// .jpg, in the cache folder.
		cameraFile = new File(StoragePaths.getCachePath(this.getApplicationContext()), System.currentTimeMillis() + imageSuffix);
		viewById(R.id.ln_multi_photo_select_folder).setVisibility(View.VISIBLE);
		backButton = (Button) viewById(R.id.bt_top_bar_back);
		rightText = (TextView) viewById(R.id.tv_top_bar_right_no_drawable);
		photoGrid = (GridView) viewById(R.id.gv_multi_photo);
		titleText = (TextView) viewById(R.id.tv_top_bar_title);
		backButton.setText(getString(R.string.my_involved_pic));
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(getString(R.string.gallery_select_gallery));
		titleText.setText(getString(R.string.gallery_select_photo));
		updateConfirmButton(selectedPaths.size());
		photoGrid.setNumColumns(3);
		photoGrid.setOnScrollListener(new PauseOnScrollListener());
		photoAdapter = new PhotoGridAdapter(getApplicationContext(), photos, R.layout.item_gallery_grid);
		photoGrid.setAdapter(photoAdapter);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// The popup fills the width and takes two thirds of the screen height. For example, 1920
		// px gives 1280 px.
		folderPopup = new FolderPopup(getApplicationContext(),folders,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2*dm.heightPixels/3));
		// Starts the image query. The loader calls onCreateLoader, and later onLoadFinished with
		// the cursor.
		getSupportLoaderManager().initLoader(0, null, this);
	}
	
	private void initListeners() {
		findViewById(R.id.bt_multi_photo_subimit).setOnClickListener(this);
		backButton.setOnClickListener(this);
		rightText.setOnClickListener(this);
		photoGrid.setOnItemClickListener(new PhotoItemClickListener());
		folderPopup.setItemClickListener(new FolderSelectListener());
		photoAdapter.setMultiClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_top_bar_back:
			onBackPressed();
			break;
		case R.id.tv_top_bar_right_no_drawable:
			folderPopup.showBelowAnchor(v);
			break;
		case R.id.bt_multi_photo_subimit:
			returnSelected(selectedPaths);
			break;
		}
	}
	
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this,MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
	}

	/**
	 * A null cursor is ignored, and the grid stays as it was.
	 */
	public void onCursorLoaded(Loader loader, Cursor data) {
		if (data != null) {
			loadPhotos(data);
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Message 1 carries the freshly loaded list, with the camera entry first. It replaces
			// the grid's list here, on the main thread.
			photos.clear();
			photos.addAll((List<GalleryPhoto>) msg.obj);
			photoAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * Runs on a background executor. The loaded photos replace the grid's list through the
	 * handler, created on the main thread, so the list changes and notifyDataSetChanged run there.
	 * Any exception closes the activity.
	 */
	private void loadPhotos(final Cursor cursor) {
		FileUtil.getExecutor().execute(new Thread(){
			@Override
			public void run() {
				final List<GalleryPhoto> loaded = new LinkedList<GalleryPhoto>();
				// A new cursor replaces what an earlier one loaded.
				allPhotos.clear();
				folderMap.clear();
				//添加第一项相机
				{
					GalleryPhoto temp = new GalleryPhoto();
					temp.setCamera(true);
					// The camera entry has no file. Its path holds the drawable resource id as
					// text.
					temp.setPath(Integer.toString(R.drawable.ic_camera_gallery));
					allPhotos.add(temp);
					loaded.add(temp);
				}
				try {
					while (cursor.moveToNext() && !cursor.isClosed()) {
						String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						File photoFile = new File(path);
						// Rows whose file no longer exists on disk are skipped.
						if (!photoFile.exists()) {
							continue;
						}
						// Photos are grouped by the name of their parent directory only, not its
						// full path.
						String phototParentPath = photoFile.getParentFile().getName();
						GalleryPhoto photo = new GalleryPhoto();
						photo.setPath(path);
						allPhotos.add(photo);
						loaded.add(photo);
						if (folderMap.containsKey(phototParentPath)) {
							folderMap.get(phototParentPath).add(photo);
						} else {
							List<GalleryPhoto> photos = new LinkedList<GalleryPhoto>();
							photos.add(photo);
							folderMap.put(phototParentPath, photos);
						}
					}
					// The grid gets its new list before the folder list is rebuilt.
					handler.sendMessage(handler.obtainMessage(1, loaded));
					buildFolders(folderMap);
				} catch (Exception e) {
					finish();
				}
			}
		});
	}

	/**
	 * Leaves the list empty when no photo was found. Otherwise the "all" entry goes first, so popup
	 * position 0 means all photos, as FolderSelectListener expects. The rest follow HashMap order.
	 */
	private void buildFolders(Map<String, List<GalleryPhoto>> folderMap) {
		folders.clear();
		if (folderMap.size() == 0) {
			return;
		}
		if (!this.allPhotos.isEmpty()) {
			FolderInfo allFolderInfo = new FolderInfo();
			allFolderInfo.setName(getString(R.string.gallery_all));
			allFolderInfo.setCount(this.allPhotos.size());
			// Index 1 is the newest real photo, since index 0 is the camera entry. A non-empty map
			// means at least two entries exist here. The count is the list size, so it includes
			// the camera entry.
			allFolderInfo.setCover(this.allPhotos.get(1).getPath());
			folders.add(allFolderInfo);
		}
		for (Map.Entry<String, List<GalleryPhoto>> item : folderMap.entrySet()) {
			FolderInfo folder = new FolderInfo();
			String name = item.getKey();
			List<GalleryPhoto> photoS = item.getValue();
			folder.setName(name);
			folder.setCount(photoS.size());
			// Each folder's cover is its first photo, which is its newest, since rows arrive
			// newest first.
			folder.setCover(photoS.get(0).getPath());
			folders.add(folder);
		}
	}
	
	private void showPhotos(List<GalleryPhoto> photos){
		// With nothing selected, the photos are added and the grid is refreshed at once.
		if (selectedPaths.isEmpty()) {
			this.photos.addAll(photos);
			photoAdapter.notifyDataSetChanged();
			return;
		}
		//如果选择的包含在内就设置为true
		for (String path : selectedPaths) {
			int index = photos.indexOf(path);
			if (index != -1) {
				photos.get(index).setSelected(true);
			}
		}
		// In this case the grid refresh is left to the caller.
		this.photos.addAll(photos);
	}

	/**
	 * 图块点击事件
	 * 
	 */
	private class PhotoItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Only the first cell can be the camera entry, and only in the all-photos view. In a
			// folder view, position 0 is a real photo and the tap does nothing.
			if (position == 0) {
				GalleryPhoto temp = photos.get(position);
				if (temp.isCamera()) {
					launchCamera();
				}
			}
		}
	}

	@Override
	public void onItemViewClick(View v, int position) {
		if (v.getId() == R.id.cb_gallery_item) {
			GalleryPhoto photo = this.photos.get(position);
			CheckBox check = (CheckBox) v;
			// At the limit a tap can only deselect. For example, with a limit of 3 and 3 chosen,
			// tapping a chosen photo drops the count to 2, while tapping another photo unchecks it
			// and shows the limit message.
			if (selectedPaths.size() >= maxCount) {
				photo.setSelected(false);
				check.setChecked(false);
				if (selectedPaths.contains(photo.getPath())) {
					selectedPaths.remove(photo.getPath());
					updateConfirmButton(selectedPaths.size());
				} else {
					ToastUtil.show(this, new StringBuilder(getString(R.string.gallery_max_select)).append(this.maxCount).append(getString(R.string.gallery_paper)).toString());
				}
				return;
			}
			// Below the limit, the tap toggles the photo and adds or removes its path.
			photo.setSelected(!photo.isSelected());
			if (photo.isSelected()) {
				selectedPaths.add(photo.getPath());
			}else{
				selectedPaths.remove(photo.getPath());
			}
			updateConfirmButton(selectedPaths.size());
		}
	}
	
	private void updateConfirmButton(int count){
		Button cofirm = (Button) viewById(R.id.bt_multi_photo_subimit);
		// The label reads as the confirm text plus (count/max), e.g. (2/9). At zero the button is
		// disabled, so an empty result cannot be sent.
		StringBuilder confirmText = new StringBuilder(getString(R.string.confirm)).append("(").append(count).append("/").append(maxCount).append(")");
		if (count == 0) {
			cofirm.setClickable(false);
			cofirm.setEnabled(false);
		} else {
			cofirm.setClickable(true);
			cofirm.setEnabled(true);
		}
		cofirm.setText(confirmText.toString());
	}

	/**
	 * 相机
	 * 
	 * @return java.lang.Boolean 是否能够进入拍照
	 */
	public boolean launchCamera() {
		try {

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			// Request code 5 is the one matched in onActivityResult.
			startActivityForResult(intent, 5);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 5 && resultCode == RESULT_OK ) {
			final String path = cameraFile.getAbsolutePath();
			// A camera shot replaces any checked photos, so the result holds just that one path.
			selectedPaths.clear();
			selectedPaths.add(path);
			returnSelected(selectedPaths);
			finish();
		}
	}

	/**
	 * 返回选中的结果
	 * 
	 * @param selectedPaths 选中路径列表
	 * 
	 */
	private void returnSelected(ArrayList<String> selectedPaths) {
		Intent intent = new Intent();
		intent.putStringArrayListExtra(EXTRA_SELECT_PHOTOS, selectedPaths);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 下拉列表点击监听
	 * 
	 */
	private class FolderSelectListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The grid list is emptied before it is refilled, so photos from different folders do
			// not mix.
			photos.clear();//清除当前的图片
			// Position 0 is the all-photos entry that buildFolders puts first. Other positions
			// look up the folder's photos by the entry's name.
			if (position == 0) {
				showPhotos(allPhotos);
			}else{
				//图片显示逻辑
				List<GalleryPhoto> items = folderMap.get(folders.get(position).getName());
				showPhotos(items);
			}
			photoAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Every exit, including returning a result, also clears the image loader's memory cache.
		FrescoHelper.clearMemoryCache();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the lists and drops the grid, popup and handler references once the activity is
		// destroyed.
		if (folderMap != null) {
			folderMap.clear();
		}
		if (allPhotos != null) {
			allPhotos.clear();
		}
		if (photos != null) {
			photos.clear();
		}
		if (folders != null) {
			folders.clear();
		}
		if (selectedPaths != null) {
			selectedPaths.clear();
		}
		photoGrid = null;
		folderPopup = null;
		handler = null;
	}

	
}
