/*
 * Edits the list of category tabs with two grids. The draggable grid at the top holds
 * selectedData; the grid below holds selectData, the categories not in use. selectedData always
 * starts with four fixed entries built from homeTabName. A background task then loads the rows
 * that are not deleted from ClassifyDao, with isselected 0 going to selectedData and 1 to
 * selectData, both ordered by status. The lists are then appended to on the main thread. Tapping
 * an item moves it between the grids, except the first four selected ones. Done saves in the
 * background and posts a KeyValueEvent with the ordered names of the user-chosen tabs.
 */
package com.lanvinex.miracle.fragment.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.event.KeyValueEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.sql.DaoMasterManager;
import com.lanvinex.miracle.sql.model.Classify;
import com.lanvinex.miracle.sql.model.ClassifyDao;
import com.lanvinex.miracle.ui.adapter.SelectedClassifyAdapter;
import com.lanvinex.miracle.ui.adapter.SelectClassifyAdapter;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.util.DensityUtil;
import com.lanvinex.miracle.util.FileUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.view.DragGridView;
import com.lanvinex.miracle.view.SlippingClashScrollView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class EditClassifyFragment extends SubBasicFragment implements ViewInitializer
{
	/**
	 * homeTabName must hold at least four entries because initDefaultData reads indices 0 to 3.
	 */
	private String[] titles;
	/**
	 * Left empty when only the four fixed tabs remain, so the event then carries an empty array.
	 */
	private String[] completeText = {};
	private SelectClassifyAdapter selectAdapter;
	private List<Classify> selectData = new ArrayList<>();
	private SelectedClassifyAdapter selectdAdapter;
	private List<Classify> selectedData = new ArrayList<>();
	private TextView editComplete;
	private Button backBtn;
	private DragGridView selected_classify_gv;
	private GridView select_classify_gv;
	private int row_num;
	private TextView actionbar_back_tv_title;
	private SlippingClashScrollView slipping_clash_sv;
	private boolean firstLaunch = true;
	private ClassifyDao classifyDao = DaoMasterManager.getInstance().getDaoSession().getClassifyDao();
	private LinearLayout loadingLayout;
	/**
	 * Both lists are written on the executor thread in getSQLData and only read inside the
	 * runnable it posts to the main thread.
	 */
	private List<Classify> aSelectedData;//最初的selected原始数据；
	private List<Classify> aSelectData;//最初的select原始数据；
	public static EditClassifyFragment getInstance(Bundle bundle) {
		EditClassifyFragment fragment = new EditClassifyFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		contentView = inflater.inflate(R.layout.edit_classify_fragment, container, false);
		titles = getResources().getStringArray(R.array.homeTabName);
		setPageFunction(mContext.getResources().getString(R.string.edit_classify_page));

		// The four fixed entries are added before initViews creates the adapters, so they occupy
		// positions 0 to 3 and the database rows follow them.
		initDefaultData();
		initViews();
		return contentView;
	}
	
	/**
	 * Runs on the executor thread and calls the listener on that same thread once both queries
	 * have returned.
	 */
	public void getSQLData(DataReadyListener dataReadyListener){

		aSelectedData = classifyDao.queryBuilder().where(ClassifyDao.Properties.isselected.eq(0))
				.where(ClassifyDao.Properties.isdeleted.eq(0))
				.orderAsc(ClassifyDao.Properties.status).list();
		aSelectData = classifyDao.queryBuilder().where(ClassifyDao.Properties.isselected.eq(1))
				.where(ClassifyDao.Properties.isdeleted.eq(0))
				 .orderAsc(ClassifyDao.Properties.status).list();
		Logger.error("","aSelectedData"+aSelectedData.size());
		Logger.error("","aSelectData"+aSelectData.size());
		dataReadyListener.onDataReady();
	}
	public interface DataReadyListener{
		public void onDataReady();
	}

	public void initDefaultData()
	{



			// These four in-memory entries are never read from or written to the database; the
			// selected grid refuses to move positions 0 to 3, and saveClassifyData starts at index
			// 4.
			for (int i = 0; i < 4; i++) {
				Classify classify = new Classify();
				classify.setIsdeleted(0);
				classify.setName(titles[i]);
				classify.setIsnew(1);
				classify.setStatus(0);
				classify.setIsshow(0);
				selectedData.add(classify);
			}


	}
	/**
	 * 刷新row_numb 根据加载出来的数据来刷新实际展示个数；
	 */
	public void refreshRawNum(){
		if(selectData.size()%4!=0){
			row_num = selectData.size()/4 + 1;
		}else{
			row_num = selectData.size()/4 ;
		}
	} 
	
  
	
	public void reSetGridViewLayoutParams(){
		refreshRawNum();
		// The cast requires the select grid's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) select_classify_gv.getLayoutParams();
		MiracleApp mapp = (MiracleApp)mContext.getApplicationContext();
		// Integer division per row. With getStoredScreenWidth() at 1080 and 16dp at 48px, (1080-48)/4 =
		// 258, and 3 rows give a height of 774.
		params.height= (MiracleApp.getStoredScreenWidth()-DensityUtil.dpToPx(mContext, 16.0F))/4*row_num;
		// The grid is made tall enough to show every row at once, so the outer scroll view does
		// the scrolling.
		select_classify_gv.setLayoutParams(params);
	}
	@Override
	public void initViews()
	{
		loadingLayout = (LinearLayout)contentView.findViewById(R.id.loading_layout);
		select_classify_gv = (GridView) contentView.findViewById(R.id.select_classify_gv);
		selected_classify_gv = (DragGridView) contentView.findViewById(R.id.selected_classify_gv);
		editComplete = (TextView) contentView.findViewById(R.id.edit_complete);
		backBtn = (Button)contentView.findViewById(R.id.actionbar_back_bt);

		ViewTreeObserver vto = select_classify_gv.getViewTreeObserver();

		// The listener removes itself so it runs only once. Returning false cancels that first
		// frame so the new height takes effect before anything is drawn.
		vto.addOnPreDrawListener(new  android.view.ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				select_classify_gv.getViewTreeObserver().removeOnPreDrawListener(this);
				reSetGridViewLayoutParams();


				return false;
			}

		});
		
		slipping_clash_sv = (SlippingClashScrollView) contentView.findViewById(R.id.slipping_clash_sv);
		slipping_clash_sv.setGridView(selected_classify_gv);
		actionbar_back_tv_title = (TextView) contentView.findViewById(R.id.actionbar_back_tv_title);
		actionbar_back_tv_title.setText(getResources().getString(R.string.app_name));
		initData();
		setListener();
	}

	@Override
	public void initData()
	{
		// The adapters wrap the same list objects this fragment changes, so edits show once
		// notifyDataAdapter runs.
		selectAdapter = new SelectClassifyAdapter(mContext, selectData,select_classify_gv);
		selectdAdapter = new SelectedClassifyAdapter(mContext, selectedData);
		select_classify_gv.setAdapter(selectAdapter);
		selected_classify_gv.setAdapter(selectdAdapter);

		// The database is read off the main thread; the shared lists and views are only touched
		// inside the runnable posted back to the main looper.
		FileUtil.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
		getSQLData(new DataReadyListener() {
			@Override
			public void onDataReady() {


				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
				selectData.addAll(aSelectData);
				selectedData.addAll(aSelectedData);

				reSetGridViewLayoutParams();
				notifyDataAdapter();
					}
				});
			}
		});
		}});
	}

	@Override
	public void setListener()
	{
		select_classify_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			Classify selectedItem ;
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
					selectedItem = new Classify();
					// The same Classify object moves from one list to the other; setIsshow(1)
					// changes that object in memory.
					selectedItem = (Classify)selectAdapter.getItem(position);
					selectedItem.setIsshow(1);
				    selectedData.add(selectedItem);
				    // The item is removed by index after being appended to the other list, so the
				    // position still refers to it.
				    selectData.remove(position);

				    reSetGridViewLayoutParams();
					notifyDataAdapter();

			}
		});
		selected_classify_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			Classify selectedItem ;
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions 0 to 3 are the fixed tabs and cannot be moved back to the lower grid.
				if (position > 3) {
					selectedItem = new Classify();
					selectedItem = (Classify) selectdAdapter.getItem(position);
					selectData.add(selectedItem);
					selectedData.remove(position);
					reSetGridViewLayoutParams();
					notifyDataAdapter();
				}
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		editComplete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The loading layout is shown on the main thread before the save starts on the
				// executor.
				loadingLayout.setVisibility(View.VISIBLE);
				editComplete();
			}
		});
	}

	private void editComplete()
	{
		FileUtil.getExecutor().execute(new Runnable()
		{
			@Override
			public void run() {
				saveClassifyData(new DataReadyListener() {
					@Override
					public void onDataReady() {
						onBackPressed();
					}
				});
			}
		});
	}
	
	public void notifyDataAdapter(){
		selectdAdapter.notifyDataSetChanged();
		selectAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Runs on the executor thread. The order in selectedData after dragging becomes each row's
	 * status: with 7 entries, completeText gets 3 slots, and index 4 gets status 1 up to index 6
	 * with status 3. Every entry in selectData is then stored with isselected 1.
	 */
	public void  saveClassifyData(DataReadyListener dataReadyListener)
	{

            if(selectedData.size()>4){
				completeText = new String[selectedData.size() - 4];

			}

		for(int i = 4;i<selectedData.size();i++){
			Classify selectedClassify = new Classify();
			// Rows are matched by name, so each name shown in the grids is expected to match a
			// stored row.
			selectedClassify = getClassifyByName(selectedData.get(i).getName());

			selectedClassify.setStatus(i - 3);
			selectedClassify.setIsselected(0);
			completeText[i-4] = selectedData.get(i).getName();

			classifyDao.update(selectedClassify);


		}

		for(Classify i:selectData){
			Classify select = new Classify();
			select = getClassifyByName(i.getName());
			select.setIsselected(1);
			classifyDao.update(select);

		}


		// The event carries key 0 and the names in their new order, and is posted before the
		// listener closes the screen.
		EventBus.getDefault().post(new KeyValueEvent(0, completeText));
		dataReadyListener.onDataReady();

	}
	/**
	 * Binds name as a parameter to the raw where clause and returns the first match, or null when
	 * the name is empty or no row matches.
	 */
	private Classify getClassifyByName(String name){
		List<Classify> classifys = new ArrayList<>();
		if(!TextUtils.isEmpty(name)){
			classifys = classifyDao.queryRaw("where name = ?",name);
		}
		if(classifys.size()>0){
			return classifys.get(0);
		}else{
			return null;
		}

	}
	@Override
	public void onDetach()
	{
		super.onDetach();
	}
}
